/*
 * Gives the reading-settings bottom panels a shared bind step. It keeps the root view, binds the
 * annotated view fields onto the subclass instance, then paints a rounded panel background and
 * applies tag-driven styles. The static helpers let other code paint the same background on any
 * view. The flag passed to setDayMode comes from isViewReady, so a subclass that overrides that
 * method changes which colours bind picks.
 */
package com.tormelin.bookread.setting.read;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.common.ViewTagStyler;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.DrawableUtils;

public abstract class BaseSettingViewHolder implements BottomPopup.ViewHolder {
    protected View rootView;


    @Override
    public void bind(View root) {
        // rootView must be set first, because setDayMode reads it and ReadSettingPop posts its
        // delayed tasks on it.
        this.rootView = root;
        ButterKnife.bind(this, root);
        setDayMode(isViewReady(root));
    }

    public static void setNightBackground(View view, boolean dayMode) {
        setDayBackground(view, dayMode);
    }

    public static void setDayBackground(View view, boolean dayMode) {
        applyRoundedBackground(view, dayMode);
    }

    protected void setDayMode(boolean dayMode) {
        applyRoundedBackground(rootView, dayMode);
        ViewTagStyler.applyTagStyles(rootView, !dayMode ? 1 : 0);
    }

    public static void applyRoundedBackground(View view, boolean dayMode) {
        // A null view is ignored instead of failing.
        if (view == null) {
            return;
        }
        int radius = AppUtils.dipToPixelsInt(22.0F);
        Context context = view.getContext();
        int fillColor = dayMode ? Color.WHITE : Color.parseColor("#161616");
        // only the top corners are rounded
        float r = radius;
        float[] radii = new float[]{r, r, r, r, 0.0F, 0.0F, 0.0F, 0.0F};
        ViewCompat.setBackground(
                view,
                DrawableUtils.strokedCornersDrawable(
                        context,
                        fillColor,
                        0,
                        0,
                        radii));
    }

    protected boolean isViewReady(View rootView) {
        return ViewTagStyler.canApplyTheme(rootView);
    }
}
