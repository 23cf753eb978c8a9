/*
 * Picks day or night resources for the rating description list items: the text color list, the
 * item background, the star drawable and the plain text color. Each getter first calls
 * refreshTheme, which compares the cached flag with ReadSettings and updates it. Callers therefore
 * get resources for the current reading mode without creating a new instance.
 */
package com.tormelin.bookread.text.scorechapter;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.ResourceUtils;

/**
 *  评分描述列表item样式
 */
public class ScoreDescStyle {
    /**
     * Starts as the negation of isDayMode(). After the first refreshTheme it holds isDayMode()
     * itself, and that is the value the getters test when they choose the day resources.
     */
    private boolean nightMode = !ReadSettings.getInstance().isDayMode();

    private int dayTextColorRes = R.color.score_desc_item_text_color_selector;
    private int nightTextColorRes = R.color.score_desc_item_text_color_night_selector;
    private int dayItemBackgroundRes = R.drawable.score_desc_item_selector;
    private int nightItemBackgroundRes = R.drawable.score_desc_item_night_selector;
    private int dayStarRes = R.drawable.score_star_selector;
    private int nightStarRes = R.drawable.score_star_night_selector;

    private int uniformTextRes = R.color.uniform_text_2;
    private int fallbackTextColor = Color.argb(96, 255, 255, 255);

    /**
     * 夜间模式状态是否改变
     *
     * @return true 状态改变
     */
    public boolean isThemeChanged() {
        return nightMode !=  ReadSettings.getInstance().isDayMode();
    }

    public ColorStateList getTextColorList() {
        refreshTheme();
        return nightMode ? ResourceUtils.getColorStateList(dayTextColorRes) : ResourceUtils.getColorStateList(nightTextColorRes);
    }

    public int getItemBackground() {
        refreshTheme();
        return nightMode ? dayItemBackgroundRes : nightItemBackgroundRes;
    }

    public int getStarDrawable() {
        refreshTheme();
        return nightMode ? dayStarRes : nightStarRes;
    }

    public int getTextColor() {
        refreshTheme();
        // With the flag set (day mode after a refresh) this resolves uniform_text_2; otherwise it
        // returns a fixed white at alpha 96 of 255.
        return nightMode ? ResourceUtils.getColor(uniformTextRes) : fallbackTextColor;
    }

    /**
     * 更新状态
     */
    public void refreshTheme() {
        if (isThemeChanged()) {
            nightMode =  ReadSettings.getInstance().isDayMode();
        }
    }

}
