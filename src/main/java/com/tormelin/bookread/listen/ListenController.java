/*
 * Runs the reader's listen (text-to-speech) mode. It shows a settings panel from a ViewStub in the
 * host TextViewerActivity, themes that panel, creates a TTS player and gives it page text through
 * a TextPager, then follows the speech offsets to move the page in TextDraw. startPlayback must
 * create the player before tryStartPlay can do anything. tryStartPlay binds speechCallback, and
 * speechCallback's onSpeechFinish calls tryStartPlay again, which carries playback from page to
 * page. Delayed work goes through messageHandler using integer what codes, and quitListenMode or
 * release detach the player and clear those messages.
 */
package com.tormelin.bookread.listen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.EyestrainTimer;
import com.tormelin.bookread.TextReaderActivity;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ThemeResources;
import com.tormelin.bookread.common.view.dialog.DialogBuilder;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.BaseSettingViewHolder;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.tts.TtsManager;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

/**
 * 听书模式控制类
 * 该类负责控制听书模式相关操作
 */
public class ListenController implements PlayerEvents {
    /**
     * Compared with readMode in playerStateListener; 2 is also the saved play mode that makes the
     * constructor and setBookSource call enterListenMode when there is no valid book.
     */
    public static final int MODE_SPEAKING = 2;
    /**
     * Passed with 1500 to UiUtils.matchesPair before a timer click is accepted.
     */
    private static final int CLICK_GUARD_KEY = 200011;
    /**
     * Values from player.getMode(); MODE_PAUSED shares the value 2 with MODE_SPEAKING, and 3 is
     * both what getPlayState returns with no player and what onSpeechFinish sets once speech has
     * ended.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_PLAYING = 1;
    private static final int MODE_PAUSED = 2;
    /**
     * What codes for messageHandler; handleMessage switches on the literal values 0, 2, 3, 5 and
     * 6, and removeAllMessages clears 0 through 7, so a new code needs matching entries in both
     * places.
     */
    private static final int MSG_TIMER_TICK = 3;
    private static final int MSG_PROGRESS_SYNC = 4;
    private static final int MSG_STOP_TIMER = 5;
    private static final int MSG_RESTART = 6;
    private static final int MSG_CLEAR = 7;
    private static boolean initialized = false;
    /**
     * Holds dp until the constructor converts it to pixels; used as the width of each speaker
     * button and as the scroll step in roleCheckListener.
     */
    private int roleItemWidth = 110;
    /**
     * Null until startPlayback runs with a play mode other than 2, and set back to null by
     * quitListenMode and release, so most callers check it first.
     */
    private PlayerBase player;
    /**
     * While true, hidePanel leaves the panel on screen; showListenPanel resets it to false.
     */
    private boolean hasPendingStart = false;
    private float speechSpeed = 0.0f;
    /**
     * Set by lockScreen and cleared by unlockScreen, whose return value reports whether a lock was
     * undone.
     */
    private boolean screenLocked = false;
    /**
     * isPanelVisible returns its negation, and handleKeyEvent only hides the panel while it is
     * false.
     */
    private boolean panelHidden = false;
    // 退出听书模式弹框
    private Dialog exitDialog = null;
    /**
     * Set to null by release, after which the listeners and callbacks that check it skip their UI
     * work.
     */
    private TextViewerActivity activity;
    private AutoPlayListener readModeCallback;
    // 角色选择按钮组
    private RadioGroup roleGroup;
    private HorizontalScrollView roleScroll;
    /**
     * Set when the user picks the entry for more speakers; resumeIfPending consumes it once to
     * rebuild the speaker list and reshow the panel.
     */
    private boolean pendingRoleChange = false;
    /**
     * Returned by isAutoBuy and changed only through setAutoScroll.
     */
    private boolean autoScroll = true;
    // 听书模式
    private int readMode = 0;
    /**
     * Read from PlaySettings.getSimulateType; when a player already exists, startPlayback
     * reapplies pitch and rebuilds the speaker list only if this is 1.
     */
    private int lastReadMode = 1;
    /**
     * False while onStart rebuilds the speaker buttons, so the check() that onStart makes does not
     * make roleCheckListener pause or restart playback.
     */
    private boolean rolesReady = false;
    // 听书模式设置面板
    private LinearLayout listenPanel = null;
    private LinearLayout exitLayout = null;
    private LinearLayout speedLayout = null;
    private TextView speedTitle = null;
    private LinearLayout topPanel = null;
    private Button stopButton = null;
    private Button startButton = null;
    /**
     * initTimerButtons fills slot i from entry i of listener_timers, while selectTimerView and
     * styleTimerButtons use all six slots, so that array must hold exactly six entries.
     */
    private TextView[] timerViews = new TextView[6];
    private TextDraw textDraw;
    /**
     * Set to speedPercent * 1000, so 30 becomes 30000.
     */
    private int durationMillis;
    /**
     * Starts at the saved PlaySettings.getPlaySpeed value; its listener, progressChangeListener,
     * saves each change back and passes the final value to player.setVolume.
     */
    private SeekBar volumeSeekBar = null;
    /**
     * Its listener, volumeChangeListener, shows progress / 10 as a percent and passes progress /
     * 1000 to onSeek, so a progress of 456 shows 45% and seeks to 0.456.
     */
    private SeekBar progressSeekBar = null;
    private String bookPath = null;
    private String bookTitle = null;
    /**
     * True only after a title and path pass the checks in the constructor or setBookSource.
     */
    private boolean hasBook = false;
    /**
     * Cleared by playerStateListener.onFinish, so a timer view can be chosen again after playback
     * ends.
     */
    private int selectedTimerId = 0;
    /**
     * Set by enterListenMode; quitListenMode and setBookSource then put play mode 2 back, and
     * resetPlayback clears it.
     */
    private boolean resumeOnQuit = false;
    private View divider1;
    private View divider2;
    private View divider3;
    private TextView exitText;
    private TextView timeTipText;
    public TextView timeRemainText;
    private MediaPlayer.OnCompletionListener completionListener = null;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it runs on the
     * constructing thread's Looper, which that thread must have.
     */
    private Handler messageHandler = null;

    /**
     * 构造函数 初始化听书模式控制类 并传入相关参数
     * @param activity 文本阅读activity
     * @param textDraw 文本绘制类
     * @param callback 更新UI
     * @param title 标题
     * @param path 书籍路径
     * @param speedPercent 传给播放器的数值
     */
    public ListenController(TextViewerActivity activity, TextDraw textDraw, AutoPlayListener callback, String title, String path, int speedPercent) {
        if (!initialized) {
            initialized = true;
        }
        // The handler is made first so that later calls such as enterListenMode can run before any
        // message is queued.
        initHandler();
        this.activity = activity;
        this.textDraw = textDraw;
        this.readModeCallback = callback;
        // A non-empty title with a non-empty path is accepted without touching the file system.
        boolean fileValid = false;
        // 判断是否为有效的本地书籍文件
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {
            fileValid = true;
        } else {
            // With an empty title only an existing file counts, so a null title and a path to a
            // missing file leave hasBook false.
            if (!TextUtils.isEmpty(path)) {
                new File(path);
                fileValid = new File(path).exists();
            }
        }
        if (fileValid) {
            bookTitle = title;
            bookPath = path;
            durationMillis = speedPercent * 1000;
            hasBook = true;
        }

        // Settings are migrated before the play mode and simulate type below are read from
        // PlaySettings.
        PlaySettings.migrateSettings(this.activity);
        // Each new instance starts again from 110 dp, so the conversion runs only once per object.
        roleItemWidth = UiUtils.densityDipToPx(roleItemWidth);
        readMode = PlaySettings.getPlayMode();
        lastReadMode = PlaySettings.getSimulateType();
        // With no valid book and saved mode 2, listen mode switches to mode 1, and resumeOnQuit
        // lets quitting restore mode 2.
        if (!hasBook && readMode == 2) {
            enterListenMode();
        }
    }

    /**
     * Switches to play mode 1 in memory and in PlaySettings, clears hasBook, and marks
     * resumeOnQuit so quitListenMode and setBookSource later put mode 2 back.
     */
    private void enterListenMode() {
        hasBook = false;
        resumeOnQuit = true;
        readMode = 1;
        PlaySettings.setPlayMode(readMode);
    }

    /**
     * Same effect as updateTextDraw; later page drawing and speech tracking use the TextDraw given
     * here.
     */
    public void setTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * 显示listen模块设置项面板
     */
    public void showListenPanel() {
        // panelHidden is set true before the views are set up because setupPanelViews(true, true)
        // below keeps the panel gone until reshowPanel.
        speechSpeed = 0f;
        hasPendingStart = false;
        panelHidden = true;
        // Making the ViewStub visible inflates its layout on the first call; later calls find the
        // panel directly through the activity.
        if (listenPanel == null) {
            ViewStub viewStub = activity.findViewById(R.id.stub_listen_setting);
            if (viewStub != null) {
                viewStub.setVisibility(View.VISIBLE);
            }
            listenPanel = activity.findViewById(R.id.read_ui_ll);
        }

        if (activity != null && listenPanel != null) {

            // Shows the top panel and hides the settings panel, finding the role, seek bar and
            // divider views the first time.
            setupPanelViews(true, true);
            applyBackgroundTheme(true);
            exitLayout = activity.findViewById(R.id.layout_exit_read);
            speedTitle = activity.findViewById(R.id.title_speed);
            exitLayout.setOnClickListener(exitReadClickListener);
            // The activity's display count is the timer index; -1, which quitListenMode sets,
            // falls outside the range and selects the last timer view.
            initTimerButtons(activity.getDisplayCount());
            timeRemainText = activity.findViewById(R.id.time_remain);
            exitText = activity.findViewById(R.id.exit);
            timeTipText = activity.findViewById(R.id.time_tip);
            // The remaining time stays hidden and the tip shows until updateCountdown gets a
            // positive number of seconds.
            timeRemainText.setVisibility(View.GONE);
            timeTipText.setVisibility(View.VISIBLE);
            refreshTheme();
            if (activity != null && activity.isEpubOrArchive()) {
                onRecycle();
            }
        }
    }

    /**
     * 初始化计时器和关闭计时按钮
     * @param selectedIndex 选择的部分index
     */
    private void initTimerButtons(int selectedIndex) {
        String[] tips = activity.getResources().getStringArray(R.array.listener_timers);
        for (int i = 0; i < tips.length; i++) {
            // Views are found by resource name, time_0 to time_N, in the same order as the string
            // array entries.
            int resId = activity.getResources().getIdentifier("time_" + i, "id", activity.getPackageName());
            TextView machineButton = activity.findViewById(resId);
            timerViews[i] = machineButton;
            machineButton.setText(tips[i]);
            int timerValue = 0;
            // An entry that is not a whole number leaves the tag at 0, and a click on it then
            // calls applyTimer(0), which clears the timer; an entry of "30" tags 30 and a click
            // calls applyTimer(1800).
            try {
                timerValue = Integer.valueOf(tips[i]).intValue();
            } catch (Throwable th) {
            }
            machineButton.setTag(Integer.valueOf(timerValue));
            machineButton.setOnClickListener(timerItemListener);
        }
        // Only a saved in-range index triggers sendDelayedUpdate; otherwise the last timer view is
        // marked selected without it.
        if (selectedIndex >= 0 && selectedIndex < tips.length) {
            selectTimerView(timerViews[selectedIndex]);
            if (activity != null) {
                activity.sendDelayedUpdate();
            }
        } else {
            selectTimerView(timerViews[timerViews.length - 1]);
        }
    }

    /**
     * 设置听书模式面板背景
     */
    private void applyBackgroundTheme(boolean dayMode) {
        // Day or night is read from ReadSettings at call time.
        BaseSettingViewHolder.setDayBackground(listenPanel, ReadSettings.getInstance().isDayMode());
    }

    /**
     * 设置listen模块设置项面板
     * @param showTop 是否显示top标题
     * @param hideContent 是否隐藏面板
     */
    private void setupPanelViews(boolean showTop, boolean hideContent) {
        // ensureViews runs first so listenPanel exists before it is shown or hidden below.
        ensureViews();
        // topPanel is only looked up when showTop is true; startPlayback passes false, so
        // showListenPanel or reshowPanel must have run earlier or the setVisibility call below
        // meets a null.
        if (showTop) {
            topPanel = activity.findViewById(R.id.LinearLayouttop1);
        }

        // Child views and listeners are bound once, guarded by roleGroup still being null.
        if (roleGroup == null) {
            roleGroup = activity.findViewById(R.id.tts_role_group);
            roleGroup.setOnCheckedChangeListener(roleCheckListener);
            roleScroll = activity.findViewById(R.id.tts_role_hscroll_view);
            volumeSeekBar = activity.findViewById(R.id.listen_volume_seekBar);
            volumeSeekBar.setOnSeekBarChangeListener(progressChangeListener);
            divider1 = activity.findViewById(R.id.line1);
            divider2 = activity.findViewById(R.id.line2);
            divider3 = activity.findViewById(R.id.line3);
            progressSeekBar = activity.findViewById(R.id.listen_progress_seekBar);
            progressSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        }
        roleScroll.setVisibility(View.VISIBLE);
        refreshActivity();
        // The saved play speed is reapplied to the bar each time the panel is set up.
        volumeSeekBar.setProgress(PlaySettings.getPlaySpeed());
        topPanel.setVisibility(View.VISIBLE);
        // hideContent picks GONE, so showListenPanel gets a hidden panel and reshowPanel a visible
        // one.
        listenPanel.setVisibility(hideContent ? View.GONE : View.VISIBLE);
    }

    public void setSpeechSpeed(float speed) {
        this.speechSpeed = speed;
    }

    /**
     * 开始听书模式
     * @param hidePanel 是否隐藏设置面板
     */
    public void startPlayback(boolean hidePanel) {
        // Both settings are reread so that changes made while listening take effect on the next
        // start.
        readMode = PlaySettings.getPlayMode();
        lastReadMode = PlaySettings.getSimulateType();
        // A new player is made only when the play mode is not 2; with mode 2 the player stays null
        // and tryStartPlay returns false.
        if (player == null) {
            if (readMode != 2) {
                // Delayed messages from an earlier session are dropped before the new player is
                // created, because handleMessage acts on whichever player is current.
                removeAllMessages();
                player = new XunFeiTtsPlayer(activity);
                ((XunFeiTtsPlayer) player).setStateListener(this);
                // Mode 1 gives pitch 0 and every other mode gives pitch 1, so mode 0 gets 1.
                if (readMode == 1) {
                    player.setPitch(0);
                } else {
                    player.setPitch(1);
                }
                player.setVolume(PlaySettings.getPlaySpeed());
                player.setCallback(playerStateListener);

            }
        } else {
            // The player's mode is saved before the views and speakers are refreshed and written
            // back afterwards, so a refresh leaves the player in the mode it had.
            int mode = player.getMode();
            setupPanelViews(false, hidePanel);
            // With simulate type 1, mode 1 sets pitch 0 and mode 0 sets pitch 1, while mode 2
            // keeps the pitch; the speaker list is rebuilt in each of these cases.
            if (lastReadMode == 1) {
                if (readMode == 1) {
                    player.setPitch(0);
                } else if (readMode == 0) {
                    player.setPitch(1);
                }
                onStart();
            }
            player.setMode(mode);
        }
    }

    public boolean isPanelVisible() {
        return !panelHidden;
    }

    public void reshowPanel() {
        try {
            // Any exception, such as a missing view on a half-built panel, is printed and the
            // panel state is left unchanged.
            setupPanelViews(true, false);
            applyBackgroundTheme(true);
            refreshTheme();
            listenPanel.setVisibility(View.VISIBLE);
            panelHidden = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理触屏交互
     */
    public boolean handleTouch(MotionEvent event) {
        // Only a finger lift while the panel is visible is checked; the raw screen coordinates are
        // compared with the panel's on-screen bounds.
        if (event.getAction() == MotionEvent.ACTION_UP && listenPanel != null && listenPanel.getVisibility() == View.VISIBLE) {
            int[] locations = new int[2];
            listenPanel.getLocationOnScreen(locations);
            if (event.getRawX() >= (float) locations[0]
                    && event.getRawX() <= ((float) locations[0] + listenPanel.getWidth())
                    && event.getRawY() >= (float) locations[1]
                    && event.getRawY() <= ((float) locations[1] + listenPanel.getHeight())) {
                // A tap inside the bounds keeps the panel; for example, a panel at (0, 1500) sized
                // 1080 by 420 treats a lift at y = 1000 as outside and tells TextDraw to hide it.
                textDraw.setListenSettingHide(false);
            } else {
                textDraw.setListenSettingHide(true);
            }
        }
        // The event is never consumed here, so the reader still handles the same touch.
        return false;
    }

    /**
     * Called after the add-speaker screen returns; it rebuilds the speaker list and reshows the
     * panel, and it returns true only on the first call after a pending change.
     */
    public boolean resumeIfPending() {
        boolean result = false;
        if (pendingRoleChange) {
            pendingRoleChange = false;
            onStart();
            result = true;
            reshowPanel();
            return result;
        }
        return result;
    }

    /**
     * 处理键盘事件
     * @param keyCode 键盘码
     * @return 是否处理了事件
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent key) {
        // Any key while the panel is shown only hides it and is consumed, and hidePanel(false)
        // goes through onPlayStateChanged, which needs a non-null player.
        if (!panelHidden) {
            hidePanel(false);
            return true;
        } else if (getPlayState() != 3 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (listenPanel == null || listenPanel.getVisibility() != View.VISIBLE) {
                // 退出听书模式
                if (AppUtils.hasExitListener()) {
                    quitListenMode();
                    readModeCallback.onResumed();
                    readModeCallback.onPaused();
                } else {
                    showExitDialog();
                }
            } else {
                hidePanel(false);
            }
            return true;
        }
        return false;
    }

    /**
     * 改变听书模式的主题颜色
     */
    private void refreshBackground() {
        // A null listenPanel throws inside the try block and is printed, so this is safe to call
        // before the panel is inflated.
        try {
            readMode = PlaySettings.getPlayMode();

            if (ReadSettings.getInstance().isDayMode()) {
                listenPanel.setBackgroundResource(R.color.uniform_block);
            } else {
                listenPanel.setBackgroundResource(R.color.night_main_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新听书模式主题
     */
    public void refreshTheme() {
        // The background comes first, then the colours of the role buttons, timers, seek bars and
        // text.
        refreshBackground();
        applyNightMode(false);
    }

    @Override
    public void onStop() {
        if (readModeCallback != null) {
            readModeCallback.onStarted();
        }
    }

    @Override
    public void onStart() {
        rolesReady = false;
        // Before setupPanelViews has found roleGroup there is nothing to build, and rolesReady
        // stays false.
        if (roleGroup == null) {
            return;
        }
        roleGroup.removeAllViews();
        if (player instanceof XunFeiTtsPlayer) {
            XunFeiTtsPlayer xfPlayer = (XunFeiTtsPlayer) player;
            xfPlayer.loadSpeakers();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (xfPlayer.getSpeakerNames() == null || xfPlayer.getSpeakerValues() == null) {
                return;
            }
            // Starting at the array length means every button before the current voice gets i + 1
            // in its tag.
            int defaultIndex = xfPlayer.getSpeakerNames().length;
            String currentVoice = xfPlayer.getVoiceName();
            for (int i = 0; i < xfPlayer.getSpeakerNames().length; i++) {
                RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tts_role_item, null);
                CharSequence title = xfPlayer.getSpeakerNames()[i];
                CharSequence value = xfPlayer.getSpeakerValues()[i];
                if (title != null && value != null) {
                    button.setText(title);
                    button.setWidth(roleItemWidth);
                    // Tags are "position:value" in display order; for names A, B, C with B as the
                    // current voice, B is tagged "0:B" and placed first, A gets "1:A" and C gets
                    // "2:C".
                    if (currentVoice.equalsIgnoreCase(value.toString())) {
                        defaultIndex = i;
                        button.setTag("0:" + value);
                        roleGroup.addView(button, 0, params);
                        // Checking here fires roleCheckListener while rolesReady is still false,
                        // so the voice is set without restarting playback.
                        roleGroup.check(button.getId());
                    } else {
                        if (i > defaultIndex) {
                            button.setTag(i + ":" + value);
                        } else {
                            button.setTag((i + 1) + ":" + value);
                        }
                        roleGroup.addView(button, params);
                    }
                }
            }
            roleScroll.scrollTo(0, 0);
        }
        // rolesReady becomes true at the end, including when the player does not offer a speaker
        // list.
        rolesReady = true;
        roleGroup.invalidate();
        refreshBackground();
    }

    private void styleTimerButtons() {
        // The selector and colour list are picked once from day or night mode and then applied to
        // all six timer views.
        int resId = ReadSettings.getInstance().isDayMode() ? R.drawable.listener_timer_item_selector : R.drawable.night_listener_timer_item_selector;
        ColorStateList colors = ReadSettings.getInstance().isDayMode() ? activity.getResources().getColorStateList(R.color.listener_timer_text_color) : activity.getResources().getColorStateList(R.color.night_listener_timer_text_color);
        for (TextView button : timerViews) {
            button.setBackgroundResource(resId);
            button.setTextColor(colors);
        }
    }

    /**
     * 根据日间/夜间设置刷新各控件颜色
     */
    private void applyNightMode(boolean isDayMode) {
        // Day or night comes from ReadSettings, and roleGroup must already have been found by
        // setupPanelViews, because it is used without a null check.
        if (activity != null) {
            boolean isDayMode2 = ReadSettings.getInstance().isDayMode();
            for (int i = 0; i < roleGroup.getChildCount(); i++) {
                View child = roleGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) child;
                    if (isDayMode2) {
                        radioButton.setTextColor(activity.getResources().getColorStateList(R.color.tts_role_item_color));
                    } else {
                        radioButton.setTextColor(activity.getResources().getColorStateList(R.color.night_tts_role_item_color));
                    }
                }
            }
            // Timer views are restyled with the same mode, so initTimerButtons must have filled
            // every slot before a theme refresh.
            styleTimerButtons();
            if (progressSeekBar != null) {
                progressSeekBar.setThumb(ThemeResources.getDrawable2("seekbar_thumb_text", isDayMode2));
            }
            if (volumeSeekBar != null) {
                volumeSeekBar.setThumb(ThemeResources.getDrawable2("seekbar_thumb_text", isDayMode2));
            }
            if (exitLayout != null) {
                exitLayout.setBackgroundResource(isDayMode2 ? R.drawable.bg_buy_or_pay : R.drawable.bg_buy_or_pay_night);
            }
            if (speedTitle != null) {
                // Speed title, time tip and remaining time share one colour rule: a resource
                // colour by day and a fixed parsed colour by night.
                speedTitle.setTextColor(isDayMode2 ? ResourceUtils.getColor(R.color.uniform_text_21) : Color.parseColor("#61ffffff"));
            }
            if (timeTipText != null) {
                timeTipText.setTextColor(isDayMode2 ? ResourceUtils.getColor(R.color.uniform_text_21) : Color.parseColor("#61ffffff"));
            }
            if (timeRemainText != null) {
                timeRemainText.setTextColor(isDayMode2 ? ResourceUtils.getColor(R.color.uniform_text_21) : Color.parseColor("#61ffffff"));
            }
            // Dividers switch between the day and night line colours, while the exit text stays
            // white in both modes.
            if (isDayMode2) {
                if (divider1 != null) {
                    divider1.setBackgroundColor(divider1.getResources().getColor(R.color.uniform_line));
                }
                if (divider2 != null) {
                    divider2.setBackgroundColor(divider2.getResources().getColor(R.color.uniform_line));
                }
                if (divider3 != null) {
                    divider3.setBackgroundColor(divider3.getResources().getColor(R.color.uniform_line));
                }
                if (exitText != null) {
                    exitText.setTextColor(Color.WHITE);
                }
            } else {
                if (divider1 != null) {
                    divider1.setBackgroundColor(divider1.getResources().getColor(R.color.night_textread_line));
                }
                if (divider2 != null) {
                    divider2.setBackgroundColor(divider2.getResources().getColor(R.color.night_textread_line));
                }
                if (divider3 != null) {
                    divider3.setBackgroundColor(divider3.getResources().getColor(R.color.night_textread_line));
                }
                if (exitText != null) {
                    exitText.setTextColor(Color.WHITE);
                }
            }
        }
        onViewsRefreshed();
    }
    /**
     * 重置播放状态
     */
    private void resetPlayback(int readMode) {
        // Stops the current player and clears the highlighted text, stores the play mode, then
        // reuses that player through startPlayback and starts it again 800 ms later through
        // postRefresh.
        resumeOnQuit = false;
        if (player != null) {
            player.stop();
            if (textDraw != null) {
                textDraw.clearSelectedNote();
                textDraw.invalidate();
            }
        }
        // The saved play speed is read and written back unchanged before the new play mode is
        // stored.
        int progress = PlaySettings.getPlaySpeed();
        PlaySettings.setPlaySpeed(progress);
        PlaySettings.setPlayMode(readMode);
        startPlayback(false);
        refreshTheme();
        postRefresh();
    }
    /**
     * 选择定时计时视图
     *
     * @param target 被选中的计时视图
     */
    private void selectTimerView(View target) {
        // Marks only the target as selected; a view that is not one of the six clears every
        // selection.
        for (TextView v : timerViews) {
            v.setSelected(v == target);
        }
    }

    /**
     * 退出听书模式
     */
    public void quitListenMode() {
        Logger.error("======================quitReadMode=");
        // The timer UI and queued messages are cleared before the player is detached, so no
        // delayed tick runs during teardown.
        resetTimerUi();
        removeAllMessages();
        if (resumeOnQuit) {
            PlaySettings.setPlayMode(2);
        }
        if (activity != null) {
            // -1 makes the next initTimerButtons select the last timer view.
            activity.setDisplayCount(-1);
        }
        // With no player, only the settings and timer state above are reset and the panel is left
        // as it is.
        if (player == null) {
            return;
        }
        if (player.getMode() != 0) {
            cancelPlay(true, true);
        }
        // true skips onPlayStateChanged, which would otherwise restart or resume the player being
        // torn down.
        hidePanel(true);
        // The progress row that setupPanelViews shows goes too, or it stays over the menu's bottom row.
        topPanel.setVisibility(View.GONE);
        // The player is detached from its pager and speech listener before the reference is
        // dropped, so later speech callbacks find player null and stop.
        player.setAutoScroll(false);
        player.setTtsEngine((TtsListener) null);
        player.setTextPager((TextPager) null);
        player = null;
        if (textDraw != null) {
            textDraw.setPlayBookMode(false);
            textDraw.setListenSettingHide(false);
        }
        // The host is told onPaused, onResumed, then onFinish in that order.
        readModeCallback.onPaused();
        readModeCallback.onResumed();
        readModeCallback.onFinish();
    }

    /**
     * 隐藏面板
     */
    public void hidePanel(boolean isForcePlaying) {
        // With false, onPlayStateChanged runs first and may start or resume playback, so a
        // non-null player is required.
        if (!isForcePlaying) {
            onPlayStateChanged(false);
        }
        // While hasPendingStart is true the panel stays on screen and only the queued messages
        // below are removed.
        if (!hasPendingStart) {
            panelHidden = true;
            if (activity != null) {
                activity.getWindow().clearFlags(2048);
            }
            try {
                if (listenPanel != null) {
                    listenPanel.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (textDraw != null) {
                textDraw.setListenSettingShow(false);
            }
        }
        // what 0 and 1 are the one-second messages that resumePlayback schedules.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(1);
        }
    }

    private boolean isPlayerActive(PlayerBase p) {
        // True only for an existing player whose isReady reports true.
        return p != null && p.isReady();
    }

    private void checkPlayer(PlayerBase player) {
        if (activity != null && !activity.isFinishing()) {
            return;
        }
    }

    /**
     * 暂停阅读
     */
    public void pauseReading() {
        Logger.error("======================pauseBookPlayer=");
        // While the activity shows its loading view, playback is stopped through cancelPlay
        // instead of being paused.
        if (activity.isLoadingShowing()) {
            cancelPlay(false, true);
        } else if (player != null && player.getMode() != MODE_IDLE) {
            pausePlayer();
        }
    }

    /**
     * 暂停播放器并释放焦点
     */
    private void pausePlayer() {
        Logger.error("======================pausePlayAndReleaseFocus=");
        player.pause();
    }

    /**
     * 解锁屏幕
     * @return 是否已解锁
     */
    public boolean unlockScreen() {
        // Undoes lockScreen: hides the black overlay, restores brightness, and returns true so the
        // caller can consume the event.
        if (screenLocked) {
            screenLocked = false;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.findViewById(R.id.layout_black).setVisibility(View.GONE);
            BrightnessRegulator.restoreBrightness(activity);
            return true;
        }
        return false;
    }

    /**
     * 上锁屏幕
     */
    public void lockScreen() {
        // Dims the window to a screenBrightness of 0.04 on the 0 to 1 scale and covers the page
        // with the black layout_black view.
        screenLocked = true;
        activity.getWindow().clearFlags(2048);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags |= 128;
        lp.screenBrightness = 0.04f;
        activity.getWindow().setAttributes(lp);
        activity.findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
    }

    public int getPlayState() {
        // With no player, 3 is returned, the same value onSpeechFinish sets after speech ends.
        if (player != null) {
            return player.getMode();
        }
        return 3;
    }

    public void setSpeakMode(int mode) {
        if (player != null) {
            // Writes the player's field directly; without a player the value is dropped, and the
            // new player from startPlayback does not receive it.
            player.speakMode = mode;
        }
    }

    /**
     *  暂停播放
     */
    public void pausePlayback() {
        Logger.error("======================pausePlay=");
        // what 0 is removed on every call and what 1 only when the player is not simulating,
        // matching resumePlayback, which schedules 1 only when simulating.
        if (messageHandler != null) {
            if (player != null && !player.isSimulating()) {
                messageHandler.removeMessages(1);
            }
            messageHandler.removeMessages(0);
        }
        if (player != null) {
            pausePlayer();
        }
    }

    /**
     *  恢复播放
     */
    public void resumePlayback() {
        Logger.error("======================resumePlay=");
        // Each message comes back after one second; handleMessage reposts what 0 itself, so a
        // single send keeps that one-second loop running until it is removed.
        if (messageHandler != null) {
            if (player != null && player.isSimulating()) {
                messageHandler.sendEmptyMessageDelayed(1, 1000);
            }
            messageHandler.sendEmptyMessageDelayed(0, 1000);
        }
        if (player != null) {
            setPlaybackFocus(false);
        }
    }

    /**
     * 结束阅读
     */
    public void release(boolean pause) {
        // Unlike quitListenMode, this stops the player whatever its mode, passes the pause
        // argument to setAutoScroll and clears the player's callback too.
        if (player != null) {
            player.stop();
            player.setAutoScroll(pause);
            player.setTtsEngine(null);
            player.setCallback(null);
            player.setTextPager((TextPager) null);
            player = null;
        }

        // Speaker buttons are removed inside a try block so a failure there does not stop the
        // cleanup below.
        try {
            if (roleGroup != null) {
                roleGroup.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeAllMessages();
        if (completionListener != null) {
            completionListener = null;
        }
        // Dropping these references ends the controller's use of the activity; later calls that
        // read activity or textDraw must check for null.
        activity = null;
        textDraw = null;
    }

    /**
     * 取消阅读
     * @param changeMode 是否退出播放显示模式
     */
    public void cancelPlay(boolean changeMode, boolean release) {
        Logger.error("======================cancelPlay=");
        // The waiting state of TextDraw is cleared even when there is no player.
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }
        // With a player, keep-awake is turned off, speech stops and the highlight is cleared;
        // textDraw is used here without a null check.
        if (player != null) {
            setActivityListening(false);
            player.stop();
            textDraw.clearSelectedNote();
            // changeMode also leaves play-book drawing, which is what the finish and quit paths
            // pass.
            if (changeMode) {
                textDraw.setPlayBookMode(false);
            }
            try {
                textDraw.invalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            readModeCallback.onResumed();
        }
        // EyestrainTimer is started and disabled here, the reverse of the stop and enable in
        // tryStartPlay.
        if (release) {
            EyestrainTimer.start2();
            EyestrainTimer.setEnabled(false);
        }
    }

    public void resetMode() {
        if (player != null) {
            player.resetMode();
        }
    }

    /**
     * 开始播放
     *
     * @return 播放是否成功
     */
    public boolean startPlay(boolean updateDisplay, boolean force) {
        // Same as tryStartPlay; updateDisplay becomes isGlobal and force becomes forceRun.
        return tryStartPlay(updateDisplay, force);
    }

    public void updateTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    /**
     * 设置阅读图书信息
     * @param title 书名
     * @param path 路径
     */
    public void setBookSource(String title, String path, int speedPercent) {
        // Uses the same title and path check as the constructor, but also acts on the player and
        // queued messages.
        boolean fileValid = false;
        // 判断是否是有效的本地书籍路径
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {
            fileValid = true;
        } else {
            // 标题为空，路径非空
            if (!TextUtils.isEmpty(path)) {
                new File(path);
                fileValid = new File(path).exists();
            }
        }
        // An invalid source clears hasBook and, with play mode 2, switches to listen mode and
        // starts the player with the panel hidden.
        if (!fileValid) {
            hasBook = false;
            if (readMode == 2) {
                enterListenMode();
                startPlayback(true);
            }
            return;
        }
        bookTitle = title;
        bookPath = path;
        durationMillis = speedPercent * 1000;
        hasBook = true;
        if (player != null) {
            // The path goes to setTitle, the title to setVoiceName and speedPercent to
            // setPosition.
            player.setTitle(path);
            player.setVoiceName(title);
            player.setPosition(speedPercent);
        }
        if (messageHandler != null) {
            // what 1, 2 and 4 are each queued after one second; handleMessage drops them while the
            // player is null.
            messageHandler.sendEmptyMessageDelayed(1, 1000);
            messageHandler.sendEmptyMessageDelayed(2, 1000);
            messageHandler.sendEmptyMessageDelayed(4, 1000);
        }
        // After enterListenMode had run, a valid book restores play mode 2 and restarts with the
        // panel hidden.
        if (resumeOnQuit) {
            PlaySettings.setPlayMode(2);
            startPlayback(true);
        }
    }

    /**
     * 尝试开始播放
     *
     * @param isGlobal 为true时若有其他音频正在播放则稍作等待
     * @param forceRun 强制播放
     *
     * @return 是否成功开始播放
     */
    public boolean tryStartPlay(boolean isGlobal, boolean forceRun) {
        // Without a player nothing can be spoken; startPlayback has to run first.
        if (player == null) {
            return false;
        }
        AudioManager mgm = null;
        // Only when isGlobal is true is the audio service queried; while other music plays and the
        // player is not in mode 1, 2 or 4, the calling thread sleeps 200 ms.
        if (isGlobal) {
            mgm = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mgm != null && mgm.isMusicActive()) {
            if (player.getMode() != MODE_PLAYING && player.getMode() != MODE_PAUSED && player.getMode() != 4) {
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // An empty page asks for the next chapter instead of speaking; the argument is false only
        // while the exit dialog is showing, and true is returned as if playback had started.
        if (textDraw != null && textDraw.isPageEmpty2()) {
            if (exitDialog != null) {
                readModeCallback.onNextChapter(!exitDialog.isShowing());
            } else {
                readModeCallback.onNextChapter(true);
            }
            return true;
        }
        // The first start creates the TextPager and binds speechCallback; later calls reuse both,
        // so a chapter's pages go to the same pager.
        TextPager textPager = player.getTextPager();
        if (textPager == null) {
            textPager = new TextPager();
            textPager.clear();
            if (textDraw != null) {
                textDraw.setPlayBookMode(true);
            }
            player.setTextPager(textPager);
            player.setTtsEngine(speechCallback);
        }

        if (textDraw != null) {
            // Unless forced, a page that fills no text returns false; on the last page play-book
            // mode is switched off, and elsewhere the eyestrain timer is stopped and enabled.
            if (!forceRun && !textDraw.fillText(textPager)) {
                if (textDraw.isAtLastPage()) {
                    textDraw.setPlayBookMode(false);
                } else {
                    EyestrainTimer.stop();
                    EyestrainTimer.setEnabled(true);
                }
                return false;
            }
            // After a fill, the screen is kept awake, play-book drawing is turned on, a progress
            // message is queued for one second later, the player is started and the host is told
            // through onStop.
            setActivityListening(true);
            textDraw.setPlayBookMode(true);
            messageHandler.sendEmptyMessageDelayed(MSG_PROGRESS_SYNC, 1000);
            setPlaybackFocus(true);
            onStop();
        }

        // Reached when textDraw is null or after a successful fill.
        EyestrainTimer.stop();
        EyestrainTimer.setEnabled(true);
        return true;
    }

    /**
     * 开始或继续播放并获取焦点
     */
    private void setPlaybackFocus(boolean begin) {
        Logger.error("======================startPlayAndSetFocus=");
        // true starts a new utterance; false resumes a paused one and, while a timer index is set,
        // asks the activity for a delayed display update.
        if (begin) {
            player.start();
        } else {
            player.resume();
            if (activity != null && activity.getDisplayCount() >= 0) {
                activity.sendDelayedUpdate();
            }
        }
    }

    private void refreshActivity() {
        try {
            TextViewerActivity page = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer(PlayerBase player) {
        if (player != null && !isPlayerActive(player)) {
            player.play();
        }
    }

    private void showExitDialog() {
        // The dialog is built once; its confirm button quits listen mode and, when the check box
        // is set, records AppUtils.setExitListener so Back quits directly next time.
        if (exitDialog == null) {
            TwoButtonDialog dialog = new TwoButtonDialog(activity,
                    R.string.title_listen_dialog,
                    R.string.confirm_exit_listenmode,
                    R.string.cancel,
                    R.string.confirm);
            dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
                @Override
                public void onButton2Click(boolean bIsChecked) {
                    // quitListenMode runs before the dialog closes, and the host gets onResumed
                    // and onPaused around the dismissal.
                    quitListenMode();
                    readModeCallback.onResumed();
                    dialog.dismiss();
                    readModeCallback.onPaused();
                    if (bIsChecked) {
                        AppUtils.setExitListener();
                    }
                }

                @Override
                public void onButton1Click() {

                }
            });
            exitDialog = dialog;
        }
        exitDialog.show();
    }

    /**
     * 设置activity是否保持常亮
     * @param keep 是否保持常亮
     */
    private void setActivityListening(boolean keep) {
        // Only a TextReaderActivity gets its keep-awake state changed; any other activity is left
        // alone.
        if (activity != null && activity instanceof TextReaderActivity) {
            activity.setKeepAwake(keep);
        }
    }

    /**
     * 更新计时
     * @param seconds 秒数
     */
    public void updateCountdown(int seconds) {
        // Formats seconds as mm:ss with both parts zero-padded: 754 gives "12:34", 65 gives
        // "01:05", and 6000 gives "100:00", since minutes are not capped.
        StringBuffer label = new StringBuffer();
        if (seconds > 0) {
            timeRemainText.setVisibility(View.VISIBLE);
            timeTipText.setVisibility(View.GONE);
            int minutes = seconds / 60;
            if (minutes < 10) {
                label.append("0");
                label.append(String.valueOf(minutes));
            } else {
                label.append(String.valueOf(minutes));
            }
            label.append(":");
            seconds %= 60;
            if (seconds < 10) {
                label.append("0");
                label.append(String.valueOf(seconds));
            } else {
                label.append(String.valueOf(seconds));
            }
        } else {
            // Zero or fewer seconds hides the countdown, shows the tip and sets empty text.
            timeRemainText.setVisibility(View.GONE);
            timeTipText.setVisibility(View.VISIBLE);
        }
        timeRemainText.setText(label);
    }

    private void applyTimer(int seconds) {
        if (activity != null) {

            // Zero or less clears the page count and brightness level, hides the countdown and
            // pushes an update message.
            if (seconds <= 0) {
                activity.setPageCount(0);
                activity.setBrightnessLevel(0);
                updateCountdown(0);
                activity.sendUpdateMessage();
            } else {
                // A positive value is passed in seconds, with minutes as the brightness level;
                // 1800 gives 30, and a player whose mode is not 1 is resumed before the delayed
                // count is set.
                activity.setPageCount(seconds);
                activity.setBrightnessLevel(seconds / 60);
                if (player != null && player.getMode() != MODE_PLAYING) {
                    player.resume();
                }
                activity.setPageCountDelayed(seconds);
            }
        }
    }

    /**
     * With isTextColor only the text colour changes by selection; otherwise the selection picks
     * the background and the text gets one fixed colour.
     */
    public void styleTimerButton(Button button, boolean isTextColor, boolean isSelected) {
        if (isTextColor) {
            button.setTextColor(button.getResources().getColor( isSelected ? R.color.uniform_text_6 : R.color.uniform_text_2));
        } else {
            button.setBackgroundResource(isSelected ? R.drawable.dn_night_stop_time_select : R.drawable.dn_night_stop_time_nor);
            button.setTextColor(Color.parseColor("#64ffffff"));
        }
    }

    /**
     * 播放状态改变
     */
    public void onPlayStateChanged(boolean updateDisplay) {
        // Acts on the player's current mode: 0 starts or continues speech, 2 resumes and tells the
        // host, 3 quits, and any other mode does nothing; player and textDraw must both be
        // non-null.
        switch (player.getMode()) {
            case 0:
            case 2:
                if (player.getMode() == MODE_IDLE) {
                    // In page mode 0, when TextDraw reports it cannot scroll, it is scrolled by
                    // the first line's offset, cut to a whole number, before speech starts.
                    if (ReadSettings.getInstance().getPageMode() == 0 && !textDraw.canScroll()) {
                        textDraw.handleScroll((float) ((int) textDraw.getFirstLineOffset()));
                    }
                    tryStartPlay(updateDisplay, false);
                    readModeCallback.onModeChanged(0);
                    break;
                }
                if (player != null) {
                    setPlaybackFocus(false);
                    onStop();
                }
                break;
            case 3:
                quitListenMode();
                break;
            default:
                break;
        }

    }

    /**
     * The sleep timer ran out: listening pauses and the timer is cleared.
     */
    public void onCountdownFinished() {
        // Pauses playback, clears the timer UI, and sets the display count to -1 so the timer row
        // reopens on its last view.
        pausePlayback();
        resetTimerUi();
        if (activity != null) {
            activity.setDisplayCount(-1);
        }
    }

    public void setPaused(boolean paused) {
        if (player != null) {
            player.setPaused(paused);
        }
    }

    /**
     * Asks for the music stream before playback resumes, so other players pause.
     */
    public void requestAudioFocus() {
        if (activity != null) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The request passes no focus listener and ignores the result, so a refusal does
                // not stop playback from resuming.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * 重置定时UI
     */
    public void resetTimerUi() {
        // Turns off the activity's night and full-screen modes and zeros the page count and
        // brightness level before sending the update message.
        if (activity != null) {
            activity.setNightMode(false);
            activity.setFullScreen(false);
            activity.setPageCount(0);
            activity.setBrightnessLevel(0);
            activity.sendUpdateMessage();
        }
    }

    private void showTimingDialog() {

        if (activity != null) {
            DialogBuilder dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.setTitle(R.string.read_timing_title);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(UiUtils.roundDipToPx(5.0f), UiUtils.roundDipToPx(10.0f), UiUtils.roundDipToPx(5.0f),
                    UiUtils.roundDipToPx(10.0f));

            final EditText input = new EditText(activity);

            input.setBackgroundResource(R.drawable.search_word);
            String title = "";
            input.setText(title);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setMaxLines(1);
            input.setTextColor(activity.getResources().getColor(R.color.common_black));
            input.setTextSize(18);
            input.setGravity(Gravity.CENTER);

            layout.addView(input);
            dialogBuilder.setContentView(layout);
            dialogBuilder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            if (input != null) {
                                UiUtils.hideKeyboard(input);
                            }
                            dialog.dismiss();
                            onViewsRefreshed();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (input != null) {
                        UiUtils.hideKeyboard(input);
                    }
                    if (activity != null && activity instanceof TextViewerActivity) {
                        TextViewerActivity page = activity;
                    }
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });

            dialogBuilder.show();
            UiUtils.showKeyboard(input);
        }
    }
    /**
     * 主题改变应用改变
     */
    public void onThemeChanged() {
        // Only the background is refreshed; refreshTheme also recolours the individual views.
        if (activity != null) {
            refreshBackground();
        }
    }

    public boolean isAutoBuy() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
    /**
     * 监听进度
     */
    private void checkProgress() {
        if (player.getChapterIndex() > player.getCurrentTime()) {
            return;
        }
    }

    private boolean isPlayerNull() {
        return player == null;
    }
    /**
     * 初始化处理器
     */
    private void initHandler() {
        // Returns early so that later calls keep the existing handler and any messages already
        // queued on it.
        if (messageHandler != null) {
            return;
        }

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Every message is ignored while the player is null, so messages left from before
                // startPlayback or after quitting do nothing.
                if (isPlayerNull()) {
                    return;
                }
                // Removing other copies of the same what keeps at most one of each kind queued
                // after it runs.
                messageHandler.removeMessages(message.what);
                switch (message.what) {
                    case 0:
                        checkProgress();
                        // what 0 reposts itself every second until pausePlayback, hidePanel,
                        // message 5 or removeAllMessages removes it.
                        messageHandler.sendEmptyMessageDelayed(0, 1000);
                        break;
                    case 2:
                        onTick();
                        break;
                    case 3:
                        // Switches to listen mode, starts the player with the panel hidden, turns
                        // on auto-play and begins speaking without the music check.
                        enterListenMode();
                        startPlayback(true);
                        player.setAutoPlay(true);
                        tryStartPlay(false, false);
                        break;
                    case 5:
                        // Ends the repeating what 0 and the queued what 4, then tells the host.
                        messageHandler.removeMessages(0);
                        messageHandler.removeMessages(4);
                        onStop();
                        break;
                    case 6:
                        // Queues what 4 after ten seconds and what 0 after two, then tells the
                        // host.
                        messageHandler.sendEmptyMessageDelayed(4, 10000);
                        messageHandler.sendEmptyMessageDelayed(0, 2000);
                        onStop();
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * 移除所有处理器消息
     */
    private void removeAllMessages() {
        if (messageHandler == null) {
            return;
        }
        // Covers what 0 through 7, every code this controller sends.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(5);
        messageHandler.removeMessages(6);
        messageHandler.removeMessages(7);
    }

    private void postRefresh() {
        // A new Handler on the calling thread runs onPlayStateChanged after 800 ms and swallows
        // its exceptions, such as the one thrown when the player has been set to null in the
        // meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onPlayStateChanged(false);
                } catch (Exception e) {
                }
            }
        }, 800);
    }

    public void ensureViews() {
        // Inflates and binds only the panel, exit button and speed title; timer and countdown
        // views are left to showListenPanel.
        if (listenPanel == null) {
            ViewStub viewStub = activity.findViewById(R.id.stub_listen_setting);
            if (viewStub != null) {
                viewStub.setVisibility(View.VISIBLE);
            }
            listenPanel = activity.findViewById(R.id.read_ui_ll);
            applyBackgroundTheme(true);
            if (activity != null && listenPanel != null) {
                exitLayout = activity.findViewById(R.id.layout_exit_read);
                speedTitle = activity.findViewById(R.id.title_speed);
                exitText = activity.findViewById(R.id.exit);
                exitLayout.setOnClickListener(exitReadClickListener);
                if (activity != null && activity.isEpubOrArchive()) {
                    onRecycle();
                }
            }
        }
    }

    /**
     * 播放器监听器
     */
    private BoundPlayer.Callback playerStateListener = new BoundPlayer.Callback() {

        @Override
        public void onProgress(int state) {
            // The state packs two values read with PlayerFlags.lowByte and highByte; only low byte
            // 2 is handled, so a low byte of 2 with a high byte of 3 ends listen mode.
            switch (PlayerBase.PlayerFlags.lowByte(state)) {
                case 2:
                    switch (PlayerBase.PlayerFlags.highByte(state)) {
                        case 1:
                            // High byte 1 clears the waiting state only when readMode is 2.
                            if (readMode == MODE_SPEAKING) {
                                textDraw.setWaiting(false);
                                return;
                            }
                            return;
                        case 2:
                            pauseReading();
                            return;
                        case 3:
                            quitListenMode();
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }

        @Override
        public void onFinish() {
            // Clearing the selected timer id lets the same timer view be chosen again after
            // playback ends.
            selectedTimerId = 0;
            refreshTheme();
            onStart();
        }

    };

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (UiUtils.matchesPair(v.hashCode(), 1000)) {
                if (activity != null) {
                    cancelPlay(false, true);
                } else if (player != null && player.getMode() == MODE_PLAYING) {
                    pausePlayer();
                }
                if (activity != null) {
                    lastReadMode = PlaySettings.getSimulateType();
                    readMode = PlaySettings.getPlayMode();
                    hasPendingStart = true;
                    activity.findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
                    volumeSeekBar.setProgress(PlaySettings.getPlaySpeed() - 1);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress runs to 1000, so it is divided by 1000 to give the fraction passed to
            // onSeek.
            readModeCallback.onSeek(((float) seekBar.getProgress()) / 1000f);
            postRefresh();
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar during playback stops speech first; the seek on release then calls
            // postRefresh to start again.
            if (player != null && player.getMode() != MODE_IDLE) {
                cancelPlay(false, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (activity != null) {
                ((TextView) activity.findViewById(R.id.TextViewPercent)).setText((progress / 10) + "%");
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // The player is used without a null check; the try block prints the exception when
                // there is none.
                player.setVolume(seekBar.getProgress());
                postRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player != null && player.getMode() != MODE_IDLE) {
                cancelPlay(false, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (activity != null) {
                // A progress of 0 is shown as "1" but saved as 0.
                if (progress > 0) {
                    ((TextView) activity.findViewById(R.id.TextViewPercent2)).setText(String.valueOf(progress));
                } else {
                    ((TextView) activity.findViewById(R.id.TextViewPercent2)).setText("1");
                }
                // Every change, including each step of a drag, is saved at once, so the bar's last
                // value survives even if the player is gone at release.
                PlaySettings.setPlaySpeed(progress);
            }
        }
    };
    /**
     * 选择朗读播音员监听器
     */
    private RadioGroup.OnCheckedChangeListener roleCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tag built in onStart is split on ':'; a tag such as "3:" yields only ["3"] and
            // is handled like the entry for more speakers.
            String tag = ((RadioButton) roleScroll.findViewById(checkedId)).getTag().toString();
            String[] v = tag.toString().split(":");
            if (v.length < 2 || TextUtils.isEmpty(v[1])) {
                new Intent();
                // Playback is paused only after the list is fully built, so building the list
                // never triggers this.
                if (player.getMode() != MODE_IDLE && rolesReady) {
                    pauseReading();
                }
                TtsManager.getInstance().requestAddMoreSpeaker(activity);
                // resumeIfPending will rebuild the list when control returns.
                pendingRoleChange = true;
            } else {
                if (player instanceof XunFeiTtsPlayer) {

                    ((XunFeiTtsPlayer) player).setSpeaker(v[1]);
                    // The chosen speaker is saved under the local name in mode 1 and under the
                    // online name otherwise.
                    if (readMode == 1) {
                        PlaySettings.setLocalRoleName(v[1]);
                    } else {
                        PlaySettings.setOnlineRoleName(v[1]);
                    }
                }
                // Scrolls so the item before the chosen one sits at the left edge; a tag "3:x"
                // scrolls by 2 * roleItemWidth.
                roleScroll.scrollTo((Integer.parseInt(v[0]) - 1) * roleItemWidth, 0);
                // Only running playback with a built list is stopped and passed back through
                // onPlayStateChanged, so the new voice takes effect.
                if (!(player == null || player.getMode() == MODE_IDLE || !rolesReady)) {
                    cancelPlay(false, true);
                    onPlayStateChanged(false);
                }
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        }
    };

    private View.OnClickListener timerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (selectedTimerId != v.getId() && UiUtils.matchesPair(CLICK_GUARD_KEY, 1500)) {
                selectedTimerId = v.getId();
                switch (v.getId()) {
                }
                resetPlayback(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * 定时按钮监听器
     */
    private View.OnClickListener timerItemListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The view is marked first, then its tag in minutes is turned into seconds for
            // applyTimer, so a tag of 15 gives 900.
            selectTimerView(v);
            if (v.getTag() instanceof Integer) {
                applyTimer(((Integer) v.getTag()).intValue() * 60);
            }
            int index = 0;
            // The clicked view's position among the six is saved as the display count, which
            // initTimerButtons reselects later.
            for (TextView button : timerViews) {
                if (button == v && activity != null) {
                    activity.setDisplayCount(index);
                    break;
                }
                index++;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (activity == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            applyNightMode(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * 退出听书模式按钮监听器
     */
    private View.OnClickListener exitReadClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            // The exit button quits at once, without the confirmation dialog that Back can show.
            quitListenMode();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener noopClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Any message makes speechCallback finish the current page again; onSpeechFinish sends one
     * after 300 ms once TextDraw has handled a page end, which continues speech on the next page.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (speechCallback != null) {
                speechCallback.onSpeechFinish();
            }
        }
    };
    /**
     * 阅读状态监听器
     */
    private TtsListener speechCallback = new TtsListener() {
        // Last speech offset acted on; starting at -1 lets the first offset, even 0, be processed.
        private int lastPosition = -1;
        /**
         * 阅读完成
         */
        @Override
        public void onSpeechFinish() {
            Logger.error("======================onSpeakCompleted=");
            // While the player is not idle, speech continues when the next text fills; failing
            // that, the page end is handed to TextDraw and speech is retried 300 ms later through
            // uiHandler.
            if (player != null && player.getMode() != MODE_IDLE) {
                if (tryStartPlay(false, false)) {
                    return;
                }
                try {
                    if (!textDraw.isLastPageLoaded()) {
                        textDraw.clearSelectedNote();
                        try {
                            textDraw.invalidate();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (ReadSettings.getInstance().getPageMode() == 0) {
                            // Page mode 0 goes through isAtPageEnd and other modes through
                            // handleBack(true).
                            textDraw.isAtPageEnd();
                        } else {
                            textDraw.handleBack(true);
                        }
                        refreshActivity();
                        uiHandler.sendEmptyMessageDelayed(0, 300);
                        return;
                    }
                    // When the last page is already loaded, playback is cancelled and the host is
                    // asked for the next chapter, with false only while the exit dialog is
                    // showing.
                    cancelPlay(true, true);
                    if (exitDialog != null) {
                        readModeCallback.onNextChapter(!exitDialog.isShowing());
                    } else {
                        readModeCallback.onNextChapter(true);
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
            // Reached when playback cannot continue: speech is cancelled, play-book drawing ends
            // and the player is put in mode 3.
            cancelPlay(true, true);
            if (textDraw != null) {
                textDraw.setPlayBookMode(false);
            }
            // An idle player only hides the panel after setting mode 3; any other mode cancels
            // again before hiding, and both paths then recolour the views.
            if (player != null && player.getMode() == MODE_IDLE) {
                readModeCallback.onPaused();
                readModeCallback.onResumed();
                player.setMode(3);
                hidePanel(true);
                applyNightMode(true);
            } else if (player != null) {
                if (player != null && player.getMode() != MODE_IDLE) {
                    cancelPlay(true, true);
                    hidePanel(true);
                }
                readModeCallback.onPaused();
                readModeCallback.onResumed();
                player.setMode(3);
                applyNightMode(true);
            }
            // Listening stopped by itself: the progress row goes with the panel, as in quitListenMode, or it
            // stays over the menu's bottom row and takes the tap on Listen.
            topPanel.setVisibility(View.GONE);
            TextViewerActivity page = activity;
        }
        /**
         * 阅读开始
         */
        @Override
        public void onSpeechStart() {
            Logger.error("======================onSpeakBegin=");
            // activity must still be set, because it is used here without a null check.
            activity.dismissLoading();
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }
        }
        /**
         * 阅读暂停
         */
        @Override
        public void onSpeechPause() {
            Logger.error("======================onSpeakPaused=");
        }

        @Override
        public void onSpeechResume() {
        }

        /**
         * 朗读进度改变
         */
        @Override
        public void onProgressChanged(int speakBeginOffset, int speakEndOffset, int phoneneBeginOffset) {
            // Only the begin offset moves the page; the end and phoneme offsets are not used.
            updateProgress(speakBeginOffset);
        }
        /**
         * 更新朗读进度
         */
        public synchronized void updateProgress(int speakOffsetInChapter) {
            // Synchronized on the listener so overlapping progress calls move the page one at a
            // time.
            TextPager textPager;
            int indexInPage;
            // A repeated offset, or a missing textDraw, player or activity, is skipped.
            if (!(lastPosition == speakOffsetInChapter || textDraw == null || player == null || activity == null)) {
                if (activity.isLoadingShowing()) {
                    activity.dismissLoading();
                    if (textDraw != null) {
                        textDraw.setWaiting(false);
                    }
                }
                textPager = player.getTextPager();
                if (textPager != null) {
                    // The chapter offset is mapped to an index in the pager, then to a page, and
                    // TextDraw jumps to that page's offset plus the index's offset within it.
                    indexInPage = textPager.findSpeakOffset(speakOffsetInChapter, false);
                } else {
                    indexInPage = -1;
                }
                if (indexInPage != -1) {
                    int page;
                    if (textPager != null) {
                        page = textPager.findPageIndex(indexInPage);
                    } else {
                        page = -1;
                    }
                    if (page != -1) {
                        try {
                            if (textPager != null) {
                                if (textDraw.jumpTo(textPager.getPageOffset(page), textPager.getOffsetInPage(indexInPage))) {
                                    // When the jump lands at the chapter end, the page end goes
                                    // through isAtPageEnd in page mode 0 or handleBack(false)
                                    // otherwise, and the highlight is cleared.
                                    if (textDraw.isAtChapterEnd()) {
                                        if (ReadSettings.getInstance().getPageMode() == 0) {
                                            textDraw.isAtPageEnd();
                                        } else {
                                            textDraw.handleBack(false);
                                        }
                                        refreshActivity();
                                        textDraw.clearSelectedNote();
                                    } else {
                                        textDraw.invalidate();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // lastPosition changes only when a page was found, so an offset that could
                        // not be placed is tried again if it is reported again.
                        lastPosition = speakOffsetInChapter;
                    }
                }
            }
        }

        @Override
        public void onProgressChangedWithText(int speakBeginOffsetInChapter, int speakEndOffsetInChapter, int phoneneBeginOffsetInChapter, String strSpeakText) {
        }
        /**
         * 阅读出现错误
         */
        @Override
        public void onError(TtsError error) {
            Logger.error("======================onSpeakError=");
            // An error is handled like the end of an utterance, so playback moves on or stops by
            // the same path.
            onSpeechFinish();
        }
    };


    private void onStateUpdate(int seq, boolean saveProgress) {
    }

    private void onTick() {
    }

    private void onStopTick() {
    }

    private void onResumeTick() {
    }

    public void onPause() {
    }

    public void onRecycle() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void onViewsRefreshed() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }
}
