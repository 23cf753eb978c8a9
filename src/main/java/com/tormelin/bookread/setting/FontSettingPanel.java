/*
 * Drives the font-style part of the reading settings screen. The constructor must run on the main
 * thread with a non-null activity and demo panel. It binds the label_font_style view so that a tap
 * opens the panel. Opening slides the demo panel in, keeping actionButton unclickable while it
 * animates, then hides theme_setting_origin_layout and restyles the demo from the day or night
 * values in ReadSettings; the back key closes it and shows that layout again. It also updates a
 * FontAdapter's list, builds a font list with local fonts merged in, and offers static getters for
 * values the settings screen shows.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 处理字体设置面板及字体管理相关设置
 */
public class FontSettingPanel
{
    /**
     * Starts true until reload reads the real mode; applyDemoStyle uses it to pick day or night
     * values.
     */
    private boolean        nightMode        = true;
    private Button         actionButton     = null;

    private Activity       activity;                                    // 主界面
    private TextDemoPanel  demoPanel;                                   // 字体示例Panel

    /**
     * Set when opening starts and cleared when closing, so handleBackKey only consumes the back
     * key while the panel is open.
     */
    private boolean        panelOpen        = false;                    // 设置界面是否打开
    private GridView       fontGrid         = null;                     // 字体列表GridView

    private Button         fontEntryButton  = null;                     // 字体入口按钮

    private FontAdapter    adapter          = null;

    /**
     * 初始化
     * 
     * @param activity
     *            主{@link Activity}<br>
     * @param textSizePanel
     *            字体示例Panel<br>
     * @throws Exception
     */
    public FontSettingPanel(Activity activity, TextDemoPanel textSizePanel) throws Exception
    {
        // Views are touched right away, so a call from another thread fails with a
        // RuntimeException before any state is set.
        if (!UiUtils.isMainThread())
        {
            throw new RuntimeException("it's not running in main thread!");
        }
        if (activity == null || textSizePanel == null)
        {
            throw new NullPointerException("activity or textDemoPanel is null!");
        }
        this.activity = activity;
        this.demoPanel = textSizePanel;
        prepare();
        // Needs activity already set, since it looks up label_font_style, which must exist in the
        // activity's layout.
        initViews();
    }
    
    public FontAdapter getAdapter()
    {
        return adapter;
    }

    private View.OnClickListener labelClickListener = new View.OnClickListener()
    {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            togglePanel(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    protected void initViews()
    {
        bindLabelClick();
        // The listener is attached only when the button exists; any Throwable from closing is
        // logged so it does not escape the click handler.
        if (fontEntryButton != null)
        {
            fontEntryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    try
                    {
                        togglePanel(false);
                    }
                    catch (Throwable e)
                    {
                        Logger.error(e);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private void prepare()
    {
    }

    private void markSettingsChanged()
    {
        try
        {
            // Flags the settings as changed on the singleton; a failure is only logged.
            ReadSettings.getInstance().setSettingsChanged(true);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * 更新所有设置项
     */
    public void reload()
    {
        // Refreshes the mode first so a later restyle of the demo reads the matching day or night
        // values.
        nightMode = ReadSettings.getInstance().isNightMode();
        onSettingsChanged();
    }

    private void onSettingsChanged()
    {
    }

    private void applyDemoStyle()
    {
        // Without a demo panel there is nothing to restyle.
        if (demoPanel == null)
            return;
        demoPanel.setColor(nightMode ? ReadSettings.getInstance().getNightTextColor() : ReadSettings.getInstance().getDayTextColor());
        int size = nightMode ? ReadSettings.getInstance().getNightTextSize() : ReadSettings.getInstance().getDayTextSize();
        // Negative sizes are clamped before the offset: a stored -3 becomes 0 and shows as 12,
        // while a stored 4 shows as 16.
        if (size < 0)
        {
            size = 0;
        }
        demoPanel.setTextsize(size + 12);
        int v_spaceRatio = nightMode ? ReadSettings.getInstance().getNightLineSpacing() : ReadSettings.getInstance().getDayLineSpacing();
        // A value of -1 means unset; line spacing then falls back to 4 and letter spacing to 0.
        if (v_spaceRatio != -1)
        {
            demoPanel.setV_spacing(v_spaceRatio);
        }
        else
        {
            demoPanel.setV_spacing(4);
        }
        int h_spaceRatio = nightMode ? ReadSettings.getInstance().getNightLetterSpacing() : ReadSettings.getInstance().getDayLetterSpacing();
        if (h_spaceRatio != -1)
        {
            demoPanel.setH_spacing(h_spaceRatio);
        }
        else
        {
            demoPanel.setH_spacing(0);
        }

        // Bold, italic and underline are on whenever the stored setting is non-null, whatever it
        // holds.
        if ((nightMode ? ReadSettings.getInstance().getNightBoldSetting() : ReadSettings.getInstance().getDayBoldSetting()) != null)
        {
            demoPanel.setBoldEnabled(true);
        }
        else
        {
            demoPanel.setBoldEnabled(false);
        }

        if ((nightMode ? ReadSettings.getInstance().getNightItalicSetting() : ReadSettings.getInstance().getDayItalicSetting()) != null)
        {
            demoPanel.setItalic(true);
        }
        else
        {
            demoPanel.setItalic(false);
        }

        if ((nightMode ? ReadSettings.getInstance().getNightUnderlineSetting() : ReadSettings.getInstance().getDayUnderlineSetting()) != null)
        {
            demoPanel.setUnderlineEnabled(true);
        }
        else
        {
            demoPanel.setUnderlineEnabled(false);
        }

        // Loads the new values into the panel, then invalidates it so it redraws.
        demoPanel.loadSettings();
        demoPanel.invalidate();
    }

    private void bindLabelClick()
    {
        final View labelView = activity.findViewById(R.id.label_font_style);
        labelView.setOnClickListener(labelClickListener);
    }

    private void onPanelOpening()
    {
    }

    private void togglePanel(boolean isOpen)
    {
        if (activity == null)
            return;
        // Opening marks the panel open before the animation starts. The buttons are locked from
        // the animation's start until its end. Only then is the origin layout hidden and the demo
        // restyled, so the restyle happens once the panel has slid in.
        if (isOpen)
        {
            panelOpen = true;
            onPanelOpening();
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    setButtonClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    setButtonClickable(true);
                    if (activity != null)
                    {
                        View origLayout = activity.findViewById(R.id.theme_setting_origin_layout);
                        if (origLayout != null)
                        {
                            origLayout.setVisibility(View.GONE);
                        }
                    }
                    applyDemoStyle();
                    onSettingsChanged();
                }
            });
            // The constructor guarantees demoPanel is non-null here.
            demoPanel.startAnimation(animation);
        }
        else
        {
            panelOpen = false;
            // On close, panelOpen is cleared and the origin layout is shown at once.
            activity.findViewById(R.id.theme_setting_origin_layout).setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.out_to_right);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }
            });
        }
    }

    private void setButtonClickable(boolean clickable)
    {
        // A missing button makes this a no-op.
        if (actionButton != null)
            actionButton.setClickable(clickable);
    }

    private void refreshGrid()
    {
        if (activity == null)
        {
            return;
        }
        // The adapter is attached before it is notified. When the color name counts as a custom
        // label per UiUtils, the grid scrolls to its last item, at index getCount() - 1.
        fontGrid.setAdapter(adapter);
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
            String colorFontName = ReadSettings.getInstance().getColorName();
            if (UiUtils.isCustomColorLabel(colorFontName))
            {
                fontGrid.setSelection(adapter.getCount() - 1);
            }
        }
    }

    private void saveInBackground(String colorName)
    {
        // Saving runs on a new thread so it does not block the caller; failures are only logged.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ReadSettings.getInstance().saveSettings(true);
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
            }
        }).start();
    }

    private void recycleDrawables(Drawable[] drawables)
    {
        if (drawables == null)
            return;
        for (int i = 0; i < drawables.length; i++)
        {
            // Each slot is nulled whether or not recycling throws, so the array holds no drawable
            // afterward; System.gc then asks for a collection.
            try
            {
                BitmapUtils.recycleDrawable(drawables[i]);
                drawables[i] = null;
            }
            catch (Exception e)
            {
                drawables[i] = null;
            }
        }
        System.gc();
    }

    public boolean handleBackKey(int keyCode, KeyEvent event)
    {
    	// Returns true, consuming the event, only for the back key while the panel is open. A
    	// failure while closing is logged and the key still counts as handled. Any other key, or a
    	// closed panel, returns false.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if (panelOpen)
            {
                try
                {
                    togglePanel(false);
                }
                catch (Throwable e)
                {
                    Logger.error(e);
                }
    			return true;
            }
    	}
        return false;
    }

    public void refreshAdapter()
    {
        // A null adapter makes this a no-op.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
            fontGrid.invalidate();
        }          
    }
    
    public void updateItems(ArrayList<FontItem> items)
    {
        if (adapter != null)
        {
            // setItems does not notify, so the grid is told to refresh here right after the swap.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            fontGrid.invalidate();
        }
    }

    /**
     * 合并本地字体与当前字体列表，本地独有的字体排在前面
     * 
     * @param currItems
     */
    private ArrayList<FontItem> mergeWithLocal(ArrayList<FontItem> currItems)
    {
        // Each current item is checked against every local item, by exact key or by keys after
        // TextReplacer.replaceBackward. A match marks the current item selected with sortOrder -1
        // and records the local item as existing. Current items are changed in place.
        ArrayList<FontItem> localItem = defaultFontList();
        int size = currItems.size();
        int localSize = localItem.size();
        ArrayList<FontItem> exist = new ArrayList<FontItem>();
        ArrayList<FontItem> result = new ArrayList<FontItem>();

        for (int i = 0; i < size; i++)
        {
            for (int j = 0; j < localSize; j++)
            {
                if (localItem.get(j).fontKey.equals(currItems.get(i).fontKey))
                {
                    exist.add(localItem.get(j));
                    currItems.get(i).selected = true;
                    currItems.get(i).sortOrder = -1;
                }
                else if (TextReplacer.getInstance().replaceBackward(localItem.get(j).fontKey)
                        .equals(TextReplacer.getInstance().replaceBackward(currItems.get(i).fontKey)))
                {
                    exist.add(localItem.get(j));
                    currItems.get(i).selected = true;
                    currItems.get(i).sortOrder = -1;
                }
            }
        }
        // Example: local [A, B] and current [B2, C], where B2 maps back to B's key. B2 gets -1 and
        // exist holds B. Local keeps A, which becomes a selected "local" -1 entry, giving [A, B2,
        // C].
        localItem.removeAll(exist);
        if (localItem.size() > 0)
        {
            for (int i = 0; i < localItem.size(); i++)
            {
                localItem.get(i).selected = true;
                localItem.get(i).source = "local";
                localItem.get(i).sortOrder = -1;
            }
        }

        result.addAll(localItem);
        result.addAll(currItems);
        return result;
    }

    private ArrayList<FontItem> defaultFontList()
    {
        return FontManager.getFontSettings();
    }

    public void release()
    {
    }

    // ==================== Current values the settings screen shows ====================

    public static int getTextColor() {
        return ReadSettings.getInstance().getTextColor();
    }

    /** Index in the orientation options: SettingAll stores option i as (i + 2) % 3. */
    public static int getOrientationIndex() {
        // This inverts that mapping: a stored 2 gives (2 + 1) % 3 = 0, and a stored 0 gives 1.
        return (ReadSettings.getInstance().getScreenOrientation() + 1) % 3;
    }

    public static int getListSortIndex() {
        return ReadSettings.getInstance().getListSortIndex();
    }

    public static int getEyeStrainIndex() {
        return ReadSettings.getInstance().getEyeStrainIndex();
    }

    public static int getSpaceSettingIndex() {
        return ReadSettings.getInstance().getSpaceSettingIndex();
    }
}
