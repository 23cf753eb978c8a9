/*
 * Controls the reader's screen brightness in two layers. Static helpers read and write the system
 * brightness settings and set the activity window's screenBrightness, taking the stored value from
 * either the SavePower slot for its current mode or ReadSettings. An instance, built through
 * create on the main thread, inflates a brightness panel into a placeholder layout and wires up
 * its seek bar, step buttons and toggles. User changes go to the window at once and are written
 * back through persistBrightness. A Handler hides the panel three seconds after the last
 * interaction, and the autoBrightness flag is static, so all instances share it.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.view.SeekBarHaptics;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.power.SavePower;
import com.tormelin.bookread.util.UiUtils;

public class BrightnessRegulator {
    /**
     * Callbacks for panel events; show calls onPanelShown each time it gets past its guard, and
     * hide calls onPanelHidden even when the panel was already hidden.
     */
    public interface BrightnessListener {
        void onDismiss();
        void onPanelShown(View panel);
        void onPanelHidden(View panel);
        void onBrightnessChanged(View panel, int progress);
        void onPanelClicked(View panel);
    }

    /**
     * 自动亮度开关
     */
    public static final String BRIGHTNESS_MODE_KEY = "screen_brightness_mode";
    /**
     * 最小亮度0.04f
     */
    public static final float MIN_BRIGHTNESS = 0.04f;
    /**
     * 使用系统亮度
     */
    public static final int BRIGHTNESS_DEFAULT = -1;
    /**
     * 跟随系统自动亮度模式
     */
    public static final int MODE_AUTOMATIC = 1;
    /**
     * 手动亮度模式
     */
    public static final int MODE_MANUAL = 0;

    /**
     * What code of the self-hide message; scheduleHide posts it after HIDE_DELAY_MS, while hide,
     * cancelHide, a drag and the follow-system toggle remove it.
     */
    private static final int MSG_HIDE_PANEL = 0x663;
    private static final int HIDE_DELAY_MS = 3 * 1000;

    /**
     * The seek bar scale runs from MIN_PROGRESS to MAX_PROGRESS, the same 0 to 255 range as the
     * system SCREEN_BRIGHTNESS setting; toScreenBrightness maps it onto the window's 0 to 1 float.
     */
    private static final int MIN_PROGRESS = 0;
    private static final int MAX_PROGRESS = 255;
    /**
     * Step used by the minus and plus buttons: from 128, one press gives 118 or 138.
     */
    private static final int SEEK_STEP = 10;
    private static final int SEEK_STEP_LARGE = 25;
    /**
     * Theme mode the panel was last styled for; starting at -1 makes the first show always apply
     * the theme resources, and later shows restyle only after getThemeMode changes.
     */
    private int lastBrightnessMode =-1;
    /**
     * Static, so it is shared by every instance; written by syncAutoBrightness and
     * setAutoBrightness.
     */
    private static boolean autoBrightness;

    private Activity activity;
    private ReadSettings settings;
    private BrightnessListener listener;
    /**
     * When true, show uses the night resources even if the reader is not in night mode, but only
     * during a restyle, which happens on the first show and after a theme mode change.
     */
    private boolean forceDark;

    private ViewGroup container;
    private View rootView;

    private View panel;
    private View panelContent;
    private View panelOperate;
    private View panelMinish;
    private View panelMaxish;
    private View panelSystemBright;
    private View panelTouchChg;
    private SeekBar seekBar;
    private Button minishButton;
    private Button maxishButton;
    private Button systemBrightButton;
    private Button touchChangeButton;
    private TextView percentText;
    private View divider1;
    private View divider2;

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Caches the panel's top edge; zero means it has not been measured yet.
     */
    private int cachedTop;

    /**
     * 从系统同步亮度模式（手动/自动）
     */
    public static void syncAutoBrightness() {
        autoBrightness = readSystemAutoBrightness();
    }

    /**
     * 读取系统亮度模式
     */
    public static boolean readSystemAutoBrightness() {
        // Settings.System.getInt without a default throws when the key is absent, so a missing or
        // unreadable setting reports manual mode.
        boolean enabled = false;
        try {
            enabled = Settings.System.getInt(LocalViewCacheManager.getContext().getContentResolver(), BRIGHTNESS_MODE_KEY) == MODE_AUTOMATIC;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * 读取系统亮度
     */
    public static int readSystemBrightness() {
        // Any read failure returns 0 instead of propagating.
        int bright = 0;

        try {
            bright = Settings.System.getInt(LocalViewCacheManager.getContext()
                    .getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bright;
    }


    /**
     * Clamps the 0 to 255 value and converts it through toScreenBrightness before writing it into
     * the window attributes; BRIGHTNESS_DEFAULT clears the override so the window follows the
     * system level. The attributes must be set back on the window for the change to take effect.
     */
    public static void applyWindowBrightness(Activity activity, int brightness) {
        if (activity == null)  return;
        try {
            final WindowManager.LayoutParams attrs = activity.getWindow()
                    .getAttributes();
                attrs.screenBrightness = toScreenBrightness(brightness,false);
            activity.getWindow().setAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存系统自动亮度状态（开启或者关闭）
     */
    public static void saveSystemAutoBrightness(boolean enabled) {
        // Writing Settings.System needs the WRITE_SETTINGS permission; when it is refused, the
        // exception is caught and printed. notifyChange tells content observers of the
        // brightness-mode URI that the value changed.
        try {
            Settings.System.putInt(LocalViewCacheManager.getContext()
                    .getContentResolver(), BRIGHTNESS_MODE_KEY,
                    enabled ? MODE_AUTOMATIC : MODE_MANUAL);
            LocalViewCacheManager.getContext().getContentResolver().notifyChange(
                    Settings.System.getUriFor(BRIGHTNESS_MODE_KEY), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置自动亮度状态
     */
    public void setAutoBrightness(boolean enabled) {
        // Needs initViews to have run, since it updates the system-brightness button directly.
        autoBrightness = enabled;
        systemBrightButton.setSelected(autoBrightness);
    }

    /**
     * 保存系统亮度
     */
    public static void saveSystemBrightness(Activity activity, int brightness) {
        // Same pattern as saveSystemAutoBrightness, but for the brightness level itself, in system
        // 0 to 255 units.
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
            activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建BrightnessRegulator实例,传入真正需要面板的view
     *
     * @param activity         Activity
     * @param panelPlaceholder 需要放上面板的view
     */
    public static BrightnessRegulator create(Activity activity,
                                             ViewGroup panelPlaceholder) throws Throwable {
        // Checks the arguments and the calling thread before building, because the constructor
        // inflates views and the handler field binds to the looper of the constructing thread.
        if (activity == null) {
            throw new IllegalArgumentException("The argument of activity is null");
        }
        if (panelPlaceholder == null) {
            throw new IllegalArgumentException("The argument of view is null");
        }

        if (!UiUtils.isMainThread()) {
            throw new RuntimeException(
                    "BrightnessRegulator need to running in main thread!");
        }

        return new BrightnessRegulator(activity, panelPlaceholder);
    }

    /**
     * 恢复用户配置的亮度
     */
    public static void restoreBrightness(Activity activity) {
        // Re-applies the user's choice to the window. Following the system clears the override;
        // otherwise, in SavePower.defaultMode, SavePower recomputes its mode and applies its own
        // brightness, and in any other mode the ReadSettings brightness is applied directly.
        if (activity == null)  return;

        if (ReadSettings.getInstance().isFollowSystemBrightness()) {
            // 跟随系统
            applyWindowBrightnessForced(activity,BRIGHTNESS_DEFAULT);
        } else {
            if (ReadSettings.getInstance().getSavePowerMode() == SavePower.defaultMode){
                SavePower.getInstance().updateMode();
                SavePower.resetBrightness(activity);
            } else {
                SavePower.applyBrightnessNow(activity, ReadSettings.getInstance().getBrightness());
            }
        }
    }

    /**
     * Turning auto on clears the window override. Turning it off first resyncs the static flag,
     * copies the system brightness into SavePower's mode set as its screen light, and then takes
     * the same branch as restoreBrightness.
     */
    public static void applyAutoBrightnessMode(Activity activity, boolean isAuto) {
        if (isAuto) {
            applyWindowBrightnessForced(activity, BRIGHTNESS_DEFAULT);
            reset();
        } else {
            syncAutoBrightness();
            SavePower.getModeSet().setScreenLight(SavePower.getSystemBrightness(activity));
            if (ReadSettings.getInstance().getSavePowerMode() == SavePower.defaultMode){
                SavePower.getInstance().updateMode();
                SavePower.resetBrightness(activity);
            } else {
                SavePower.applyBrightnessNow(activity, ReadSettings.getInstance().getBrightness());
            }
        }
    }

    /**
     * Private, so every instance goes through create's checks.
     */
    private BrightnessRegulator(Activity activity,
                                ViewGroup panelPlaceholder) {
        this.activity = activity;
        this.container = panelPlaceholder;
        initViews();
    }

    public void setListener(BrightnessListener l) {
        this.listener = l;
    }

    public boolean isPanelShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public int getPanelTop() {
        // panel.getTop returns 0 until the panel has been laid out, so the cache keeps re-reading
        // until a positive top arrives; after that it is never refreshed, even if the layout
        // moves.
        if (cachedTop <= 0 && panel != null) {
            cachedTop = panel.getTop();
        }
        return cachedTop;
    }

    public void cancelHide() {
        if (handler != null && handler.hasMessages(MSG_HIDE_PANEL)) {
            handler.removeMessages(MSG_HIDE_PANEL);
        }
    }

    // 清理资源
    public void release() {
        // Detaches the panel from the placeholder and drops the animations; the child view fields
        // still point to the detached views.
        if (container != null && rootView != null) {
            container.removeView(rootView);
            rootView = null;
        }
        if (showAnim != null) {
            showAnim = null;
        }
        if (hideAnim != null) {
            hideAnim = null;
        }
    }

    public void show() {
        // Does nothing when the activity is gone or finishing, the caller is not on the main
        // thread, or the panel or settings were not set up.
        if (!canShowPanel() || panel == null || settings == null) {
            return;
        }

        if (!isPanelShowing()) {
            boolean modeChanged =false;
            // Restyling touches many drawables, so it is skipped while the theme mode stays the
            // same as at the last restyle.
            if (lastBrightnessMode != ReadSettings.getInstance().getThemeMode()) {
                lastBrightnessMode = ReadSettings.getInstance().getThemeMode();
                modeChanged = true;
            }

            if (modeChanged) {
                boolean nightMode = ReadSettings.getInstance().isNightMode() || forceDark;
                ThemeResources.applySeekBarStyle(seekBar, nightMode);
                panelContent.setBackgroundDrawable(ThemeResources.getDrawable2("text_buttom_bg", nightMode));
                percentText.setBackgroundDrawable(ThemeResources.getDrawable2("tv_percent_bg", nightMode));
                percentText.setTextColor(ThemeResources.getColor2("tv_percent_text", nightMode));
                divider1.setBackgroundResource(ThemeResources.getThemeResId("drawable","menu_bottom_repeat_driver_vertical",nightMode));
                divider2.setBackgroundResource(ThemeResources.getThemeResId("drawable","menu_bottom_repeat_driver_vertical",nightMode));

                panelSystemBright.setBackgroundResource(ThemeResources.getThemeResIdWithDefault("drawable",
                        "panel_setting_selector", R.drawable.bg_setting_item_selector,nightMode));
                panelTouchChg.setBackgroundResource(ThemeResources.getThemeResIdWithDefault("drawable",
                        "panel_setting_selector", R.drawable.bg_setting_item_selector,nightMode));

                systemBrightButton.setBackgroundDrawable(ThemeResources.getDrawableWithDefault("checkbox_2_selector",
                        R.drawable.checkbox_2_selector, nightMode));
                touchChangeButton.setBackgroundDrawable(ThemeResources.getDrawableWithDefault("checkbox_2_selector",
                        R.drawable.checkbox_2_selector, nightMode));
            }

            refreshPercentText();
            panel.setVisibility(View.VISIBLE);
            panel.startAnimation(showAnim);
        }

        // Runs on every call, even when the panel is already visible, so a second show refreshes
        // the seek bar, buttons and percent label from the stored brightness.
        int bright = getCurrentBrightness();
        if (seekBar != null) {
            seekBar.setProgress(bright);
        }
        updateButtonStates(bright);
        updatePercentText(bright);

        boolean autoBright = settings.isFollowSystemBrightness();
        if (systemBrightButton != null) {
            systemBrightButton.setSelected(autoBright);
        }
        // While the system brightness is followed, the seek bar and step controls are disabled;
        // the toggle rows stay usable.
        setControlsEnabled(!autoBright);

        if (listener != null) {
            listener.onPanelShown(panel);
        }
    }

    public void hide() {
        // Cancels a pending self-hide first, so the handler cannot call hide again after an
        // explicit hide.
        if (handler != null && handler.hasMessages(MSG_HIDE_PANEL)) {
            handler.removeMessages(MSG_HIDE_PANEL);
        }

        if (!canShowPanel() || panel == null) return;

        if (isPanelShowing()) {
            panel.setVisibility(View.GONE);
            if (hideAnim != null) panel.startAnimation(hideAnim);
        }
        if (listener != null) {
            listener.onPanelHidden(panel);
        }
    }

    /**
     * Hides when there is no point or the touch lies above the panel's top edge: with a top of
     * 1500, a touch at y 900 hides the panel and one at y 1600 keeps it. Before the panel is
     * measured the top reads 0, so only a null point hides it.
     */
    public void dismissIfAbove(PointF p) {
        if (p == null || p.y < getPanelTop()) {
            hide();
        }
    }

    /**
     * Order matters: settings must be set before getCurrentBrightness reads it, and inflatePanel
     * must fill rootView before any findViewById.
     */
    private void initViews() {

        forceDark = false;
        settings = ReadSettings.getInstance();

        // 填充面板
        inflatePanel();

        panel = rootView.findViewById(R.id.panel_brightness);
        panel.setOnClickListener(blankClickListener);
        panel.setVisibility(View.GONE);

        panelContent = panel.findViewById(R.id.panel_bright_content);
        panelOperate = panel.findViewById(R.id.panel_bright_opeat);

        seekBar = rootView.findViewById(R.id.bar_brightness);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // A programmatic setProgress reports fromUser as false, so seekBarListener leaves the
        // window alone here.
        seekBar.setProgress( getCurrentBrightness());
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        SeekBarHaptics.guardThumbTouch(seekBar, seekBarListener);

        minishButton = rootView.findViewById(R.id.btn_minish_brightness);
        minishButton.setOnClickListener(minishListener);
        panelMinish = rootView.findViewById(R.id.panel_minish_brightness);
        panelMinish.setOnClickListener(minishListener);

        maxishButton = rootView.findViewById(R.id.btn_maxish_brightness);
        maxishButton.setOnClickListener(maxishListener);
        panelMaxish = rootView.findViewById(R.id.panel_maxish_brightness);
        panelMaxish.setOnClickListener(maxishListener);

        updateButtonStates(getCurrentBrightness());


        percentText = rootView.findViewById(R.id.txt_percent);

        systemBrightButton = rootView.findViewById(R.id.btn_system_bright);
        systemBrightButton.setOnClickListener(systemBrightListener);
        systemBrightButton.setSelected(ReadSettings.getInstance().isFollowSystemBrightness());
        panelSystemBright = rootView.findViewById(R.id.panel_system_bright);
        panelSystemBright.setOnClickListener(systemBrightListener);

        touchChangeButton = rootView.findViewById(R.id.btn_bright_touch_chg);
        // The touch-change button and its row share systemBrightListener, which tells them apart
        // by view id.
        touchChangeButton.setOnClickListener(systemBrightListener);
        touchChangeButton.setSelected(ReadSettings.getInstance().isFollowSystemBrightness());
        panelTouchChg = rootView.findViewById(R.id.panel_bright_touch_chg);
        // This later call decides the button's shown state, so it reflects
        // isTouchChangeBrightness.
        touchChangeButton.setSelected(ReadSettings.getInstance().isTouchChangeBrightness());
        panelTouchChg.setOnClickListener(systemBrightListener);

        divider1 = rootView.findViewById(R.id.sp_line);
        divider2 = rootView.findViewById(R.id.sp_line2);

        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
        showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);

        // Both animations are shortened to 150 ms whatever durations their resources declare.
        hideAnim.setDuration(150);
        showAnim.setDuration(150);
    }

    /**
     * Reads the brightness that the current power-saving setup uses. In SavePower.defaultMode, the
     * SavePower current mode picks a slot (3 manual, 1 night, 0 and any other value day);
     * otherwise the single ReadSettings brightness is used. persistBrightness and
     * refreshPercentText use the same selection, so a value read here is written back to the same
     * slot.
     */
    private int getCurrentBrightness() {
        int brightness;
        // 按 SavePower 当前模式取对应的亮度
        if (settings.getSavePowerMode() == SavePower.defaultMode) {
            switch (SavePower.getInstance().getCurrentMode()) {
                case 3:
                    brightness = SavePower.getInstance().getManualScreenLight();
                    break;
                case 1:
                    brightness = SavePower.getInstance().getNightScreenLight();
                    break;
                case 0:
                    brightness = SavePower.getInstance().getDayScreenLight();
                    break;
                default:
                    brightness = SavePower.getInstance().getDayScreenLight();
                    break;
            }
        } else {
            brightness = settings.getBrightness();
        }
        return brightness;
    }

    /**
     * Inflation errors are printed and leave rootView null. The panel is pinned to the bottom edge
     * at full width for FrameLayout and RelativeLayout placeholders; for any other container type
     * the view is inflated but never added.
     */
    private void inflatePanel() {
        try {
            rootView = View.inflate(activity, R.layout.layout_brightness, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (rootView != null) {
            if (container instanceof FrameLayout) {
                // 显示在底部
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                container.addView(rootView, lp);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(rootView, lp);
            }
        }
    }

    /**
     * Truncates to a whole percent: 128 gives 128/255 × 100 = 50.19, shown as 50%; 10 gives 3%;
     * 255 gives 100%.
     */
    private void updatePercentText(int progress) {
        if (percentText != null)
            try {
                percentText.setText((int) ((progress / (double) MAX_PROGRESS) * 100.0) + "%");
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
    }

    /**
     * Repeats getCurrentBrightness's slot selection and formats like updatePercentText, so the
     * label shows the stored value rather than the seek bar position.
     */
    private void refreshPercentText() {
        if (percentText != null) {
            ReadSettings settings = ReadSettings.getInstance();
            int brightness;
            if (settings.getSavePowerMode() == SavePower.defaultMode) {
                switch (SavePower.getInstance().getCurrentMode()) {
                    case 3:
                        brightness = SavePower.getInstance().getManualScreenLight();
                        break;
                    case 1:
                        brightness = SavePower.getInstance().getNightScreenLight();
                        break;
                    case 0:
                        brightness = SavePower.getInstance().getDayScreenLight();
                        break;
                    default:
                        brightness = SavePower.getInstance().getDayScreenLight();
                        break;
                }
            } else {
                brightness = settings.getBrightness();
            }
            percentText.setText((int) ((brightness / (double) MAX_PROGRESS) * 100.0) + "%");

        }
    }


    /**
     * Enables or disables every brightness-changing control at once, then passes the seek bar to
     * SeekBarHaptics.forceRefreshProgress.
     */
    private void setControlsEnabled(boolean enabled) {
        setViewEnabled(panelOperate, enabled);
        setViewEnabled(maxishButton, enabled);
        setViewEnabled(panelMinish, enabled);
        setViewEnabled(minishButton, enabled);
        setViewEnabled(panelMaxish, enabled);
        setViewEnabled(seekBar, enabled);

        if (seekBar != null) {
            SeekBarHaptics.forceRefreshProgress(seekBar);
        }
    }

    /**
     * The panel is only shown or hidden on the main thread of a live activity that is not
     * finishing.
     */
    private boolean canShowPanel() {
        return activity == null ? false : !activity.isFinishing() && UiUtils.isMainThread();
    }

    private static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * At 0 the minus button is selected and disabled, and at 255 the plus button is; only the
     * button at the reached end changes, and both return to normal in between. For example, 0
     * disables minus but leaves plus as it was.
     */
    private void updateButtonStates(int progress) {
        if (maxishButton != null && minishButton != null) {
            if (progress <= MIN_PROGRESS) {
                minishButton.setSelected(true);
                minishButton.setEnabled(false);
            } else if (progress >= MAX_PROGRESS) {
                maxishButton.setSelected(true);
                maxishButton.setEnabled(false);
            } else {
                maxishButton.setSelected(false);
                maxishButton.setEnabled(true);
                minishButton.setSelected(false);
                minishButton.setEnabled(true);
            }
        }
    }

    // 保存亮度设置
    private void persistBrightness(int brightness) {
        // Writes into the same slot that getCurrentBrightness reads; the SavePower branch also
        // calls savePrefs, while the ReadSettings branch relies on setBrightness alone.
        ReadSettings settings = ReadSettings.getInstance();
        if (settings.getSavePowerMode() == SavePower.defaultMode) {
            switch (SavePower.getInstance().getCurrentMode()) {
                case 3:
                    SavePower.getInstance().setManualScreenLight(brightness);
                    break;
                case 1:
                    SavePower.getInstance().setNightScreenLight(brightness);
                    break;
                case 0:
                    SavePower.getInstance().setDayScreenLight(brightness);
                    break;
                default:
                    SavePower.getInstance().setDayScreenLight(brightness);
                    break;
            }
            SavePower.getInstance().savePrefs();
        } else {
            settings.setBrightness(brightness);
        }
    }

    // 面板自动隐藏调度
    private void scheduleHide() {
        // Replacing any pending message restarts the timer, so the panel hides HIDE_DELAY_MS after
        // the last interaction rather than the first.
        if (handler.hasMessages(MSG_HIDE_PANEL)) {
            handler.removeMessages(MSG_HIDE_PANEL);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, HIDE_DELAY_MS);
    }

    public void setForceDark(boolean forceDark) {
        this.forceDark = forceDark;
    }

    /**
     * During a drag only the window changes; the value is stored once, when the finger lifts, and
     * the self-hide timer starts then.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            persistBrightness(seekBar.getProgress());
            scheduleHide();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // A drag cancels any pending self-hide, so the panel cannot vanish mid-drag.
                handler.removeMessages(MSG_HIDE_PANEL);
                applyWindowBrightnessForced(activity, progress);
                updateButtonStates(progress);
                updatePercentText(progress);
            }
        }
    };

    // 拦截面板空白处的点击
    public OnClickListener blankClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private OnClickListener minishListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps down from the stored brightness, not from the seek bar: 35 gives 25, and 5
            // gives -5, which is clamped to 0.
            int bright = getCurrentBrightness() - SEEK_STEP;
            if (bright <= MIN_PROGRESS) {
                bright = MIN_PROGRESS;
            }
            // Stores the value first, then brings the seek bar, window, buttons and label to the
            // same value.
            persistBrightness(bright);
            if (seekBar != null) {
                seekBar.setProgress(bright);
            }
            applyWindowBrightnessForced(activity, bright);
            updateButtonStates(bright);
            updatePercentText(bright);
            scheduleHide();
        }
    };

    private OnClickListener maxishListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps up from the stored brightness: 250 gives 260, which is clamped to 255.
            int bright = getCurrentBrightness() + SEEK_STEP;
            if (bright >= MAX_PROGRESS) {
                bright = MAX_PROGRESS;
            }
            persistBrightness(bright);
            if (seekBar != null) {
                seekBar.setProgress(bright);
            }
            applyWindowBrightnessForced(activity, bright);
            updateButtonStates(bright);
            updatePercentText(bright);
            scheduleHide();
        }
    };

    private OnClickListener systemBrightListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the buttons and their surrounding rows, so each pair is
            // matched by id.
            int id = v.getId();

            if (id == R.id.btn_system_bright || id == R.id.panel_system_bright) {
                if (systemBrightButton != null) {
                    // Toggling follow-system flips the button, locks or unlocks the manual
                    // controls, stores the choice and applies it to the window at once.
                    boolean selected = !systemBrightButton.isSelected();
                    systemBrightButton.setSelected(selected);
                    setControlsEnabled(!selected);
                    ReadSettings.getInstance().setFollowSystemBrightness(selected);
                    applyAutoBrightnessMode(activity, selected);
                    // Cancels the self-hide so the panel stays open after a toggle.
                    if (handler.hasMessages(MSG_HIDE_PANEL)) {
                        handler.removeMessages(MSG_HIDE_PANEL);
                    }
                }
            } else if (id == R.id.panel_bright_touch_chg || id == R.id.btn_bright_touch_chg) {
                if (touchChangeButton != null) {
                    boolean selected = !touchChangeButton.isSelected();
                    touchChangeButton.setSelected(selected);
                    // The touch-change toggle only stores the preference; nothing here changes
                    // brightness.
                    ReadSettings.getInstance().setTouchChangeBrightness(selected);
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor, it binds to the looper of the thread that creates
     * the instance, which create forces to be the main thread; MSG_HIDE_PANEL calls hide.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PANEL:
                    hide();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    };

    /**
     * 获取当前亮度（内部实现）
     */
    public int getBrightness() {
        return getCurrentBrightness();
    }

    /**
     * 实时应用屏幕亮度（不持久化）
     */
    public void setBrightness(int progress) {
        // Applies the value to the window and refreshes the buttons and label without storing it;
        // call saveNowBrightness to keep it. The seek bar position is not changed.
        applyWindowBrightnessForced(activity, progress);
        updateButtonStates(progress);
        updatePercentText(progress);
    }

    /**
     * Stores into the slot chosen by persistBrightness without touching the window.
     */
    public void saveNowBrightness(int progress){
        persistBrightness(progress);
    }

    /**
     * 设置自动亮度模式
     */
    public void setAutoBrightnessMode(boolean enabled) {
        // Stores the follow-system preference and applies it right away; the panel's button and
        // controls are not updated.
        ReadSettings.getInstance().setFollowSystemBrightness(enabled);
        applyAutoBrightnessMode(activity, enabled);
    }

    /**
     * 转换为窗口亮度值（0.04f ~ 1.0f）
     */
    public static float toScreenBrightness(int value,boolean isNormalMode) {
        // BRIGHTNESS_DEFAULT maps to BRIGHTNESS_OVERRIDE_NONE, so the system decides. Other values
        // are clamped to 0..255, divided by 255 and floored at MIN_BRIGHTNESS: 128 gives 0.502, 5
        // gives 0.0196, which is raised to 0.04, and 300 gives 1.0.
        if (value == BRIGHTNESS_DEFAULT) return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        if (value > MAX_PROGRESS) {
            value = MAX_PROGRESS;
        } else if (value < MIN_PROGRESS) {
            value = MIN_PROGRESS;
        }

        float brightness = value / (float) MAX_PROGRESS;

        if (brightness < MIN_BRIGHTNESS) {
            brightness = MIN_BRIGHTNESS;
        }

        return brightness;
    }

    /**
     * 强制应用亮度
     */
    public static void applyWindowBrightnessForced(Activity activity, int progress) {
        // Same window update as applyWindowBrightness; the panel controls and the follow-system
        // paths use this one.
        if (activity == null)  return;
        try {
            final WindowManager.LayoutParams attrs = activity.getWindow()
                    .getAttributes();
            attrs.screenBrightness = toScreenBrightness(progress,true);
            activity.getWindow().setAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reset(){
    }

    public boolean isShowing() {
        return isPanelShowing();
    }

    public void dismiss() {
        hide();
    }

    public void setFollowSystem(boolean follow) {
        setAutoBrightnessMode(follow);
    }

    public int getProgress() {
        return getBrightness();
    }

    public void saveBrightness(int progress) {
        saveNowBrightness(progress);
    }

    /**
     * Re-stores the current stored value, which in the SavePower branch also saves its prefs.
     */
    public void saveBrightness() {
        saveNowBrightness(getBrightness());
    }

    /** Applies the stored brightness (or the system's, when following it) to the activity's window. */
    public static void applyBrightness(Activity activity) {
        // When the system is followed, this clears the override through applyAutoBrightnessMode;
        // otherwise it picks the slot the way getCurrentBrightness does, with every mode other
        // than 3 and 1 reading the day slot.
        if (ReadSettings.getInstance().isFollowSystemBrightness()) {
            applyAutoBrightnessMode(activity, true);
        } else {
            int brightness = ReadSettings.getInstance().getBrightness();
            if (ReadSettings.getInstance().getSavePowerMode() == SavePower.defaultMode) {
                int mode = SavePower.getInstance().getCurrentMode();
                brightness = mode == 3 ? SavePower.getInstance().getManualScreenLight()
                        : mode == 1 ? SavePower.getInstance().getNightScreenLight()
                        : SavePower.getInstance().getDayScreenLight();
            }
            applyWindowBrightness(activity, brightness);
        }
    }
}
