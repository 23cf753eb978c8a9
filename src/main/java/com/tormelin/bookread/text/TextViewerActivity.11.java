package com.tormelin.bookread.text;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.apilib.image.BitmapCallback;
import com.tormelin.bookread.R;
import com.tormelin.bookread.listen.AutoPlayListener;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.listen.PlayNotification;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.view.SeekBarHaptics;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.ReadingScheme;
import com.tormelin.bookread.setting.SchemeManager;
import com.tormelin.bookread.text.note.NotePopupWindow;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.storage.DownloadResult;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.reader.glideimageload.GlideLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;

/* 文本阅读页面 */
public class TextViewerActivity extends ViewerActivity {

    public static final int REQUEST_CODE_CHAPTER_LIST = 112;
    public static final int MAX_FONT_LEVEL = 9;
    public static final int MSG_LOAD_DONE = 100006;
    public static final int REQUEST_CODE_FILE = 100007;
    public static final int REQUEST_CODE_CHAPTER = 100009;
    public static final int MSG_NOTE_ACTION = 100010;
    public static final int MSG_SHOW_TIP = 100011;
    public static final int MSG_PAGE_REFRESH = 100012;
    public static final int MSG_UPDATE_PROGRESS = 100014;
    public static final int MSG_HIDE_PANEL = 100015;
    public static final int MSG_REFRESH_PAGE = 100017;
    public static final int MODE_NORMAL = 1;
    public static final int LISTEN_STATE_PAUSED = 2;
    public static final int REQUEST_CODE_SETTINGS = 11;
    public static final int REQUEST_CODE_READ_SETTING = 111;
    public boolean autoScrolling;
    DrawerHelper chapterLoader;
    BookChapterController chapterController;
    public NotificationReceiver bookSource;
    public static final int MODE_HORIZONTAL = 3;
    public static final int MODE_NOTE = 6;
    public static final int CODE_SCROLL_PAGE = -5;
    public static final int SPECIAL_STATE_CODE = -6;
    public static final int MSG_END_JUMP = -8;
    public static final int MSG_REFRESH_STATE = 12;
    public static final int CODE_EXIT = -12;

    protected int cleanupMode;
    public static final int MODE_ARCHIVE = 2;
    private static final int DEFAULT_MODE = 1;
    private TextDraw textDraw = null;
    private volatile boolean autoScroll2 = false;
    private boolean listening = false;
    private boolean listenScreenOn = false;
    private ListenController ttsPlayer = null;
    private ReadMenuView actionPanel;
    private boolean autoPlaying = false;
    /**
     * 翻页模式选项
     */
    public TextView[] pageViews = new TextView[4];
    /**
     * 分割线
     */
    private View[] dividerViews = new View[3];
    private boolean firstRun = true;
    /**
     * 设置Panel
     */
    private View bottomBar2;
    /**
     * 阅读状态栏
     */
    private StatePanelView statePanel;
    private TextView fontMinView, fontAddView,
            mFontSizeText;
    /**
     * 亮度
     */
    private ImageView lightnessMinView,
            lightnessMaxView;
    private SeekBar brightnessBar;
    private Button fontButton, lightingButton, moreSettingButton;
    private HorizontalScrollView coverEditScroll;
    private String bookPath = null;
    private String bookName = null;
    private int listenFlag;
    private BrightnessRegulator brightnessHelper;
    private SmartSplitChapterService mRemoteService;
    private NotePopupWindow notePopup;
    ReadSettings settings;

    private class FlagHolder {
        public boolean flag;

        private FlagHolder(boolean initial) {
            this.flag = initial;
        }
    }

    ServiceConnection mServiceConnection;
    AutoPlayListener bookStateTracker;
    private int lastDisplayCount;
    private int mCountdown;
    private boolean mIsCountingDown;
    private boolean fullScreen;
    private int brightnessLevel;
    Handler uiHandler;
    private GridView gridView;
    private int schemeCount;
    private File[] schemeFiles;
    private ReadingScheme[] allSchemes;
    private ReadingScheme[] leftSchemes;
    private ReadingScheme[] daySchemes;
    private Drawable[] allSchemeIcons;
    private Drawable[] leftSchemeIcons;
    private Drawable[] dayDrawables;
    private SchemeAdapter mPageAdapter;
    private boolean isDayMode;

    private ReadingScheme[] mLineSpacingItems;
    private ReadingScheme[] mTurnModeItems;
    private boolean mFontChanged;

    private View.OnClickListener decreaseFontListener;
    private View.OnClickListener lightnessListener;
    private View.OnClickListener backClickListener2;
    private View.OnClickListener mSettingsClickListener;
    // 亮度滑动条
    private SeekBar.OnSeekBarChangeListener lightSeekListener;
    private View.OnClickListener mTabClickListener;

    public class TextFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            if (TextViewerActivity.this.matchesFormat(pathname.getName(),
                    R.array.fileEndingText))
                return true;
            else
                return false;
        }
    }

    public void showPlaybackNotification() {
        try {
            String chapterName = getString(R.string.tts_tip);
            String bookName = "";
            if (hasPendingPath()) {
                ChapterBuyViewModel chapterViewModel = getViewModel(ChapterBuyViewModel.class);
                BookBasicInfo bookInfo = (BookBasicInfo) chapterViewModel.getBookBasicInfo().getValue();
                if (bookInfo != null) {
                    bookName = bookInfo.bookName;
                }
            }
            if (textDraw != null) {
                chapterName = textDraw.getChapterTitle();
            }
            // Falls back from the draw title to the status panel name, and from the book info name
            // to the app name, so the notification never shows an empty title.
            if (TextUtils.isEmpty(chapterName)) {
                if (statePanel != null) {
                    chapterName = statePanel.getChapterName();
                }
            }
            if (TextUtils.isEmpty(bookName)) {
                bookName = getString(R.string.app_name);
            }

            // This action string must match the one registered in registerButtonReceiver, or
            // notification button taps will not reach NotificationReceiver.
            Intent intent = new Intent("com.tormelin.notifications.intent.action.ButtonClick");
            intent.putExtra("ButtonId", 2);
            // The same Intent is reused for both PendingIntents; the distinct request codes 2 and
            // 3 keep them as separate PendingIntents, so each keeps its own ButtonId extra instead
            // of FLAG_UPDATE_CURRENT overwriting the first with 3.
            PendingIntent priPending = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            intent.putExtra("ButtonId", 3);
            PendingIntent pendingIn = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent contentIntent = new Intent(this, Class.forName("com.tormelin.bookread.text.TextViewerActivity"));
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent.setAction("listen_book");
            final PendingIntent pendingContent = PendingIntent.getActivity(this, 1, contentIntent, 2);
            // Listen states 1 and 4 are both treated as playing; any other state shows the paused
            // button.
            boolean isPlaying = getListenState() == 1
                    || getListenState() == 4;

            // Notification id 1111 is the same id cancelPlaybackNotification cancels; change both
            // together.
            final PlayNotification playNotification = new PlayNotification(this, pendingIn,
                    priPending, pendingContent, 1111);
            playNotification.setBookName(bookName);
            playNotification.setChapterName(chapterName);
            playNotification.setPlaying(isPlaying);

            // The notification is shown only inside the Glide callbacks, so when no BookBasicInfo
            // is available nothing is posted at all.
            ChapterBuyViewModel chapterViewModel = getViewModel(ChapterBuyViewModel.class);
            BookBasicInfo bookInfo = (BookBasicInfo) chapterViewModel.getBookBasicInfo().getValue();
            if (bookInfo != null) {
                GlideLoader glideLoader = new GlideLoader();
                glideLoader.getBitmap(this, bookInfo.imgUrl, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        playNotification.showWithCover(pendingContent, bitmap);
                    }

                    @Override
                    public void onStart() {
                        // onStart shows the notification without a cover first, so it appears even
                        // if the cover bitmap never arrives; onBitmapReady then replaces it with
                        // the cover version.
                        playNotification.show(pendingContent);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void resetReadingState() {
        autoScroll2 = false;
        autoScrolling = false;
        if (textDraw != null) {
            textDraw.setRollingShow(false);
        }
    }

    public void registerButtonReceiver() {
        bookSource = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tormelin.notifications.intent.action.ButtonClick");
        registerReceiver(bookSource, intentFilter);
    }

    /**
     * 取消通知
     */
    private void cancelPlaybackNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1111);
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        showJumpPanel(1);
    }

    private void stopSmartSplit() {
        if (listening) {
            try {
                if (Build.VERSION.SDK_INT < 26) {
                    Intent splitIntent = new Intent(getApplicationContext(),
                            SmartSplitChapter.class);
                    getApplicationContext().stopService(splitIntent);
                }
            } catch (Exception e) {
                Logger.debug(e);
            }
            clearListeningFlag();
        }
    }

    private void clearListeningFlag() {
        boolean state = listening;
    }

    private void unbindPlaybackService() {
        if (mRemoteService != null) {
            try {
                unbindService(mServiceConnection);
                mRemoteService.stop();
            } catch (Exception e) {
                Logger.debug(e);
            }
        }
    }

    private void startAutoPlay(boolean isStartPlay) {
        // 有其他声音在播放或处于通话中时，稍等片刻再开始
        if ((((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive() || UiUtils.isInCall())
                && getListenState() != 1 && getListenState() != 2
                && getIntent().getIntExtra("key_auto_playbook", 0) == 0) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                Logger.error(e);
                autoPlaying = false;
            }
        }

        // Listening requires portrait: if the device is not in portrait yet, the method keeps the
        // screen on and returns early, expecting to be called again after rotation; if it is
        // already portrait, the orientation setting is reset to 0 and playback continues.
        if (settings.getOrientationMode() != 0) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                listenScreenOn = true;
                cleanupMode = 0;
                acquirePower();
                autoPlaying = false;
                return;
            } else {
                settings.setOrientationMode(0);
                cleanupMode = 0;
                acquirePower();
            }
        }

        // An empty page cannot be read aloud, so the tracker is told to wait and playback starts
        // later when the page is filled.
        if (textDraw != null && textDraw.isPageEmpty2()) {
            bookStateTracker.setWaiting(true);
            return;
        }
        // In scroll mode 0 the view is moved to the first line offset so reading begins at the top
        // of visible text.
        if (settings.getScrollMode() == 0 && textDraw != null && !textDraw.canScroll()) {
            textDraw.handleScroll((float) (int) textDraw.getFirstLineOffset());
        }
        if (ttsPlayer == null) {
            // prepareAudioFile must run before the controller is built or rebound because it sets
            // bookPath, bookName and listenFlag that are passed in.
            prepareAudioFile();
            ttsPlayer = new ListenController(this, textDraw,
                    bookStateTracker, bookPath, bookName, listenFlag);
            ttsPlayer.showListenPanel();
            ttsPlayer.startPlayback(false);
            if (actionPanel != null) {
                actionPanel.applyListenTheme(ReadSettings.getInstance().isDayMode());
            }
        } else {
            // 复用ttsPlayer时需要设置当前的textDraw
            ttsPlayer.bindTextDraw(textDraw);
            prepareAudioFile();
            ttsPlayer.setBookSource(bookPath, bookName, listenFlag);
        }
        autoPlaying = false;
        // If playback cannot start, the controller is torn down and cleared so the next call
        // builds a new one.
        if (!ttsPlayer.startPlay(isStartPlay, false)) {
            ttsPlayer.quitListenMode();
            ttsPlayer = null;
        }
    }

    /**
     * 根据书籍路径得出对应的mp3路径，过小的mp3文件会被删除
     */
    private void prepareAudioFile() {
        if (!hasPendingPath()) {
            bookName = null;
            bookPath = null;
            listenFlag = 0;
        } else {
            // bookName is reused here to hold the mp3 path derived from the book file, e.g.
            // /a/b.txt becomes /a/b.mp3.
            bookName = filePath.replace(".txt", ".mp3");
            File wavFile = new File(bookName);
            // Files under 200 KB (204800 bytes) are deleted.
            if (wavFile.exists() && wavFile.length() < 1024 * 200) {
                wavFile.delete();
            }
        }
    }

    public boolean hasBookPath() {
        return !TextUtils.isEmpty(pendingPath);
    }

    private boolean dismissNoteDialog() {
        if (notePopup != null && notePopup.isShowing()) {
            notePopup.dismiss();
            // Note mode is cleared and neighbour pages redrawn so highlights left from the popup
            // disappear.
            textDraw.setNoting(false);
            textDraw.resetNoteState();
            textDraw.refreshNeighborPages();
            textDraw.setPopWndShowing(false);
            System.gc();
            return true;
        }
        return false;
    }

    public String getChapterTitle() {
        return textDraw.getChapterTitle();
    }

    @Override
    protected void onBookReady() {
        super.onBookReady();
        // -1 means no scheme index is selected when the book becomes ready.
        setSchemeIndex(-1);
    }

    private void shareBook() throws Throwable {
        shareBookInternal(false);
    }

    private void shareBookInternal(boolean openBookFlag) throws Throwable {
        Chooser chooser = new Chooser();
        chooser.activity = this;
        chooser.path = pendingPath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10003, chooser);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public void setPageCount(int pageCount) {
        this.mCountdown = pageCount;
    }

    public int getPageCount() {
        return this.mCountdown;
    }

    public void setDisplayCount(int displayCount) {
        this.lastDisplayCount = displayCount;
    }

    public int getDisplayCount() {
        return this.lastDisplayCount;
    }

    public void setNightMode(boolean nightMode) {
        this.mIsCountingDown = nightMode;
    }

    public boolean isNightMode() {
        return this.mIsCountingDown;
    }

    public void setBrightnessLevel(int level) {
        this.brightnessLevel = level;
    }

    public int getBrightnessLevel() {
        return this.brightnessLevel;
    }

    public void setPageCountDelayed(int pageCount) {
        this.mCountdown = pageCount;
        // Message 0 is posted after 1000 ms; the value is stored first so the handler reads the
        // new count.
        this.uiHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void sendDelayedUpdate() {
        this.uiHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void sendUpdateMessage() {
        if (this.uiHandler != null)
            this.uiHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onOffsetChanged(long offset) {
        if (this.textDraw != null)
            try {
                // Reopens the chapter at the new byte offset with both extra arguments zero, then
                // redraws; read errors are only logged and the page stays as it was.
                this.textDraw.openChapter(offset, 0, 0);
                refreshTextView();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onBeforeOpenNext() {
        unbindPlaybackService();
    }

    public boolean isEpubOrArchive() {
        return (hasExtension(".epub") || hasExtension(".chm")
                || hasExtension(".rar") || hasExtension(".zip"));
    }

    public boolean hasBookFile() {
        return !StringUtil.isEmpty(pendingPath);
    }

    /**
     * 读取存储目录中的配色方案
     */
    private ReadingScheme[] loadStoredSchemes() {
        // The primary storage path is preferred; if neither resolves, null is returned and callers
        // treat it as no stored schemes.
        DownloadResult location = StoragePaths.resolve("/SettingScheme/", 0L);
        String dirPath;
        if (location.isPrimaryAvailable()) {
            dirPath = location.getPrimaryPath();
        } else {
            dirPath = location.getSecondaryPath();
        }
        if (dirPath == null) {
            return null;
        }
        this.schemeFiles = new File(dirPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Custom color labels are excluded so only stored scheme files are loaded.
                if (dir.isFile()) {
                    return false;
                }
                return !UiUtils.isCustomColorLabel(name);
            }
        });
        File[] files = this.schemeFiles;
        int index = 0;
        int count;
        // listFiles returns null when the directory is missing or unreadable; this yields an empty
        // array instead.
        if (files == null) {
            count = 0;
        } else {
            count = this.schemeFiles.length;
        }
        ReadingScheme[] schemes = new ReadingScheme[count];
        for (; index < count; index++) {
            schemes[index] = SchemeManager.loadSchemeFromFile(this.schemeFiles[index]);
        }
        return schemes;
    }

    /**
     * 重新整理配色方案列表及其图标
     */
    private void refreshSchemes() {
        if (this.mLineSpacingItems == null) {
            this.mLineSpacingItems = loadStoredSchemes();
        }
        int index = 0;
        schemeCount = 0;
        if (this.mLineSpacingItems != null) {
            schemeCount += this.mLineSpacingItems.length;
        }
        // When storage holds no schemes, loadSchemeList marks schemes initialized and the
        // directory is read again once.
        if (schemeCount == 0) {
            loadSchemeList();
            this.mLineSpacingItems = loadStoredSchemes();
            if (this.mLineSpacingItems != null) {
                schemeCount += this.mLineSpacingItems.length;
            }
        }
        boolean iconsLoaded;
        // Icons are built only on the first call; later calls reuse allSchemeIcons, as does
        // allSchemes below.
        if (allSchemeIcons != null) {
            iconsLoaded = true;
        } else {
            if (schemeCount > 0) {
                allSchemeIcons = new Drawable[schemeCount];
                leftSchemeIcons = new Drawable[schemeCount - 1];
                dayDrawables = new Drawable[schemeCount - 1];
            }
            iconsLoaded = false;
        }
        if (this.mLineSpacingItems != null) {
            for (int i = 0; i < schemeCount; i++) {
                if (!iconsLoaded) {
                    try {
                        // Only type 1 schemes get an icon; other slots stay null.
                        if (this.mLineSpacingItems[i].getType() == 1) {
                            allSchemeIcons[i] = loadSchemeIcon(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (allSchemes == null) {
            allSchemes = new ReadingScheme[schemeCount];
            if (this.mLineSpacingItems != null) {
                for (int i = 0; i < schemeCount; i++) {
                    allSchemes[i] = this.mLineSpacingItems[i];
                }
            }
        }
        mPageAdapter = null;
        mPageAdapter = new SchemeAdapter();
        // With distinct day and night schemes, each list is all schemes minus one: the left list
        // drops the night scheme, the day list drops the day scheme. E.g. 6 schemes give two lists
        // of 5.
        if (!ReadSettings.getInstance().getDaySchemeName().equals(ReadSettings.getInstance().getNightSchemeName())) {
            // Raising schemeCount to 1 keeps the schemeCount - 1 array sizes non-negative when
            // nothing was loaded.
            if (schemeCount < 1) {
                schemeCount = 1;
            }
            leftSchemes = null;
            leftSchemeIcons = null;
            leftSchemes = new ReadingScheme[schemeCount - 1];
            leftSchemeIcons = new Drawable[schemeCount - 1];
            boolean nightIsCustom = UiUtils.isCustomColorLabel(ReadSettings.getInstance().getNightSchemeName());
            int leftIndex = 0;
            for (int i = 0; i < schemeCount && leftIndex < schemeCount - 1; i++) {
                if (i < allSchemes.length) {
                    try {
                        if (!nightIsCustom && !allSchemes[i].getName().equals(ReadSettings.getInstance().getNightSchemeName())
                                || nightIsCustom && i != 5) {
                            leftSchemes[leftIndex] = allSchemes[i];
                            leftSchemeIcons[leftIndex] = allSchemeIcons[i];
                            leftIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only the left list is swapped; the day list keeps its original order.
            swapFirstAndLastScheme();
            daySchemes = null;
            dayDrawables = null;
            daySchemes = new ReadingScheme[schemeCount - 1];
            dayDrawables = new Drawable[schemeCount - 1];
            boolean dayIsCustom = UiUtils.isCustomColorLabel(ReadSettings.getInstance().getDaySchemeName());
            int dayIndex = 0;
            // index starts at 0 from the top of the method and is not used before this loop.
            for (; index < schemeCount && dayIndex < schemeCount - 1; index++) {
                if (index < allSchemes.length) {
                    try {
                        if (!dayIsCustom && !allSchemes[index].getName().equals(ReadSettings.getInstance().getDaySchemeName())
                                || dayIsCustom && index != 5) {
                            daySchemes[dayIndex] = allSchemes[index];
                            dayDrawables[dayIndex] = allSchemeIcons[index];
                            dayIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // When day and night names match, only one scheme is expected; with zero, both lists
            // stay as they were.
            assert schemeCount == 0 || schemeCount == 1;
            if (schemeCount == 1) {
                leftSchemes = new ReadingScheme[schemeCount];
                leftSchemes[0] = allSchemes[0];
                daySchemes = new ReadingScheme[schemeCount];
                daySchemes[0] = allSchemes[0];
            }
        }
    }

    private void swapFirstAndLastScheme() {
        if (leftSchemes != null && leftSchemes.length > 1) {
            ReadingScheme first = leftSchemes[0];
            leftSchemes[0] = leftSchemes[leftSchemes.length - 1];
            leftSchemes[leftSchemes.length - 1] = first;
        }
        if (leftSchemeIcons != null && leftSchemeIcons.length > 1) {
            Drawable firstIcon = leftSchemeIcons[0];
            leftSchemeIcons[0] = leftSchemeIcons[leftSchemeIcons.length - 1];
            leftSchemeIcons[leftSchemeIcons.length - 1] = firstIcon;
        }
    }

    private Drawable loadSchemeIcon(int position) {
        String backgroundPath = mLineSpacingItems[position].getBackgroundImage();
        if (!TextUtils.isEmpty(backgroundPath)) {
            // The icon is a thumbnail beside the background image: bg.jpg becomes bgs1.jpg.
            // replaceAll treats ".jpg" as a regex, so the dot matches any character.
            return BitmapUtils.loadImageDrawable(backgroundPath.replaceAll(".jpg", "") + "s1.jpg");
        }
        return null;
    }

    private boolean isLastScheme(int position) {
        // With one scheme, position 1 counts as last; otherwise the last index schemeCount - 1
        // does.
        return ((schemeCount == 1 && position == schemeCount)
                || (schemeCount > 1 && position == schemeCount - 1));
    }

    /**
     * 应用指定位置的配色方案，最后一项使用当前主题的配色
     */
    private void applySchemeAt(boolean isKeepGridView, int position) {
        if (isLastScheme(position)) {
            ReadingScheme lastSchemeSetting = SchemeManager
                    .loadSchemeByName(UiUtils.currentThemeLabel());

            if (lastSchemeSetting != null) {
                // The last grid item uses the current theme label; if no stored scheme has that
                // name, one is written from the built-in day or night colors.
                ReadingScheme.applyScheme(lastSchemeSetting);
            } else {
                String schemeName = UiUtils.currentThemeLabel();
                int[] colors;
                PointF[] shadows;
                float[] textSizes;

                if (!ReadSettings.getInstance().isNightTheme()) {
                    colors = ReadSettings.getDayColors();
                    shadows = ReadSettings.getDayShadows();
                    textSizes = ReadSettings.getDayTextSizes();
                } else {
                    colors = ReadSettings.getNightColors();
                    shadows = ReadSettings.getNightShadows();
                    textSizes = ReadSettings.getNightTextSizes();
                }

                ReadingScheme.writeToConfig(schemeName, colors[0],
                        ReadingScheme.getCustomType(),
                        null, colors[1], shadows, textSizes, null);
            }
        } else {
            applySchemeFromList(position);
        }

        // Pages and cache are dropped so text is redrawn with the new colors; onResume is called
        // directly to re-apply settings.
        if (!isKeepGridView) {
            if (textDraw != null) {
                textDraw.recycleAllPages();
            }
            PageCache.clear();
            mFontChanged = true;
            onResume();
            reloadSchemeGrid();
        }
        gridView.setSelection(position);
    }

    private void loadSchemeList() {
        try {
            if (mTurnModeItems == null) {
                mTurnModeItems = SchemeManager.loadAllSchemes();
            }
            ReadSettings.getInstance().setSchemeInitialized(true);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void applySchemeFromList(int position) {
        ReadingScheme schemes[] = null;

        // The day flag selects leftSchemes; positions outside the chosen list are ignored.
        if (isDayMode) {
            schemes = leftSchemes;
        } else {
            schemes = daySchemes;
        }
        if (schemes != null && schemes.length > 0 && position < schemes.length && position >= 0) {
            ReadingScheme.applyScheme(schemes[position]);
        }
    }

    private void reloadSchemeGrid() {
        refreshSchemes();
        mPageAdapter.notifyDataSetChanged();
        gridView.setAdapter(mPageAdapter);
    }

    private void setupSchemeGrid() {
        if (settings.isDayMode()) {
            isDayMode = true;
        } else {
            isDayMode = false;
        }
        int itemWidth, gridWidth;
        refreshSchemes();

        int count = mPageAdapter.getCount();
        int cellWidth = 64;
        int cellSpacing = 60; // 列宽
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Grid width is count cells of 64 dp so all schemes fit on one scrollable row; column
            // width is 60 dp, falling back to raw 60 px and zero width if metrics fail.
            itemWidth = (int) ((count) * cellWidth
                    * dm.density);
            gridWidth = (int) (cellSpacing * dm.density);
        } catch (Exception e) {
            e.printStackTrace();
            itemWidth = 0;
            gridWidth = cellSpacing;
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(param);
        gridView.setColumnWidth(gridWidth); /** set gridview column width */
        gridView.setHorizontalSpacing(5);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setAdapter(mPageAdapter);
        // One column per scheme keeps the grid a single horizontal row inside the scroll view.
        gridView.setNumColumns(count);
        // A custom active scheme selects the last cell, the slot applySchemeAt treats as the
        // current theme.
        if (UiUtils.isCustomColorLabel(ReadSettings.getInstance().getSchemeName())) {
            gridView.setSelection(mPageAdapter.getCount() - 1);
        }
        initDragMenu();
    }

    /**
     * settings bar
     */
    private void initViews2() {
        bottomBar2 = (View) findViewById(R.id.settingPanel);
        gridView = (GridView) findViewById(R.id.scheme);
        coverEditScroll = (HorizontalScrollView) findViewById(R.id.container_view_edit_cover);
        setupSchemeGrid();
        moreSettingButton = (Button) findViewById(R.id.more_setting);
        moreSettingButton.setOnClickListener(mSettingsClickListener);
        findViewById(R.id.ll_more_setting).setOnClickListener(mSettingsClickListener);

        lightnessMinView = (ImageView) findViewById(R.id.lightness_num_min);
        lightnessMaxView = (ImageView) findViewById(R.id.lightness_num_max);
        fontMinView = (TextView) findViewById(R.id.font_num_min);
        fontAddView = (TextView) findViewById(R.id.font_num_max);

        mFontSizeText = (TextView) bottomBar2.findViewById(R.id.progress);
        mFontSizeText.setText("" + ReadSettings.getInstance().getFontSize());

        pageViews[0] = (TextView) findViewById(R.id.turn_page_sim_tv);
        pageViews[1] = (TextView) findViewById(R.id.turn_page_sli_tv);
        pageViews[2] = (TextView) findViewById(R.id.turn_page_ud_tv);
        pageViews[3] = (TextView) findViewById(R.id.turn_page_no_tv);
        dividerViews[0] = findViewById(R.id.line1);
        dividerViews[1] = findViewById(R.id.line2);
        dividerViews[2] = findViewById(R.id.line3);
        pageViews[0].setOnClickListener(mTabClickListener);
        pageViews[1].setOnClickListener(mTabClickListener);
        pageViews[2].setOnClickListener(mTabClickListener);
        pageViews[3].setOnClickListener(mTabClickListener);
        // getTurnPageMode must stay within 0 to 3 to index pageViews; the click runs the tab
        // listener to mark the saved mode.
        pageViews[ReadSettings.getInstance().getTurnPageMode()].performClick();

        lightnessMinView.setOnClickListener(lightnessListener);
        lightnessMaxView.setOnClickListener(lightnessListener);
        fontMinView.setOnClickListener(decreaseFontListener);
        fontAddView.setOnClickListener(decreaseFontListener);

        fontButton = (Button) findViewById(R.id.btn_font);
        fontButton.setOnClickListener(mSettingsClickListener);
        lightingButton = (Button) findViewById(R.id.btn_lighting);
        lightingButton.setOnClickListener(mSettingsClickListener);

        brightnessBar = (SeekBar) findViewById(R.id.light_seekBar);
        brightnessBar.setOnSeekBarChangeListener(lightSeekListener);
        SeekBarHaptics.attach(brightnessBar, lightSeekListener);

        // The seek bar keeps its layout default until a brightness helper exists.
        if (brightnessHelper != null) {
            brightnessBar.setProgress(brightnessHelper.getBrightness());
        }
        updateSettingButton(ReadSettings.getInstance().isSettingButtonChecked());

        createTopMenu();
        applyTheme();
    }

    public void clickBackButton() {
        backClickListener2.onClick(findViewById(R.id.btn_left));
        chapterLoader.refreshScrim();
        chapterController.loadSavedChapter();
    }

    public void refreshBrightness() {
        updateSettingButton(ReadSettings.getInstance().isSettingButtonChecked());
    }

}
