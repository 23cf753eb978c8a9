package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.R;
import com.tormelin.bookread.EyestrainTimer;
import com.tormelin.bookread.HeadsetReceiver;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.cache.BitmapPool;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.ScreenUtils;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.common.ServiceManager;
import com.tormelin.bookread.common.StatusBarTrusteer;
import com.tormelin.bookread.common.TopMenu;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.listen.AutoPlayListener;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.note.NoteCache;
import com.tormelin.bookread.note.ParagraphMarkPopup;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.text.localviewcache.SerDisplayInfoHelper;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.note.NotePopupWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelBuilder;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.monitor.MonitorManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity {

    public static final int MODE_HORIZONTAL = 3;

    public static final int MODE_NOTE = 6;

    public static final int MSG_PAGE_REFRESH = 100012;

    public static final String BUTTON_CLICK_ACTION = "com.tormelin.notifications.intent.action.ButtonClick";

    public static final int REQUEST_SETTING = 2;

    public static final int REQUEST_BOOKMARK = 3;

    public static final int REQUEST_CHAPTER = 1;

    public static final int MAX_LINES = 10;

    public static final int REQUEST_NOTE = 11;

    public static Bundle autoScrollBundle = null;

    /**
     * 屏幕方向模式：0 竖屏，1 横屏，2 自动
     */
    protected int cleanupMode;

    NavigationBar navigationBar;

    DrawerHelper chapterLoader;

    BookChapterController chapterController;

    public NotificationReceiver bookSource;

    public PhoneStateReceiver connectivityReceiver;

    /**
     * 自动翻页是否中断
     */
    public boolean autoScrolling;

    private StatusBarTrusteer mStatusViewHelper;

    private BrightnessRegulator brightnessHelper;

    private ScrollSpeedPanel autoScrollController;

    private StatePanelView statePanel;

    private NotePopupWindow notePopup;

    private PopupWindow mMenuPopup;

    private TextPanelBuilder mTextPanelBuilder;

    private ReadingRewardManager lifecycleListener;

    private ParagraphMarkPopup noteDialog;

    private Runnable deferredSyncTask;

    private Runnable deferredRefreshTask;

    private StateBannerView stateBanner;

    private View bottomBar2;

    private SeekBar brightnessBar;

    private TopMenu bookLoaderHelper;

    private Timer autoScrollTimer;

    private BroadcastReceiver batteryReceiver;

    private HeadsetReceiver mBookDownloader;

    /**
     * 当前打开阅读对象
     */
    private BookSource currentReader = null;

    /**
     * 保存取消打开的阅读对象
     */
    private BookSource previousReader = null;

    /**
     * 包含阅读内容的视图，和用于执行显示和输入操作的所有代码。
     */
    private TextDraw textDraw = null;

    private RelativeLayout rootLayout = null;

    /*
     * 阅读进度改变之前的阅读位置相应索引
     */
    private int chapterIndex2 = 0;

    /**
     * 阅读位置
     */
    private long readLocation = 0L;

    /**
     * 是否自动翻页.用于抽象判断菜单是否显示
     */
    private volatile boolean autoScroll2 = false;

    private EditText dialogInput = null;
    private Dialog dialog = null;
    private View jumpPanel = null;
    private EditText chapterInput = null;
    private boolean initialLoad = true;
    private CharsetUtils chapterDataHolder = null;
    private String chapterName4 = null;
    private HashSet<String> pendingChapterIds = new HashSet<>();
    private long bitmapOperationCount = 0L;
    private boolean reinitPending = false;
    private boolean listenScreenOn = false;
    private ListenController ttsPlayer = null;
    private boolean chapterReady = true;

    ReadSettings settings;

    private Runnable mChapterLoader;

    private Handler dispatchHandler;

    private Handler initFinishHandler;

    private Handler pageHandler;

    AutoPlayListener bookStateTracker;

    Handler uiHandler;

    private Drawable[] allSchemeIcons;
    private Drawable[] leftSchemeIcons;
    private Drawable[] dayDrawables;

    private boolean mFontChanged;

    View.OnClickListener mTagClickListener;

    /**
     * Accepts a file only when its name ends with one of the text file endings in the resource
     * array.
     */
    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (TextViewerActivity.this.matchesFormat(file.getName(), R.array.fileEndingText))
                return true;
            else
                // 扩展名不存在
                return false;
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                TextViewerActivity.this.cancelAutoScroll();
            }
        }
    }

    private void showSettingPanel() {
        if (bottomBar2 != null) {
            View settingPanel = findViewById(R.id.panel_setting);
            settingPanel.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);
            if (brightnessHelper != null) brightnessBar.setProgress(brightnessHelper.getProgress());
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            animation.setDuration(300);
            bottomBar2.startAnimation(animation);
            hideMenu();
            if (textDraw != null) {
                textDraw.setAction(false);
                textDraw.setSettingPanelShow(true);
            }

            // The remaining steps save the reading position. They are skipped while the view has
            // no layout, or on the first load, when no valid position exists yet.
            if (textDraw == null || initialLoad || !textDraw.isLayoutReady())
                return;
            textDraw.endScroll();
            switch (settings.getReadMode()) {
                case 0:
                    readLocation = textDraw.getReadLocation();
                    chapterIndex2 = textDraw.getIndex();
                    break;
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    chapterIndex2 = textDraw.getIndex_h();
                    break;
                default:
                    break;
            }
            // The scroll offset is saved together with the location and chapter index, so that
            // onResume can reopen at the same pixel position if settings change.
            actualOffset = (int) textDraw.getActualOffset();
            autoScroll2 = false;
            saveReadingState();
        }
    }

    private void hideSettingPanel() {
        if (bottomBar2 != null && bottomBar2.getVisibility() == View.VISIBLE) {
            View settingpanel = findViewById(R.id.panel_setting);
            settingpanel.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            animation.setDuration(200);
            bottomBar2.startAnimation(animation);
            if (textDraw != null) {
                textDraw.setAction(true);
                textDraw.setSettingPanelShow(false);
            }
        }
        // The auto-scroll timer is cancelled even when the panel was already hidden. After cancel,
        // a java.util.Timer cannot be scheduled again.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
    }

    private void addTextDrawToLayout() {
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        vParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (textDraw != null) {
            rootLayout.addView(textDraw, vParams);
            updateKeepScreenOn();
        }
    }

    // 只有左右翻页时才建立硬件加速
    private void updateKeepScreenOn() {
        // The hardware layer is set only in horizontal mode (read mode 1) when the setting allows
        // it, and only once. Vertical mode never switches layer type here.
        if (textDraw != null
                && ReadSettings.getInstance().getReadMode() == 1
                && ReadSettings.getInstance().isHardwareAccelerationEnabled()
                && !UiUtils.isHardwareAccelerated(textDraw)) {
            UiUtils.setLayerType(textDraw, View.LAYER_TYPE_HARDWARE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastClickTime = System.currentTimeMillis();
        if (lifecycleListener != null) {
            lifecycleListener.resume();
        }
        // The return value is unused; the call only makes sure the "setting" preferences are
        // loaded.
        getSharedPreferences("setting", Context.MODE_PRIVATE);
        TextPanelInsets.applyStatusBarAndNotch(this);
        clearListeningFlag();
        if (ttsPlayer != null && ttsPlayer.resumeIfPending()) {
            textDraw.setListenSettingShow(true);
        }
        applyFullScreen();
        refreshBanner();
        updateLeftButtonBackground();

        // jumpPanel is dereferenced without a null check, so it must be created before the first
        // onResume reaches this point.
        if (jumpPanel.getVisibility() == View.VISIBLE) {
            hideMenuPanels(false);
        }
        // 跳转页面后应该隐藏跳转页面
        if (!mFontChanged && bottomBar2 != null
                && bottomBar2.getVisibility() == View.VISIBLE) {
            hideSettingPanel();
            reloadSchemeGrid();
        }

        mFontChanged = false;

        // 重设屏幕方向
        if (!listenScreenOn) {
            if (settings.getScreenOrientation() == 2) {
                int or = this.getResources().getConfiguration().orientation;
                // cleanupMode 0 or 1 here means onPause pinned the screen to the orientation it
                // had at that moment. If the device has since turned the other way, the mode goes
                // back to 2 and onResume stops, because a configuration change is expected to
                // follow.
                if ((or == Configuration.ORIENTATION_PORTRAIT && cleanupMode == 1)
                        || (or == Configuration.ORIENTATION_LANDSCAPE && cleanupMode == 0)) {
                    cleanupMode = 2;
                    acquirePower();
                    return;
                }
                cleanupMode = 2;
                acquirePower();
            } else if (cleanupMode != settings.getScreenOrientation()) {
                cleanupMode = settings.getScreenOrientation();
                acquirePower();
                return;
            }
        }

        // The first load skips this block. After that, a settings change rebuilds the typesetting
        // and reopens the chapter at the position saved in onPause or showSettingPanel, so
        // readLocation, chapterIndex2 and actualOffset must be current before onResume runs.
        if (!initialLoad) {
            if (settings.isSettingChanged()) {
                try {
                    Logger.info("settingchange:open");
                    PageTurnHelper.getThemeColor(true);
                    if (statePanel != null)
                        statePanel.bringToFront();
                    if (stateBanner != null)
                        stateBanner.bringToFront();
                    // The typeset cache is cleared before openChapter so that the chapter is laid
                    // out again with the new settings and not from stale pages.
                    BaseTypesetter.clearTypeset2();

                    clearTextDrawSelection();
                    // openChapter reopens at the saved location, chapter index and pixel offset.
                    // If any of these is stale, the reader jumps to a different place after the
                    // settings change.
                    textDraw.openChapter(readLocation, chapterIndex2, actualOffset);
                    textDraw.clearChapterInfo();
                    textDraw.clearPageDrawCache();
                } catch (FileNotFoundException e) {
                    Logger.error(e);
                } catch (UnsupportedEncodingException e) {
                    Logger.error(e);
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (statePanel != null)
                    statePanel.setColor(ReadSettings.getInstance().getStatusColor());
                if (stateBanner != null) {
                    stateBanner.setColor(ReadSettings.getInstance().getStatusColor());
                }
                System.gc();
                settings.setSettingChanged(false);
                textDraw.invalidate();
                textDraw.setWaiting(false);
            } else {
                if (textDraw == null) {
                    messageHandler.sendEmptyMessage(1);
                } else {
                    // A bitmap generation of 0 means onPause never recorded one, so no refresh
                    // happens. Otherwise pages are redrawn only when BitmapPool's generation has
                    // moved since the pause. The stored generation is updated first, so a failing
                    // refresh is not retried on every resume.
                    if (bitmapOperationCount != 0
                            && (bitmapOperationCount != BitmapPool.getInstance()
                            .getGeneration())) {
                        Logger.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :"
                                + bitmapOperationCount);
                        bitmapOperationCount = BitmapPool.getInstance().getGeneration();
                        // reinitPending consumes one refresh. When it is set, this resume only
                        // clears the flag and leaves the pages as they are.
                        if (reinitPending) {
                            reinitPending = false;
                        } else {
                            try {
                                textDraw.refreshPages2();
                                refreshTextView();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    }
                }
            }
        }
        // When the eyestrain timer was paused, every overlay is closed and voice reading restarts
        // before the pause is cleared, so none of these steps run twice.
        if (EyestrainTimer.isPaused()) {
            if (textDraw != null && textDraw.isPaginationDone()) {
                textDraw.cancelPendingDraw();
                textDraw.clearKeywords();
            }
            if (notePopup != null && notePopup.isShowing()) {
                notePopup.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                UiUtils.hideKeyboard(dialogInput);
                dialog.dismiss();
            }
            if (brightnessHelper != null && brightnessHelper.isShowing()) {
                brightnessHelper.dismiss();
            }
            startRobotVoice();
            EyestrainTimer.setPaused(false);
        }
        if (reinitPending) {
            reinitPending = false;
        }
        // Message 4 is sent to the handler only when the text view reports that the page did not
        // change.
        if (textDraw != null && !textDraw.isPageChanged()) {
            messageHandler.sendEmptyMessage(4);
        }
        clearPageCache();
        fetchNewCommentCount();

        refreshSeekBarState();
        MonitorManager.check();
    }

    public void applyFullScreen() {
        boolean fullScreen = settings.isFullScreen();
        if (fullScreen) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attributes);
            }
            findViewById(R.id.textbrowseview).setPadding(0, 0, 0, 0);
        } else {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attributes);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            findViewById(R.id.textbrowseview).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    private void registerScreenReceiver() {
        try {
            if (batteryReceiver == null) {
                batteryReceiver = new ScreenOffReceiver();
            }
            IntentFilter filter = new IntentFilter(
                    Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(batteryReceiver, filter);
        } catch (Throwable t) {
            Logger.debug(t);
        }
    }

    public void onChapterInfoLoaded(BookChapterInfo chapterInfo) {
        TextPanelBuilder builder = this.mTextPanelBuilder;
    }

    /**
     * 发送消息让阅读内容再次绘制
     */
    public void sendPageMessage(int page) {
        if (pageHandler != null) {
            Message m = new Message();
            m.what = 15;
            m.arg1 = page;
            pageHandler.sendMessage(m);
        }
    }

    public void refreshPage() {
        sendPageMessage(-1);
    }

    /**
     * Unlike sendPageMessage, this does not check pageHandler for null.
     */
    public void sendRefreshMessage() {
        Message m = new Message();
        m.what = 100017;
        pageHandler.sendMessage(m);
    }

    /**
     * 显示对段落的批注
     */
    public void showNotePopup(final String itemSelection, Response_31002.Response_31002_Item item, Rect area, String momentId) {
        // Notes are tied to a book id, so a book with no id (a local file) shows nothing. A null
        // item is also ignored.
        if (TextUtils.isEmpty(pendingPath)) {
            return;
        }
        if (item == null) return;

        stopAutoScroll(false);

        textDraw.alignRectToPage(area);

        int[] loc = new int[2];
        textDraw.getLocationOnScreen(loc);
        int offloc[] = textDraw.getAvailableWH();
        if (noteDialog != null) {
            noteDialog.setLocation(offloc);
            noteDialog.setData(item, itemSelection, item.pIndex, momentId);
            noteDialog.loadComments();
        } else {
            noteDialog = new ParagraphMarkPopup(TextViewerActivity.this, item,
                    pendingPath, itemSelection, item.pIndex, momentId,
                    offloc);
        }
        // The popup is anchored at the horizontal centre and vertical centre of the marked area,
        // shifted by the view's on-screen top. Its height is two thirds of the area; for example,
        // a 90 px tall area gives 60.
        int middle_ver = (area.right - area.left) / 2 + area.left;
        int top = (area.bottom - area.top) / 2 + area.top;
        noteDialog.showAt(middle_ver, top + loc[1], area.height() * 2 / 3);

        Logger.error("=========================================area.toString()" + area.toString());
    }

    private final void cancelAutoScroll() {
        // While autoScroll2 is set, a screen-off does not cancel auto-scroll. The shared
        // autoScrollBundle is updated so that a recreated activity does not resume scrolling.
        if (autoScrollController != null && !autoScroll2) {
            this.autoScrolling = false;
            autoScrollController.dismiss(false);
            if (autoScrollBundle != null)
                autoScrollBundle.putBoolean("key_auto_scroll", false);
        }
    }

    private void clearTextDrawSelection() {
        textDraw.saveReadPosition();
    }

    @Override
    protected void onPause() {
        if (getListenState() == 1) {
            this.showPlaybackNotification();
        }
        if (lifecycleListener != null) {
            lifecycleListener.pause();
        }
        if (null != messageHandler) {
            messageHandler.sendEmptyMessage(100004);
        }

        // bookLoaderHelper is dereferenced without a null check, so it must exist before any
        // pause.
        if (bookLoaderHelper.isVisible()) {
            bookLoaderHelper.hide(TextViewerActivity.this);
        }

        if (textDraw != null) {
            textDraw.setWaiting(false);
            textDraw.refreshNoteHighlights();
        }

        if (dispatchHandler != null) {
            dispatchHandler.removeMessages(100013);
        }
        if (ttsPlayer != null)
            ttsPlayer.hidePanel(true);

        stopAutoScroll(false);

        super.onPause();

        // The position is captured only once the layout is ready and not on the first load,
        // because reading it earlier would save a meaningless location. Mode 0 is vertical
        // scrolling and mode 1 is horizontal paging; each reads its own position getters.
        if (textDraw != null && !initialLoad && textDraw.isLayoutReady()) {
            textDraw.endScroll();
            switch (settings.getReadMode()) {
                case 0:
                    // In vertical mode, when hasLoadedChapter is true the saved position is reset
                    // to the start, with location, offset and chapter index all set to 0.
                    if (textDraw.hasLoadedChapter()) {
                        readLocation = 0;
                        actualOffset = 0;
                        chapterIndex2 = 0;
                    } else {
                        readLocation = textDraw.getReadLocation();
                        actualOffset = (int) textDraw.getActualOffset();
                        chapterIndex2 = textDraw.getIndex();
                    }
                    break;
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    chapterIndex2 = textDraw.getIndex_h();
                    actualOffset = (int) textDraw.getActualOffset();
                    break;
                default:
                    break;
            }
            autoScroll2 = false;
            saveReadingState();
        }

        // 自动方向时，按当前方向固定屏幕
        if (getChangingConfigurations() == 0 && cleanupMode == 2) {
            int or = this.getResources().getConfiguration().orientation;
            if (or == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                cleanupMode = 0;
            } else if (or == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                cleanupMode = 1;
            }
        }

        // The bitmap generation is recorded here so that onResume can tell whether the bitmaps
        // were replaced while the activity was in the background.
        bitmapOperationCount = BitmapPool.getInstance().getGeneration();

        if (brightnessHelper != null) {
            brightnessHelper.saveBrightness();
        }

        reportAndClearChapterIds();

        // This runs on every pause with the intent's key_primeval_url extra, which may be null
        // when the extra is absent.
        onFileSelected(getIntent().getStringExtra("key_primeval_url"));
        UiUtils.hideKeyboard(chapterInput);
    }

    @Override
    protected void onDestroy() {
        if (lifecycleListener != null) {
            lifecycleListener.dismissPopup();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(mChapterLoader);
        }

        if (messageHandler != null) {
            if (deferredRefreshTask != null) {
                messageHandler.removeCallbacks(deferredRefreshTask);
            }
            if (deferredSyncTask != null) {
                messageHandler.removeCallbacks(deferredSyncTask);
            }
        }

        NoteCache.clear(this);
        try {
            // Resets the stored last visited page to 0 when the reader is destroyed.
            getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("lastVisitPage", 0).commit();
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HeadsetReceiver.unregister(this, mBookDownloader);
        if (mBookDownloader != null) {
            mBookDownloader = null;
        }

        unbindPlaybackService();

        ReadState.setCurrentBook((BookPosition) null);

        try {
            ServiceManager.getInstance().stopIfRunning(getApplicationContext(),
                    SmartSplitChapter.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != messageHandler) {
            messageHandler.removeMessages(100003);
        }
        if (null != initFinishHandler) {
            initFinishHandler.removeMessages(0);
        }
        if (ttsPlayer != null) {
            ttsPlayer.cancelPlay(true, false);
        }
        cancelPlaybackNotification();
        if (mMenuPopup != null && mMenuPopup.isShowing()) {
            mMenuPopup.dismiss();
        }
        if (chapterLoader != null) {
            chapterLoader.release();
        }
        if (chapterController != null)
            chapterController.release();

        // On destroy, when a chapter is ready, the visible pages are serialised into a
        // LocalViewCache so that the next open can draw them before the book is parsed. Vertical
        // mode stores every current page; horizontal mode stores only the current page, plus the
        // position of its first paragraph.
        if (textDraw != null && chapterReady) {
            try {
                LocalViewCache cache = new LocalViewCache(filePath,
                        pendingPath, getIntent().getExtras().getString(
                        "key_primeval_url"), chapterIndex,
                        getChapterDisplayName());
                cache.setSerDisplayInfoHelper(new SerDisplayInfoHelper(
                        ReadHeaderPainter.getInstance()));
                if (settings.getReadMode() == 0) {

                    ArrayList<PageLayout> currentPages = textDraw
                            .getCurrentPages();
                    ArrayList<SerPageDrawHelper> helpers = new ArrayList<SerPageDrawHelper>(
                            currentPages.size());

                    for (PageLayout p : currentPages) {
                        SerPageDrawHelper s = LocalViewCacheStore.load(p
                                .getLayoutHelper());
                        s.setUD(true);
                        s.setHasDrawChapterTitle(p.hasChapterTitle());
                        s.setyOffset(p.getTouchX());
                        helpers.add(s);
                    }
                    cache.setPageDrawHelpers(helpers);
                } else {

                    PageLayout currentPage = textDraw.getCurrentPage();
                    SerPageDrawHelper serPageDrawHelper = LocalViewCacheStore
                            .load(currentPage.getLayoutHelper());
                    serPageDrawHelper.setUD(false);
                    serPageDrawHelper.setHasDrawChapterTitle(currentPage
                            .hasChapterTitle());

                    LinkedList<ChapterPage> paras = currentPage.getParagraphs();
                    if (paras != null && paras.size() > 0) {

                        ChapterPage p = paras.get(0);
                        serPageDrawHelper.setOffset(p.getPosition(p
                                .getLineTotal()));
                    }
                    ArrayList<SerPageDrawHelper> helpers = new ArrayList<SerPageDrawHelper>(
                            1);
                    helpers.add(serPageDrawHelper);
                    cache.setPageDrawHelpers(helpers);
                }
                // The cache key is the lowercase MD5 of the book id. When the id is empty or "0",
                // the file path is used instead, so local files still get a stable key.
                String md5 = TextUtils.isEmpty(pendingPath)
                        || "0".equals(pendingPath) ? UiUtils
                        .md5OfLower(filePath) : UiUtils
                        .md5OfLower(pendingPath);
                // The cache is written to storage and also put in the in-memory manager, so a
                // reopen within the same process can skip the disk read.
                LocalViewCacheStore.save(md5, cache);
                LocalViewCacheManager.putCache(md5, cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The text view is stopped and its caches are cleared only after the page cache has
            // been serialised, because serialising reads its current pages.
            if (textDraw != null) {
                textDraw.stopDrawing();
                textDraw.clearAllCaches();
                textDraw = null;
            }
            chapterName4 = null;
            statePanel = null;
            chapterDataHolder = null;

        } else {
            if (textDraw != null) {
                textDraw.stopDrawing();
                textDraw.clearAllCaches();
                textDraw = null;
            }
            chapterName4 = null;
            if (rootLayout != null) {
                rootLayout.setBackgroundDrawable(null);
            }
            statePanel = null;
            chapterDataHolder = null;

        }

        if (notePopup != null && notePopup.isShowing()) {
            notePopup.dismiss();
        }
        if (brightnessHelper != null) {
            brightnessHelper.release();
        }

        if (mStatusViewHelper != null) {
            mStatusViewHelper.release();
        }
        if (ttsPlayer != null) {
            ttsPlayer.release(true);
            ttsPlayer = null;
        }
        if (dialogInput != null) {
            UiUtils.hideKeyboard(dialogInput);
        }

        ReadBackgroundManager.getInstance().onActivityChanged(this);
        sendUpdateMessage();
        if (allSchemeIcons != null)
            recycleDrawables(allSchemeIcons);
        if (leftSchemeIcons != null)
            recycleDrawables(leftSchemeIcons);
        if (dayDrawables != null)
            recycleDrawables(dayDrawables);

        if (bookSource != null) {
            unregisterReceiver(bookSource);
        }
        TextViewerReceiver.unregister(this);
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (uiHandler != null) {
            uiHandler.removeMessages(0);
            uiHandler.removeMessages(1);
            uiHandler = null;
        }

        try {
            // Before API 26 the keep-alive service is stopped explicitly. From API 26 on, the
            // platform's background-service limits apply instead.
            if (Build.VERSION.SDK_INT < 26) { // Android 8.0之后施行后台服务的限制
                stopService(new Intent(getBaseContext(), OutKeepService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

        // The book readers are reset only after super.onDestroy.
        if (currentReader != null) {
            currentReader.reset();
            currentReader = null;
        }

        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }
        System.gc();
    }

    private void dismissDialogSafely(Dialog myDialog) {
        if (myDialog != null) {
            try {
                myDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    private void reportAndClearChapterIds() {
        // Reporting needs a book id. The set of read chapter ids is sent as one comma-joined
        // string, with a trailing comma, then cleared. The set is left untouched if no non-empty
        // id was collected.
        if (TextUtils.isEmpty(pendingPath))
            return;
        updateChapterIds();
        Chooser pInfo = new Chooser();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("bookid", pendingPath);
        map.put("chapterid", pendingSelection);
        pInfo.params = map;
        pInfo.value = 9058;
        String url = null;
        // The URL is used only when the interface call returns 0 and leaves a String in
        // pInfo.value. pInfo.value is both the request code on input and the URL on output.
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, pInfo) == 0
                && pInfo.value instanceof String) {
            url = (String) pInfo.value;
        }
        if (!TextUtils.isEmpty(url))
            DataPuller.getInstance().pullData(url, null, null);

        StringBuffer ids = new StringBuffer();
        for (String id : pendingChapterIds) {
            if (!TextUtils.isEmpty(id)) {
                ids.append(id);
                ids.append(",");
            }
        }
        if (!TextUtils.isEmpty(ids)) {
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2.put("bookid", pendingPath);
            map2.put("ChapterIds", ids);
            pInfo.params = map2;
            pInfo.value = 40002;
            url = null;
            if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, pInfo) == 0
                    && pInfo.value instanceof String) {
                url = (String) pInfo.value;
            }
            if (!TextUtils.isEmpty(url))
                DataPuller.getInstance().pullData(url, null, null);
            pendingChapterIds.clear();
        }
    }

    public void overridePageTransition(int sourceAnim, int targetAnim) {// 水平方向的去掉动画
        if (textDraw != null)
            textDraw.prepareTransition();
        // Vertical mode maps a right-side entry to a bottom-to-top slide and everything else to
        // top-to-bottom. Horizontal mode stops text-to-speech and turns the animation off.
        if (settings.getReadMode() == 0) {
            if (sourceAnim == R.anim.in_from_right) {
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            } else {
                overridePendingTransition(R.anim.in_from_top,
                        R.anim.out_to_bottom);
            }
        } else {
            if (ttsPlayer != null) {
                ttsPlayer.cancelPlay(true, false);
                ttsPlayer.stopSpeaking();
            }
            overridePendingTransition(0, 0);
        }
    }
}
