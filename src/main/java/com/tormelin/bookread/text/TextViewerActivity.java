package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.bookread.HeadsetReceiver;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.KeyboardWatcher;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.common.StatusBarTrusteer;
import com.tormelin.bookread.common.TopMenu;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.listen.AutoPlayListener;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.note.ParagraphMarkPopup;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.ReadingScheme;
import com.tormelin.bookread.text.note.NotePopupWindow;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.MessageState;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelBuilder;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.jaygoo.widget.RangeSeekBar;
import java.io.File;
import java.util.HashSet;
import java.util.Timer;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.media.MediaButtonListener;
import com.tormelin.bookread.setting.BackgroundChooseActivity;
import com.tormelin.bookread.setting.read.SettingActionTask;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.reader.ReadPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import androidx.lifecycle.Observer;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.common.ViewHelper;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.note.NoteCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.FileFetchTask;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.stat.StatCodes;
import com.tormelin.commonlib.stat.StatReporter;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.content.chapter.ContentViewModel;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import android.content.pm.ActivityInfo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.note.NoteRequests;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ScorePage;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.gyf.immersionbar.ImmersionBar;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.text.textpanel.TextPanelStyles;
import com.tormelin.commonlib.net.executor.NetExecutors;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import com.tormelin.bookread.text.menu.BottomMenuHelper;
import com.tormelin.content.ContentReadActivity;
import com.jaygoo.widget.OnRangeChangedListener;
import android.content.res.Configuration;
import android.graphics.Rect;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.EyestrainTimer;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.cache.BitmapPool;
import com.tormelin.bookread.common.SystemBarUtils;
import com.tormelin.bookread.common.ServiceManager;
import com.tormelin.bookread.text.localviewcache.SerDisplayInfoHelper;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.monitor.MonitorManager;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.tts.TtsManager;
import android.util.Log;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import com.tormelin.bookread.common.view.CommonDialog;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.listen.PlaySettings;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.tormelin.bookread.common.ScreenSize;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.bookread.note.db.repository.NoteRepository;
import com.tormelin.bookread.text.readfile.ChapterInfoProvider;
import com.tormelin.commonlib.db.cache.Callback;
import java.util.List;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import com.tormelin.apilib.image.BitmapCallback;
import com.tormelin.bookread.listen.PlayNotification;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.view.SeekBarHaptics;
import com.tormelin.bookread.setting.SchemeManager;
import com.tormelin.commonlib.storage.DownloadResult;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.glideimageload.GlideLoader;
import java.io.FilenameFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.bookread.common.ThemeHelper;
import com.tormelin.bookread.common.ThemeResources;
import com.tormelin.bookread.common.ReaderThemeDrawableNames;
import com.tormelin.bookread.text.menu.MenuItemData;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.net.NetworkUtils;
import com.tormelin.content.response.Response_80009;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.BaseAdapter;
import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.read.Response_8100;
import com.tormelin.bookread.text.note.TranslateErrorReportDialog;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

/**
 * TXT阅读界面
 */
public class TextViewerActivity extends ViewerActivity {
    private View settingPanel;
    private long lastClickTime = 0L; 								/* 删除广告列表 */
    /**
     * Starts at -1, below any valid zero-based position, so a check against 0 or above tells
     * whether anything has been selected yet.
     */
    private int selectedIndex = -1;
    private LinearLayout.LayoutParams layoutParams = null;
    private String chapterId = null;
    /**
     * Final like screenWidth; both keep the values they are given at construction.
     */
    private int screenHeight;
    protected boolean landscape;

    public static final int MSG_RELOAD_CHAPTER = 112;
    public static final int INVALID_POSITION = -1;
    public static final int MOVE_FORWARD_SMALL = 2;
    public static final int INVALID_INDEX = -2;
    public static final int MODE_HORIZONTAL = 3;
    public static final int MODE_DEFAULT = 4;
    public static final int MODE_NOTE = 6;
    public static final int MSG_END_JUMP = -8;
    public static final int MSG_REFRESH_STATE = 12;
    public static final int MSG_NOTE_ACTION = 100010;
    public static final int MSG_PAGE_REFRESH = 100012;
    public static final int MSG_OPEN_MENU = 1;
    public static final String BUTTON_CLICK_ACTION = "com.tormelin.notifications.intent.action.ButtonClick";
    public static final String BUTTON_ID_EXTRA = "ButtonId";
    public static final int MSG_ROLL_STOP = 3;
    public static final int MSG_TOGGLE_PAGE = 2;
    public static final int ACTION_MENU_ITEM = 5;
    public static final int MSG_SHOW_TOOLBAR = 10;
    public static final int MODE_ARCHIVE = 2;
    public static final String URL_FORMAT_READ_ACTION = "ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)";
    public static final String LISTEN_BOOK_KEY = "listen_book";
    private static final int MSG_CHECK_STATE = 100001;
    public static final int ACTION_JUMP_TOP = 5;
    public static final int ACTION_JUMP_BOTTOM = 1;
    public static final int ACTION_JUMP_END = 11;
    public static boolean autoFlipEnabled = true;
    public static Bundle autoScrollBundle = null;
    public long lastPageTurnTime;
    protected int cleanupMode;
    public PhoneStateReceiver connectivityReceiver;
    public boolean autoScrolling;
    public int autoPlayMode;
    private BrightnessRegulator brightnessHelper;
    private ScrollSpeedPanel autoScrollController;
    private StatePanelView statePanel;
    private SmartSplitChapterService mRemoteService;
    private NotePopupWindow notePopup;
    private PopupWindow mMenuPopup;
    private int savedTurnMode;
    private ReaderViewModelFactory viewModelFactory;
    private StateBannerView stateBanner;
    private boolean mNeedChapterRefresh;
    private SeekBar brightnessBar;
    private TopMenu bookLoaderHelper;
    private BookSource currentReader = null;
    private TextDraw textDraw = null;
    private volatile boolean autoScroll2 = false;
    private RangeSeekBar progressSeekBar = null;
    private EditText dialogInput = null;
    private TextView percentText = null;
    private TextView chapterText = null;
    private View mMainMenu = null;
    private View jumpPanel = null;
    private View listenPanel = null;
    private EditText searchInput = null;
    private boolean initialLoad = true;
    private boolean searching = false;
    private String searchKeyword = null;
    private CharsetUtils chapterDataHolder = null;
    private int mSearchIndex = 0;
    private boolean mSearchActive = false;
    private boolean mSearchJump = false;
    private long mSearchOffset = 0L;
    private int mSearchStartIndex = 0;
    private boolean mPageRefreshing = false;
    private boolean pendingListenStart = false;
    private ListenController ttsPlayer = null;
    private Boolean initFinished = false;
    private MessageState mPendingMessageHolder = null;
    private int mPopWidth = -1;
    private int mPopHeight = -1;
    private boolean autoPlaying = false;
    public boolean autoScroll = false;
    public TextView[] pageViews = new TextView[4];
    private boolean firstRun = true;
    private boolean pageButtonClicked = false;
    private boolean chapterReady = true;
    private final int mLeftMargin;
    private final int mRightMargin;
    protected boolean isFlipping;
    private int mPrevIndex;
    private int mInitIndex;
    ReadSettings settings;
    BuyChapterTipPopupWindow buyChapterPopup;
    private Runnable chapterCheckTask;
    private BatteryMonitor.BatteryChangeListener mBatteryListener;
    ServiceConnection mServiceConnection;
    SmartSplitChapterClient contentHelper;
    private View.OnClickListener mPageButtonListener;
    private View.OnClickListener mRevokeClickListener;
    private Handler revokeHandler;
    private DialogInterface.OnClickListener mPercentDialogListener;
    Handler mHandler;
    View.OnClickListener mTrackClickListener;
    private View.OnClickListener mOptionToggleListener;
    private View.OnClickListener mRefreshClickListener;
    private View.OnClickListener mTopMenuClickListener;
    private View.OnClickListener mNoopClickListener;
    int mMaxSwipeDistance;
    int mSwipeSpeed;
    private SeekBar.OnSeekBarChangeListener mPercentSeekListener;
    private Handler historyHandler;
    private TextWatcher percentWatcher;
    private View.OnClickListener mSearchClickListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener mJumpClickListener;
    private View.OnClickListener mMenuActionListener;
    public Handler uiHandler;
    private Handler percentHandler;
    private Handler offsetSaveHandler;
    private Handler autoScrollStartHandler;
    private Handler listenStartHandler;
    private Handler initFinishHandler;
    private Handler rollingTouchHandler;
    private View.OnTouchListener rollingTouchListener;
    private Handler actionHandler;
    private BrightnessRegulator.BrightnessListener brightnessListener;
    private StatusBarTrusteer.ViewVisibilityListener mPageSwitchListener;
    private ScrollSpeedPanel.PanelListener mRollingListener;
    AutoPlayListener bookStateTracker;
    private View.OnClickListener mShareClickListener;
    private View.OnClickListener mDetailClickListener;
    private int countdownTarget;
    private boolean countdownRunning;
    private boolean timerEnabled;
    private int timerMode;
    Handler countdownHandler;
    private GridView schemeGrid;
    private int schemeIndex;
    private File[] backgroundFiles;
    private ReadingScheme[] schemeList;
    private ReadingScheme[] daySchemeList;
    private ReadingScheme[] nightSchemeList;
    private Drawable[] schemeDrawables;
    private Drawable[] daySchemeDrawables;
    private Drawable[] nightSchemeDrawables;
    private SchemeAdapter schemeAdapter;
    private boolean dayModeSelected;
    private ReadingScheme[] defaultSchemeList;
    private ReadingScheme[] extraSchemeList;
    private boolean fontChanged;
    private boolean themeChanged;
    private View.OnClickListener schemeClickListener;
    private View.OnLongClickListener schemeLongClickListener;
    private AdapterView.OnItemLongClickListener schemeItemLongClickListener;
    private AdapterView.OnItemClickListener schemeItemClickListener;
    private View.OnClickListener fontSizeClickListener;
    private View.OnClickListener lightnessListener;
    private View.OnClickListener dayNightClickListener;
    private View.OnClickListener mSettingsClickListener;
    private View.OnClickListener listenClickListener;
    private View.OnClickListener mSettingPanelClickListener;

    /**
     * Mutable boolean box, so an anonymous class can change a flag that it captures.
     */
    private class FlagHolder
    {

        public boolean flag;

        private FlagHolder(boolean state)
        {
            this.flag = state;
        }
    }

    /**
     * Accepts files whose name matches one of the text file endings listed in
     * R.array.fileEndingText.
     */
    public class TextFileFilter implements FileFilter
    {

        @Override
        public boolean accept(File file)
        {
            // Text files are recognised by their file ending
            if (TextViewerActivity.this.matchesFormat(file.getName(), R.array.fileEndingText))
            {
                return true;
            }
            return false;
        }
    }

    public TextViewerActivity()
    {
        // Fixed margins of 5 and 4, set once per instance.
        mLeftMargin = 5;
        mRightMargin = 4;
        isFlipping = false;
        // -1 means no previous index has been recorded yet.
        mPrevIndex = -1;
        mInitIndex = 0;
        settings = ReadSettings.getInstance();
        buyChapterPopup = null;
        // Refreshes the chapter ids first, so the purchase check sees the current
        // pendingSelection.
        chapterCheckTask = new Runnable()
        {
            @Override
            public void run()
            {
                TextViewerActivity.this.updateChapterIds();
                TextViewerActivity.this.getViewModel(ChapterBuyViewModel.class, TextViewerActivity.this.viewModelFactory)
                    .hasChapter(TextViewerActivity.this.chapterIndex);
            }
        };
        // Battery and clock updates are dropped until the state banner exists. The header painter
        // only gets a battery level when the banner is present.
        mBatteryListener = new BatteryMonitor.BatteryChangeListener()
        {
            @Override
            public void onTimeChanged()
            {
                if (TextViewerActivity.this.stateBanner != null)
                {
                    TextViewerActivity.this.stateBanner.refreshTime();
                }
            }

            @Override
            public void onBatteryChanged(float level)
            {
                if (TextViewerActivity.this.stateBanner != null)
                {
                    TextViewerActivity.this.stateBanner.setBattery(level);
                    ReadHeaderPainter.getInstance().setBattery(level);
                }
            }
        };
        // Binds the chapter splitting service. On connect it registers contentHelper before
        // start(), so callbacks from the start are not lost.
        mServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                TextViewerActivity.this.mRemoteService = SmartSplitChapterService.SmartSplitChapterServiceStub.asInterface(binder);
                try
                {
                    TextViewerActivity.this.mRemoteService.register(TextViewerActivity.this.contentHelper);
                    TextViewerActivity.this.mRemoteService.start();
                }
                catch (Exception e)
                {
                    Logger.warn(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // mRemoteService may already be null if onFinished has run, so release() is
                // wrapped and any exception is logged.
                try
                {
                    TextViewerActivity.this.mRemoteService.stop();
                }
                catch (Exception e)
                {
                    Logger.warn(e);
                }
                TextViewerActivity.this.mRemoteService = null;
            }
        };
        // Callback from the splitting service. Once it finishes, the activity unbinds and drops
        // the service reference. Progress is ignored.
        contentHelper = new SmartSplitChapterClient()
        {
            @Override
            public void onChapterError(int result) throws RemoteException
            {
                // Unbinding happens before release(), and the field is cleared last. If
                // onServiceDisconnected ran first, release() here meets a null reference.
                TextViewerActivity.this.unbindService(TextViewerActivity.this.mServiceConnection);
                TextViewerActivity.this.mRemoteService.stop();
                TextViewerActivity.this.mRemoteService = null;
            }

            @Override
            public void onChapterSplit(int progress) throws RemoteException
            {
            }

            @Override
            public IBinder asBinder()
            {
                return null;
            }
        };
        // Next and previous chapter buttons. A later click counts only if matchesPair(id, 2000)
        // passes. When it does, chapterIndex goes back to lastChapterIndex before the new jump.
        mPageButtonListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                // A chapter jump hides any open percent panel.
                View percentView = TextViewerActivity.this.findViewById(R.id.ll_percent);
                if (percentView != null && percentView.getVisibility() == View.VISIBLE)
                {
                    percentView.setVisibility(View.GONE);
                }
                if (TextViewerActivity.this.pageButtonClicked)
                {
                    // Every path must still call trackViewOnClick before returning, because the
                    // method carries @SensorsDataInstrumented.
                    if (!UiUtils.matchesPair(view.getId(), 2000))
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    TextViewerActivity.this.chapterIndex = TextViewerActivity.this.lastChapterIndex;
                    TextViewerActivity.this.pageButtonClicked = false;
                }
                int id = view.getId();
                if (id == R.id.button_forware)
                {
                    TextViewerActivity.this.jumpToNextChapter(false, false, 0, false, true);
                }
                else if (id == R.id.button_backwark)
                {
                    TextViewerActivity.this.jumpToPreviousChapter(false, false, false, true);
                }
                // Set after every jump. The initFinishHandler clears it once the new chapter has
                // loaded.
                TextViewerActivity.this.pageButtonClicked = true;
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // Undo jump. It steps the position history back one entry. While the text view is loading,
        // the jump is posted to revokeHandler with a 500 ms delay instead of running now.
        mProgressPlayListener = mRevokeClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (TextViewerActivity.this.textDraw != null)
                {
                    if (TextViewerActivity.this.revokeHandler != null)
                    {
                        // Drops any pending undo jump, so repeated taps keep only the latest
                        // target.
                        TextViewerActivity.this.revokeHandler.removeMessages(100013);
                    }
                    if (TextViewerActivity.this.textDraw.isLoading())
                    {
                        // The jump back is retried by the handler once the text view is free
                        try
                        {
                            ReadPosition position = TextViewerActivity.this.textDraw.getStateList().previous();
                            if (position != null)
                            {
                                if (TextViewerActivity.this.revokeHandler != null)
                                {
                                    TextViewerActivity.this.revokeHandler.sendMessageDelayed(
                                        TextViewerActivity.this.revokeHandler.obtainMessage(100013, position),
                                        500L
                                    );
                                }
                                // Percent with two decimals. Offset 1234 of length 10000 gives
                                // 12.34. The seek bar counts in tenths of a percent, so it gets
                                // round(123.4) = 123.
                                float percent = Math.round((float) position.getOffset() / TextViewerActivity.this.currentReader.getLength() * 100.0F * 100.0F)
                                    / 100.0F;
                                TextViewerActivity.this.progressSeekBar.setProgress(Math.round(10.0F * percent));
                                if (TextViewerActivity.this.dialogInput != null)
                                {
                                    TextViewerActivity.this.dialogInput.setText("" + percent);
                                }
                                TextViewerActivity.this.updateRevokeButton();
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.error(e);
                        }
                    }
                    else
                    {
                        try
                        {
                            ReadPosition position = TextViewerActivity.this.textDraw.getStateList().previous();
                            if (position != null)
                            {
                                long offset = position.getOffset();
                                TextViewerActivity.this.textDraw.jumpTo(offset, 0);
                                float percent = Math.round((float) offset / TextViewerActivity.this.currentReader.getLength() * 100.0F * 100.0F)
                                    / 100.0F;
                                TextViewerActivity.this.progressSeekBar.setProgress(Math.round(10.0F * percent));
                                if (TextViewerActivity.this.dialogInput != null)
                                {
                                    TextViewerActivity.this.dialogInput.setText("" + percent);
                                }
                                TextViewerActivity.this.updateRevokeButton();
                                TextViewerActivity.this.hideJumpDialog();
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.error(e);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // Runs a deferred undo jump. While the text view is still loading, the message is copied
        // and reposted every 500 ms until it is free.
        dispatchHandler = revokeHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.isLoading())
                {
                    try
                    {
                        // Removes duplicates before reposting. Message.obtain(message) copies the
                        // message, because the original is recycled after this handler returns.
                        removeMessages(message.what);
                        sendMessageDelayed(Message.obtain(message), 500L);
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
                else if (message.what == 100013 && message.obj != null
                    && message.obj instanceof ReadPosition)
                {
                    try
                    {
                        ReadPosition readPosition = (ReadPosition) message.obj;
                        if (readPosition != null)
                        {
                            long offset = readPosition.getOffset();
                            if (TextViewerActivity.this.textDraw != null)
                            {
                                TextViewerActivity.this.textDraw.jumpTo(offset, 0);
                            }
                            TextViewerActivity.this.hideJumpDialog();
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
                else
                {
                    super.handleMessage(message);
                }
            }
        };
        // OK handler of the jump-to-percent dialog. Before jumping, it records the current spot as
        // the origin in the history, so the jump can be undone.
        mPercentDialogListener = new DialogInterface.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which)
            {
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.getStateList() != null)
                {
                    PositionHistory stateList = TextViewerActivity.this.textDraw.getStateList();
                    // A new origin is recorded only when no undo chain is open. An empty or
                    // finished history starts a new one.
                    if (stateList.isEmpty() || stateList.isFinished())
                    {
                        ReadPosition position = new ReadPosition();
                        TextViewerActivity.this.saveReadLocation(position);
                        stateList.addOrigin(position);
                        TextViewerActivity.this.updateRevokeButton();
                    }
                }
                String text = TextViewerActivity.this.dialogInput.getText().toString();
                float floatValue;
                try
                {
                    // Text that does not parse closes the dialog and the keyboard and does nothing
                    // else.
                    floatValue = Float.valueOf(text);
                }
                catch (Exception e)
                {
                    Logger.error(e);
                    TextViewerActivity.this.hideJumpDialog();
                    UiUtils.hideKeyboard(TextViewerActivity.this.dialogInput);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    return;
                }
                // Values outside 0 to 100 skip the jump, but the dialog is still dismissed below.
                if (floatValue <= 100.0F && floatValue >= 0.0F)
                {
                    int round = Math.round(10.0F * floatValue);
                    // A value equal to the seek bar position, in tenths, needs no jump.
                    if (round == (int) TextViewerActivity.this.progressSeekBar.getLeftSeekBar().getProgress())
                    {
                        TextViewerActivity.this.hideJumpDialog();
                    }
                    else if (text != null && text.length() > 0)
                    {
                        TextViewerActivity.this.progressSeekBar.setProgress(round);
                        TextViewerActivity.this.mainHandler.sendEmptyMessage(4);
                        if (TextViewerActivity.this.textDraw != null)
                        {
                            TextViewerActivity.this.textDraw.setWaiting(true);
                        }
                        float ratio = floatValue / 100.0F;
                        long target = 0L;
                        try
                        {
                            long length = TextViewerActivity.this.currentReader.getLength();
                            // Byte target is length times ratio. If it lands exactly at the end,
                            // it is pulled back 10 bytes, never below 0, so a page can still be
                            // shown. If reading the length fails, the target stays 0.
                            target = (long) (length * ratio);
                            if (target == length)
                            {
                                target = Math.max(0L, length - 10L);
                            }
                        }
                        catch (IOException e)
                        {
                            Logger.error(e);
                        }
                        if (TextViewerActivity.this.textDraw != null)
                        {
                            TextViewerActivity.this.textDraw.jumpTo(target, 0);
                        }
                        Logger.debug("jump to:" + target);
                        TextViewerActivity.this.hideJumpDialog();
                        // At 100 percent the waiting flag is cleared at once.
                        if (floatValue == 100.0F && TextViewerActivity.this.textDraw != null)
                        {
                            TextViewerActivity.this.textDraw.setWaiting(false);
                        }
                    }
                }
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.getStateList() != null)
                {
                    // The target position is recorded 300 ms later, once the jump has settled.
                    TextViewerActivity.this.historyHandler.sendEmptyMessageDelayed(3326, 300L);
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        };
        hideMessageHandler = mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                TextViewerActivity.this.performMenuAction();
            }
        };
        mTrackClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mOptionToggleListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                view.setSelected(!view.isSelected());
                TextViewerActivity.this.settings.switchTextOption();
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.reloadSettings();
                }
                SettingChangeNotifier.notifyChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mRefreshClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (!TextUtils.isEmpty(TextViewerActivity.this.getBookFileName()))
                {
                    TextViewerActivity.this.saveReadingState();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mRetryClickListener = mTopMenuClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (TextViewerActivity.this.bookLoaderHelper.isShowing())
                {
                    TextViewerActivity.this.bookLoaderHelper.dismiss(TextViewerActivity.this);
                }
                else
                {
                    TextViewerActivity.this.bookLoaderHelper.setDayMode(TextViewerActivity.this.settings.isDayMode());
                    int background = TextViewerActivity.this.settings.isDayMode() ? R.drawable.text_common_menu_bg_day
                        : R.drawable.text_common_menu_bg;
                    TextViewerActivity.this.bookLoaderHelper.setBackground(background);
                    TextViewerActivity.this.bookLoaderHelper.show(TextViewerActivity.this);
                    TextViewerActivity.this.updateTopMenu();
                    int topOffset = !ReadSettings.getInstance().isShowStatusBar() ? 0
                        : StatusBarHelper.getStatusBarHeight();
                    TextViewerActivity.this.bookLoaderHelper.setTopOffset(topOffset);
                    if (TextViewerActivity.this.isTopWizardShown() && !TextUtils.isEmpty(TextViewerActivity.this.pendingPath)
                        && TextViewerActivity.this.getResources().getConfiguration().orientation == 1)
                    {
                        TextViewerActivity.this.setTopWizardShown(false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mNoopClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // Two pixels per dp, for example 6 px at density 3.
        mMaxSwipeDistance = UiUtils.roundDipToPx(1.0F) * 2;
        // 60 / ((px - 1)^2 + 1), where px is one dp in pixels. At density 3 this is 60 / 5 = 12.
        // At density 1 it is 60.
        mSwipeSpeed = (int) (60.0 / (Math.pow(UiUtils.roundDipToPx(1.0F) - 1, 2.0) + 1.0));
        // Progress is in tenths of a percent, so 0 to 1000.
        mPercentSeekListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                // Progress 523 is shown as 52.3%.
                TextViewerActivity.this.percentText.setText(bar.getProgress() / 10.0F + "%");
                TextViewerActivity.this.chapterText.setText(TextViewerActivity.this.textDraw.getChapterTitle());
                bar.setSecondaryProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
                if (TextViewerActivity.this.jumpPanel != null)
                {
                    TextViewerActivity.this.jumpPanel.setVisibility(View.VISIBLE);
                }
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.stopScroll();
                }
                // Dragging starts an undo chain the same way the percent dialog does.
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.getStateList() != null)
                {
                    PositionHistory stateList = TextViewerActivity.this.textDraw.getStateList();
                    if (stateList.isEmpty() || stateList.isFinished())
                    {
                        ReadPosition position = new ReadPosition();
                        TextViewerActivity.this.saveReadLocation(position);
                        stateList.addOrigin(position);
                        TextViewerActivity.this.updateRevokeButton();
                    }
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar)
            {
                // Converts tenths of a percent into a fraction, so 523 becomes 0.523.
                TextViewerActivity.this.jumpToProgress(bar.getProgress() / 1000.0F);
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.getStateList() != null)
                {
                    TextViewerActivity.this.historyHandler.sendEmptyMessageDelayed(3326, 300L);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        };
        mJumpHandler = historyHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                // Records the position reached by a jump
                if (message.what == 3326)
                {
                    ReadPosition position = new ReadPosition();
                    TextViewerActivity.this.saveReadLocation(position);
                    // Assumes textDraw and its history still exist. Senders check this when they
                    // post, not when the message runs.
                    TextViewerActivity.this.textDraw.getStateList().addTarget(position);
                    TextViewerActivity.this.updateRevokeButton();
                    TextViewerActivity.this.updateReadProgress();
                }
            }
        };
        percentWatcher = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Keeps the percent input at no more than 100 and five characters
                if (editable.toString() != null && editable.length() != 0)
                {
                    float floatValue;
                    try
                    {
                        floatValue = Float.valueOf(editable.toString());
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                        return;
                    }
                    // Removes only the last typed character. Input above 100 or longer than five
                    // characters, such as 100.5 or 12.345, is cut back one character at a time.
                    if (floatValue > 100.0F || editable.length() > 5)
                    {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                    // Keeps the cursor at the end after the text has been cut.
                    if (TextViewerActivity.this.dialogInput.getText() instanceof Spannable)
                    {
                        Selection.setSelection(
                            TextViewerActivity.this.dialogInput.getText(),
                            TextViewerActivity.this.dialogInput.getText().toString().length()
                        );
                    }
                    return;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count)
            {
            }
        };
        // Search. Searching again with the same keyword and no pending jump goes on from the last
        // hit. A new keyword reopens or seeks the chapter reader at the current paragraph and
        // starts over.
        mSearchClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (TextViewerActivity.this.textDraw.isLoading())
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // A finished search clears its highlights and restarts numbering before the new
                // query.
                if (TextViewerActivity.this.mSearchActive)
                {
                    TextViewerActivity.this.searchKeyword = null;
                    TextViewerActivity.this.textDraw.clearSearchResult();
                    TextViewerActivity.this.textDraw.clearSelection();
                    TextViewerActivity.this.textDraw.invalidate();
                    TextViewerActivity.this.mSearchIndex = 0;
                }
                UiUtils.hideKeyboard(TextViewerActivity.this.searchInput);
                String keyword = TextViewerActivity.this.searchInput.getText().toString();
                if (!isValidKeyword(keyword))
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!TextViewerActivity.this.mSearchJump && TextViewerActivity.this.searchKeyword != null
                    && TextViewerActivity.this.searchKeyword.equals(keyword))
                {
                    TextViewerActivity.this.searching = true;
                    TextViewerActivity.this.startSearch();
                }
                else
                {
                    TextViewerActivity.this.mSearchJump = false;
                    TextViewerActivity.this.mSearchActive = false;
                    if (TextViewerActivity.this.mSearchIndex != 0)
                    {
                        TextViewerActivity.this.clearSearchMarks();
                        TextViewerActivity.this.mSearchIndex = 0;
                    }
                    TextViewerActivity.this.searchKeyword = keyword.trim();
                    TextViewerActivity.this.mSearchOffset = TextViewerActivity.this.textDraw.getCurrentParagraphOffset();
                    // The starting page index is kept across searches until message 100014 resets
                    // it.
                    if (TextViewerActivity.this.mSearchStartIndex == 0)
                    {
                        TextViewerActivity.this.mSearchStartIndex = TextViewerActivity.this.textDraw.getIndex();
                    }
                    // The reader is created on first use and reused afterwards with a seek. An
                    // IOException is only logged.
                    if (TextViewerActivity.this.chapterDataHolder == null)
                    {
                        TextViewerActivity.this.chapterDataHolder = new CharsetUtils(
                            TextViewerActivity.this.filePath,
                            TextViewerActivity.this.mSearchOffset
                        );
                        try
                        {
                            TextViewerActivity.this.chapterDataHolder.open();
                        }
                        catch (IOException e)
                        {
                            Logger.error(e);
                        }
                    }
                    else
                    {
                        try
                        {
                            TextViewerActivity.this.chapterDataHolder.seek(TextViewerActivity.this.mSearchOffset, true);
                        }
                        catch (IOException e)
                        {
                            Logger.error(e);
                        }
                    }
                    // The keyword is trimmed after validation, so blank results are skipped here.
                    if (!TextViewerActivity.this.searchKeyword.equals(""))
                    {
                        TextViewerActivity.this.searching = true;
                        TextViewerActivity.this.startSearch();
                    }
                }
                TextViewerActivity.this.hideSearchPanel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            // Accepts up to ten characters of letters, digits or non-ASCII text
            private boolean isValidKeyword(String keyword)
            {
                if (keyword != null && keyword.length() != 0)
                {
                    if (keyword.length() > 10)
                    {
                        ToastUtils.showShortText(TextViewerActivity.this.getResources().getString(R.string.keywordLone));
                        return false;
                    }
                    int length = keyword.length();
                    for (int i = 0; i < length; i++)
                    {
                        char charAt = keyword.charAt(i);
                        // Rejects ASCII characters that are not letters or digits, such as spaces
                        // or punctuation. Any character at or above 0x80 is accepted.
                        if ((charAt < '0' || charAt > '9') && (charAt < 'a' || charAt > 'z')
                            && (charAt < 'A' || charAt > 'Z') && charAt < '\u0080')
                        {
                            ToastUtils.showShortText(TextViewerActivity.this.getResources().getString(R.string.keywordError));
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        };
        // Every path finishes the activity. The external and "ro" checks end the same way.
        backClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (TextViewerActivity.this.isFromExternal())
                {
                    TextViewerActivity.this.finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (TextViewerActivity.this.getIntent().getBooleanExtra("ro", false))
                {
                    TextViewerActivity.this.finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                TextViewerActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        jumpListener = mJumpClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                TextViewerActivity.this.hideJumpBottom();
                TextViewerActivity.this.hideJumpTop();
                if (view.getId() == R.id.jumpi_end)
                {
                    TextViewerActivity.this.jumpToNextChapter(false, false, 0, true, false);
                }
                else
                {
                    TextViewerActivity.this.jumpToPreviousChapter(true, true, true, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mMenuActionListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                TextViewerActivity.this.performMenuAction();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // Main UI messages. A message held in mPendingMessageHolder replaces the incoming one, so
        // a deferred request takes priority.
        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setWaiting(false);
                }
                if (TextViewerActivity.this.mPendingMessageHolder != null
                    && TextViewerActivity.this.mPendingMessageHolder.getMessage() != null)
                {
                    message = TextViewerActivity.this.mPendingMessageHolder.getMessage();
                }
                switch (message.what)
                {
                    // No break on purpose. Case -1 clears the page state and then falls through to
                    // the next-file logic of case -2.
                    case -1:
                    {
                        TextViewerActivity.this.clearPageState(0);
                    }
                    case -2:
                        // In scroll mode, scrolling within the current file comes before opening
                        // the next file.
                        if (TextViewerActivity.this.isScrollMode() && TextViewerActivity.this.textDraw != null
                            && TextViewerActivity.this.textDraw.canScroll())
                        {
                            TextViewerActivity.this.textDraw.scrollPage(2);
                            return;
                        }
                        if (TextViewerActivity.this.openNextFile(false, 0))
                        {
                            TextViewerActivity.this.overridePageTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                        break;
                    case 1:
                    {
                        ((OnlineHanderObject) message.obj).getAutoPlayBookState();
                        if (!UiUtils.matchesPair(123456789, 1000))
                        {
                            return;
                        }
                        break;
                    }
                    case 4:
                    {
                        ((OnlineHanderObject) message.obj).getJumpFlag();
                        break;
                    }
                    case 5:
                        TextViewerActivity.this.refreshLayout(-1);
                        break;
                    case 7:
                        ToastUtils.showShortText((String) message.obj);
                        break;
                    case 9:
                    {
                        OnlineHanderObject handerObject = (OnlineHanderObject) message.obj;
                        handerObject.getAutoPlayBookState();
                        handerObject.getPath();
                        handerObject.isAutoScroll();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        drawFinishHandler = percentHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.textDraw != null)
                {
                    float showPercent = TextViewerActivity.this.textDraw.getShowPercent();
                    if (TextViewerActivity.this.statePanel != null)
                    {
                        TextViewerActivity.this.statePanel.setPercent(showPercent);
                    }
                    if (TextViewerActivity.this.stateBanner != null)
                    {
                        TextViewerActivity.this.stateBanner.setPercent(showPercent);
                    }
                    if (TextViewerActivity.this.mMainMenu != null && TextViewerActivity.this.mMainMenu.getVisibility() == View.VISIBLE
                        && TextViewerActivity.this.mPageRefreshing)
                    {
                        TextViewerActivity.this.mPageRefreshing = false;
                    }
                }
            }
        };
        // Saves the reading offset on a background thread. It is skipped during the first load, or
        // while the text view is not ready, so a half-loaded position is not stored.
        offsetSaveHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.textDraw != null && !TextViewerActivity.this.initialLoad
                    && TextViewerActivity.this.textDraw.isReady())
                {
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            if (TextViewerActivity.this.textDraw != null)
                            {
                                // The offset is narrowed to int, so values above Integer.MAX_VALUE
                                // wrap.
                                TextViewerActivity.this.actualOffset = (int) TextViewerActivity.this.textDraw.getActualOffset();
                            }
                            TextViewerActivity.this.saveReadingState();
                        }
                    }.start();
                }
            }
        };
        // Starting auto scroll clears the undo history. autoScroll2 guards against a second start.
        autoScrollStartHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.getStateList() != null)
                {
                    TextViewerActivity.this.textDraw.getStateList().clear();
                }
                if (!TextViewerActivity.this.autoScroll2)
                {
                    TextViewerActivity.this.autoScroll2 = true;
                    TextViewerActivity.this.startAutoScroll();
                }
            }
        };
        listenStartHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                TextViewerActivity.this.startListening();
            }
        };
        // Runs once a book has finished loading. It clears the loading state and then runs any
        // deferred listen, auto scroll, chapter refresh or button refresh.
        initFinishHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                Logger.debug("log initFinishHandler");
                TextViewerActivity.autoScrollBundle = null;
                TextViewerActivity.this.initFinished = true;
                Logger.debug("initfinish handler");
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setWaiting(false);
                }
                // Preview chapters (not bought yet) keep the auto play mode in mInitIndex, only if
                // it is unset, and cancel auto play. Other files reset mInitIndex.
                if (PreviewFileHelper.isInBaseDir(TextViewerActivity.this.filePath))
                {
                    if (TextViewerActivity.this.mInitIndex == 0)
                    {
                        TextViewerActivity.this.mInitIndex = TextViewerActivity.this.autoPlayMode;
                    }
                    TextViewerActivity.this.autoPlayMode = 0;
                    TextViewerActivity.this.autoPlayRequested = false;
                    TextViewerActivity.this.autoPlaying = false;
                }
                else
                {
                    TextViewerActivity.this.mInitIndex = 0;
                }
                // A listen request held back for rotation takes priority over a requested auto
                // play. Auto play starts 500 ms later.
                if (TextViewerActivity.this.pendingListenStart)
                {
                    TextViewerActivity.this.pendingListenStart = false;
                    TextViewerActivity.this.startListening();
                }
                else if (TextViewerActivity.this.autoPlayMode != 0)
                {
                    TextViewerActivity.this.autoPlayMode = 0;
                    TextViewerActivity.this.autoPlayRequested = false;
                    TextViewerActivity.this.listenStartHandler.sendEmptyMessageDelayed(0, 500L);
                }
                if (TextViewerActivity.this.autoScrolling && !TextViewerActivity.this.autoScroll2)
                {
                    if (TextViewerActivity.this.autoScrollController != null)
                    {
                        TextViewerActivity.this.autoScrollController.setAutoStart(true);
                    }
                    // Auto scroll resumes 3 s after loading. The scroll panel's onStart cancels
                    // this when it starts on its own.
                    TextViewerActivity.this.autoScrollStartHandler.sendEmptyMessageDelayed(0, 3000L);
                }
                if (TextViewerActivity.this.mNeedChapterRefresh)
                {
                    new Handler()
                    {
                        @Override
                        public void handleMessage(Message message)
                        {
                            TextViewerActivity.this.reloadNextChapter(true, false, 0, false, false);
                        }
                    }.sendEmptyMessageDelayed(0, 100L);
                    // The refresh flag is cleared right away, while the reload itself runs 100 ms
                    // later.
                    TextViewerActivity.this.mNeedChapterRefresh = false;
                }
                if (TextViewerActivity.this.pageButtonClicked)
                {
                    TextViewerActivity.this.refreshPageButtons();
                    TextViewerActivity.this.pageButtonClicked = false;
                }
            }
        };
        adjustScrollHandler = rollingTouchHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.autoScrollController != null)
                {
                    PointF point = null;
                    if (message.obj != null && message.obj instanceof MotionEvent)
                    {
                        MotionEvent touchEvent = (MotionEvent) message.obj;
                        point = new PointF(touchEvent.getRawX(), touchEvent.getRawY());
                    }
                    TextViewerActivity.this.autoScrollController.showAt(point);
                    TextViewerActivity.this.textDraw.setRollingPanelVisable(TextViewerActivity.this.autoScrollController.isShowing());
                }
            }
        };
        rollingTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Only ACTION_DOWN during rolling is taken, and it opens the speed panel. Other
                // touches pass through.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && TextViewerActivity.this.textDraw != null
                    && TextViewerActivity.this.textDraw.isRolling())
                {
                    TextViewerActivity.this.rollingTouchHandler.sendMessage(TextViewerActivity.this.rollingTouchHandler.obtainMessage(0, event));
                    return true;
                }
                return false;
            }
        };
        // Central command handler. The nested switches act as one lookup on message.what. A value
        // not matched at one level moves on to the next.
        pageHandler = toolControlHandler = actionHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                float scaledDensity = TextViewerActivity.this.getResources().getDisplayMetrics().scaledDensity;
                int what = message.what;
                switch (what)
                {
                    case -6:
                        if (TextViewerActivity.this.ttsPlayer != null)
                        {
                            TextViewerActivity.this.ttsPlayer.setPaused(false);
                            TextViewerActivity.this.refreshListenPanel();
                        }
                        break;
                    case -5:
                        TextViewerActivity.this.hideJumpTop();
                        TextViewerActivity.this.textDraw.refresh();
                        break;
                    case -4:
                        if (TextViewerActivity.this.isListenPanelShowing())
                        {
                            TextViewerActivity.this.hideListenPanel();
                        }
                        break;
                    default:
                        switch (what)
                        {
                            case -2:
                                if (TextViewerActivity.this.brightnessHelper != null && TextViewerActivity.this.brightnessHelper.isShowing())
                                {
                                    TextViewerActivity.this.brightnessHelper.dismiss();
                                    break;
                                }
                                // the menu that hideMenu hides is the jump panel (mMainMenu is the search panel)
                                if (TextViewerActivity.this.jumpPanel.getVisibility() == View.VISIBLE)
                                {
                                    TextViewerActivity.this.hideMenu();
                                }
                                break;
                            case -1:
                                TextViewerActivity.this.hideJumpBottom();
                                TextViewerActivity.this.textDraw.refresh();
                                break;
                            default:
                                switch (what)
                                {
                                    case 1:
                                        TextViewerActivity.this.nextPage();
                                        break;
                                    case 2:
                                        if (TextViewerActivity.this.isListenPanelShowing())
                                        {
                                            TextViewerActivity.this.hideListenPanel();
                                            return;
                                        }
                                        if (TextViewerActivity.this.brightnessHelper != null && TextViewerActivity.this.brightnessHelper.isShowing())
                                        {
                                            TextViewerActivity.this.brightnessHelper.dismiss();
                                            break;
                                        }
                                        if (TextViewerActivity.this.mMainMenu.getVisibility() != View.VISIBLE)
                                        {
                                            TextViewerActivity.this.showMenu();
                                            break;
                                        }
                                        TextViewerActivity.this.hideMenu();
                                        break;
                                    case 3:
                                        break;
                                    case 4:
                                        if (TextViewerActivity.this.isSettingPanelShowing())
                                        {
                                            TextViewerActivity.this.toggleSettingPanel();
                                        }
                                        break;
                                    case 5:
                                        TextViewerActivity.this.previousPage();
                                        break;
                                    case 6:
                                        if (TextViewerActivity.this.autoScroll)
                                        {
                                            TextViewerActivity.this.toggleListenMode(true);
                                        }
                                        break;
                                    default:
                                        switch (what)
                                        {
                                            case 9:
                                                if (message.obj != null)
                                                {
                                                    boolean isText = message.obj instanceof String;
                                                }
                                                break;
                                            case 10:
                                                TextViewerActivity.this.refreshStatus();
                                                break;
                                            case 11:
                                            {
                                                TextViewerActivity.this.tryPreloadNext();
                                                break;
                                            }
                                            case 12:
                                                TextViewerActivity.this.refreshState();
                                                break;
                                            default:
                                                switch (what)
                                                {
                                                    case 111:
                                                    {
                                                        TextViewerActivity.this.chapterReady = false;
                                                        TextViewerActivity.this.jumpToPosition(TextViewerActivity.this.jumpPosition);
                                                        break;
                                                    }
                                                    case 112:
                                                        // MSG_RELOAD_CHAPTER. During auto scroll it always
                                                        // turns the page. Otherwise the next chapter is
                                                        // preloaded, and only when that fails does it turn
                                                        // the page.
                                                        if (TextViewerActivity.this.autoScroll2)
                                                        {
                                                            TextViewerActivity.this.nextPage();
                                                            break;
                                                        }
                                                        if (!TextViewerActivity.this.tryPreloadNext())
                                                        {
                                                            TextViewerActivity.this.nextPage();
                                                        }
                                                        break;
                                                    default:
                                                        switch (what)
                                                        {
                                                            case 100006:
                                                                if (TextViewerActivity.this.notePopup != null
                                                                    && TextViewerActivity.this.notePopup.isShowing())
                                                                {
                                                                    TextViewerActivity.this.notePopup.dismiss();
                                                                    TextViewerActivity.this.textDraw.setPopWndShowing(false);
                                                                }
                                                                break;
                                                            case 100007:
                                                                if (TextViewerActivity.this.notePopup != null
                                                                    && TextViewerActivity.this.notePopup.isShowing())
                                                                {
                                                                    TextViewerActivity.this.notePopup.dismiss();
                                                                }
                                                                break;
                                                            case 100008:
                                                            {
                                                                if (TextViewerActivity.this.notePopup != null
                                                                    && TextViewerActivity.this.notePopup.isShowing())
                                                                {
                                                                    TextViewerActivity.this.notePopup.dismiss();
                                                                    TextViewerActivity.this.textDraw.setPopWndShowing(false);
                                                                }
                                                                // Any open note popup is closed before a new one is
                                                                // shown, so only one exists at a time.
                                                                TextViewerActivity.this.notePopup = TextViewerActivity.this.showNotePopup(
                                                                    R.array.text_note_add,
                                                                    ReadState.getCurrentBook()
                                                                );
                                                                Logger.debug("MSG_OPEN_NOTE_ADD_WINDOW");
                                                                break;
                                                            }
                                                            case 100009:
                                                            {
                                                                if (TextViewerActivity.this.notePopup != null
                                                                    && TextViewerActivity.this.notePopup.isShowing())
                                                                {
                                                                    TextViewerActivity.this.notePopup.dismiss();
                                                                    TextViewerActivity.this.textDraw.setPopWndShowing(false);
                                                                }
                                                                TextViewerActivity.this.notePopup = TextViewerActivity.this.showNotePopup(
                                                                    R.array.text_note_edit,
                                                                    TextViewerActivity.this.textDraw.getCurNoteBean()
                                                                );
                                                                if (TextViewerActivity.this.textDraw != null
                                                                    && TextViewerActivity.this.notePopup != null)
                                                                {
                                                                    TextViewerActivity.this.textDraw.setPopWndShowing(true);
                                                                }
                                                                break;
                                                            }
                                                            case 100010:
                                                            {
                                                                ((String) message.obj).split(",");
                                                                break;
                                                            }
                                                            case 100011:
                                                                if (TextViewerActivity.this.brightnessHelper != null)
                                                                {
                                                                    if (message.obj != null
                                                                        && message.obj instanceof MotionEvent)
                                                                    {
                                                                        MotionEvent obj = (MotionEvent) message.obj;
                                                                        TextViewerActivity.this.brightnessHelper.show();
                                                                    }
                                                                    else
                                                                    {
                                                                        TextViewerActivity.this.brightnessHelper.dismiss();
                                                                    }
                                                                }
                                                                break;
                                                            case 100012:
                                                                TextViewerActivity.this.hideSearchPanel();
                                                                break;
                                                            default:
                                                                switch (what)
                                                                {
                                                                    case 100014:
                                                                    {
                                                                        // Resets the search start, so the next search treats
                                                                        // the keyword as new.
                                                                        TextViewerActivity.this.mSearchActive = false;
                                                                        TextViewerActivity.this.mSearchStartIndex = 0;
                                                                        TextViewerActivity.this.mSearchJump = true;
                                                                        break;
                                                                    }
                                                                    case 100015:
                                                                        // Manual brightness. The setting is turned off
                                                                        // first, and it is toggled only if it still reads as
                                                                        // following the system.
                                                                        TextViewerActivity.this.settings.setFollowSystemBrightness(false);
                                                                        if (TextViewerActivity.this.brightnessHelper != null)
                                                                        {
                                                                            TextViewerActivity.this.brightnessHelper.setFollowSystem(false);
                                                                        }
                                                                        if (ReadSettings.getInstance().isFollowSystemBrightness())
                                                                        {
                                                                            TextViewerActivity.this.toggleFollowSystemBrightness();
                                                                        }
                                                                        break;
                                                                    default:
                                                                        switch (what)
                                                                        {
                                                                            case -12:
                                                                                TextViewerActivity.this.updateTabContent();
                                                                                break;
                                                                            case -8:
                                                                                if (TextViewerActivity.this.textDraw != null)
                                                                                {
                                                                                    TextViewerActivity.this.textDraw.setJumping(false);
                                                                                }
                                                                                break;
                                                                            case 15:
                                                                            {
                                                                                ChapterBuyViewModel viewModel = TextViewerActivity.this.getViewModel(
                                                                                    ChapterBuyViewModel.class,
                                                                                    TextViewerActivity.this.viewModelFactory
                                                                                );
                                                                                // arg1 1 loads chapters, where an arg2 of 0 defaults
                                                                                // to a count of 5. arg1 2 buys the current chapter.
                                                                                switch (message.arg1)
                                                                                {
                                                                                    case 1:
                                                                                        TextViewerActivity.this.loadChapter(
                                                                                            viewModel,
                                                                                            message.arg2 == 0 ? 5 : message.arg2
                                                                                        );
                                                                                        break;
                                                                                    case 2:
                                                                                        PreviewFileHelper.purchaseChapter(
                                                                                            TextViewerActivity.this.pendingPath,
                                                                                            TextViewerActivity.this.chapterIndex,
                                                                                            viewModel,
                                                                                            TextViewerActivity.this
                                                                                        );
                                                                                        break;
                                                                                    default:
                                                                                        break;
                                                                                }
                                                                                break;
                                                                            }
                                                                            case 100017:
                                                                                // The menu popup is dismissed only for a real book
                                                                                // id, one that is neither empty nor "0".
                                                                                if (!TextUtils.isEmpty(TextViewerActivity.this.pendingPath)
                                                                                    && !"0".equals(TextViewerActivity.this.pendingPath)
                                                                                    && TextViewerActivity.this.mMenuPopup != null
                                                                                    && TextViewerActivity.this.mMenuPopup.isShowing())
                                                                                {
                                                                                    TextViewerActivity.this.mMenuPopup.dismiss();
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
        };
        brightnessListener = new BrightnessRegulator.BrightnessListener()
        {
            @Override
            public void onPanelShown(View view)
            {
                TextViewerActivity.this.hideMenu();
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setBrightShow(true);
                }
            }

            @Override
            public void onPanelHidden(View view)
            {
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setBrightShow(false);
                }
            }

            @Override
            public void onDismiss()
            {
            }

            @Override
            public void onBrightnessChanged(View view, int value)
            {
            }

            @Override
            public void onPanelClicked(View view)
            {
            }
        };
        mPageSwitchListener = new StatusBarTrusteer.ViewVisibilityListener()
        {
            @Override
            public void onViewShown(View view)
            {
            }

            @Override
            public void onViewHidden(View view)
            {
            }
        };
        mRollingListener = new ScrollSpeedPanel.PanelListener()
        {
            @Override
            public void onModeSelected(int mode)
            {
                // With turn mode 1, the choice only switches pixel rolling. With mode 0, it
                // becomes the turn mode. Any other mode is forced to 3.
                if (TextViewerActivity.this.settings.getTurnMode() == 1)
                {
                    if (mode == 1)
                    {
                        ReadSettings.getInstance().rollingByPixel = true;
                    }
                    else
                    {
                        ReadSettings.getInstance().rollingByPixel = false;
                    }
                }
                else if (TextViewerActivity.this.settings.getTurnMode() == 0)
                {
                    TextViewerActivity.this.settings.setTurnMode(mode);
                }
                else
                {
                    TextViewerActivity.this.settings.setTurnMode(3);
                }
                // Scrolling starts 500 ms later when the turn mode is 0 at this point, and at once
                // otherwise.
                TextViewerActivity.this.mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TextViewerActivity.this.autoScroll2 = true;
                        if (TextViewerActivity.this.autoScrollController != null)
                        {
                            TextViewerActivity.this.autoScrollController.setAutoStart(false);
                        }
                        TextViewerActivity.this.startAutoScroll();
                    }
                }, TextViewerActivity.this.settings.getTurnMode() == 0 ? 500L : 0L);
            }

            @Override
            public void onPanelShown(View view, boolean started, boolean delayed)
            {
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setRollingShow(true);
                }
                if (!delayed && TextViewerActivity.this.autoScrollStartHandler != null)
                {
                    TextViewerActivity.this.autoScrollStartHandler.removeMessages(0);
                }
                TextViewerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TextViewerActivity.this.updateRollingState(true);
                    }
                });
            }

            @Override
            public void onSpeedChanged(int speed)
            {
                TextViewerActivity.this.textDraw.setSpeed(speed);
                TextViewerActivity.this.saveScrollSpeed();
            }

            // Stopping auto scroll restores the saved turn mode, but only when mode 1 is active.
            @Override
            public void onPanelHidden(View view, boolean stopScrolling)
            {
                TextViewerActivity.this.restoreAfterAutoScroll();
                if (TextViewerActivity.this.autoScrollStartHandler != null)
                {
                    TextViewerActivity.this.autoScrollStartHandler.removeMessages(0);
                }
                if (stopScrolling)
                {
                    TextViewerActivity.this.setAutoScrolling(false);
                }
                TextViewerActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TextViewerActivity.this.updateRollingState(false);
                    }
                });
                if (TextViewerActivity.this.settings.getTurnMode() == 1)
                {
                    TextViewerActivity.this.settings.setTurnMode(TextViewerActivity.this.savedTurnMode);
                }
            }

            @Override
            public void onAdjustStart()
            {
            }

            @Override
            public void onAdjustStop()
            {
            }
        };
        bookStateTracker = new AutoPlayListener()
        {
            @Override
            public void onSeek(float progress)
            {
                TextViewerActivity.this.jumpToProgress(progress);
            }

            @Override
            public void onModeChanged(int mode)
            {
                TextViewerActivity.this.cleanupMode = mode;
                TextViewerActivity.this.updateOrientation();
            }

            // At the end of a chapter while the listen panel is showing, nothing happens.
            // Otherwise a finished chapter moves on, with mode 2 when auto buy is on and mode 1
            // when it is off.
            @Override
            public void onNextChapter(boolean finished)
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isPanelVisible()
                    && TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.isAtChapterEnd())
                {
                    return;
                }
                if (finished)
                {
                    if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isAutoBuy())
                    {
                        TextViewerActivity.this.jumpToNextChapter(false, false, 2, true, false);
                    }
                    else
                    {
                        TextViewerActivity.this.jumpToNextChapter(false, false, 1, true, false);
                    }
                }
            }

            @Override
            public void onFinish()
            {
                TextViewerActivity.this.exitListen();
            }

            @Override
            public void onShowTimeDialog()
            {
                TextViewerActivity.this.showDialog(458);
            }

            @Override
            public void onShowSpeedDialog()
            {
                TextViewerActivity.this.showDialog(457);
            }

            @Override
            public void onStarted()
            {
                if (!TextViewerActivity.this.autoPlaying)
                {
                    TextViewerActivity.this.autoPlayMode = 0;
                    TextViewerActivity.this.pendingListenStart = false;
                }
            }

            @Override
            public void onRelease()
            {
                if (TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.ttsPlayer.release(false);
                    TextViewerActivity.this.ttsPlayer = null;
                }
            }

            @Override
            public void onPaused()
            {
            }

            @Override
            public void onResumed()
            {
            }
        };
        mShareClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (UiUtils.matchesPair(view.getId(), 1500))
                {
                    try {
                        TextViewerActivity.this.shareBook();
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mDetailClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                try
                {
                    TextViewerActivity.this.openBookDetail();
                }
                catch (Throwable e)
                {
                    Logger.error(e);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        countdownTarget = -1;
        mCountdown = 0;
        countdownRunning = false;
        timerEnabled = false;
        timerMode = 0;
        // Sleep timer. Message 0 counts down one second per tick. At zero it notifies the player
        // and stops. Message 1 cancels the timer. Duplicate ticks are removed first, so only one
        // is ever queued.
        countdownHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                TextViewerActivity.this.countdownHandler.removeMessages(message.what);
                switch (message.what)
                {
                    case 0:
                    {
                        TextViewerActivity.this.mCountdown--;
                        if (TextViewerActivity.this.mCountdown > 0)
                        {
                            if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isPanelVisible())
                            {
                                TextViewerActivity.this.ttsPlayer.updateCountdown(TextViewerActivity.this.mCountdown);
                            }
                            TextViewerActivity.this.countdownHandler.sendEmptyMessageDelayed(0, 1000L);
                            break;
                        }
                        if (TextViewerActivity.this.mCountdown == 0)
                        {
                            if (TextViewerActivity.this.ttsPlayer != null)
                            {
                                TextViewerActivity.this.ttsPlayer.updateCountdown(0);
                                TextViewerActivity.this.ttsPlayer.onCountdownFinished();
                            }
                            TextViewerActivity.this.countdownRunning = false;
                        }
                        break;
                    }
                    case 1:
                        TextViewerActivity.this.countdownHandler.removeMessages(0);
                        break;
                    default:
                        break;
                }
            }
        };
        schemeGrid = null;
        schemeIndex = 0;
        backgroundFiles = null;
        schemeList = null;
        daySchemeList = null;
        nightSchemeList = null;
        schemeDrawables = null;
        daySchemeDrawables = null;
        nightSchemeDrawables = null;
        schemeAdapter = null;
        dayModeSelected = true;
        defaultSchemeList = null;
        extraSchemeList = null;
        fontChanged = false;
        themeChanged = true;
        itemClickListener = schemeClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                // Views without a tag act as position 0.
                int position = view.getTag() != null ? ((Integer) view.getTag()).intValue() : 0;
                TextViewerActivity.this.schemeItemClickListener.onItemClick(TextViewerActivity.this.schemeGrid, view, position, 0L);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        itemLongClickListener = schemeLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                int position = view.getTag() != null ? ((Integer) view.getTag()).intValue() : 0;
                return TextViewerActivity.this.schemeItemLongClickListener.onItemLongClick(TextViewerActivity.this.schemeGrid, view, position, 0L);
            }
        };
        schemeItemLongClickListener = new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // A long press on the last scheme applies it and opens the custom background
                // picker with the popup size.
                if (TextViewerActivity.this.isLastScheme(position))
                {
                    TextViewerActivity.this.applySchemeAt(true, position);
                    ReadSettings.getInstance().setBackgroundMode(1);
                    Intent intent = new Intent(TextViewerActivity.this, BackgroundChooseActivity.class);
                    intent.putExtra("mode_setting", 5);
                    intent.putExtra("width", TextViewerActivity.this.mPopWidth);
                    intent.putExtra("height", TextViewerActivity.this.mPopHeight);
                    TextViewerActivity.this.startActivity(intent);
                    return true;
                }
                return false;
            }
        };
        schemeItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                TextViewerActivity.this.applySchemeAt(false, position);
                SensorsDataAutoTrackHelper.trackListView(parent, itemView, position);
            }
        };
        decreaseFontListener = fontSizeClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                // The size is read back from the label, so non-numeric text throws here. Steps are
                // clamped to 0 to 48, and onResume is called to re-layout.
                int intValue = Integer.valueOf(TextViewerActivity.this.mFontSizeText.getText().toString());
                int id = view.getId();
                if (id == R.id.font_num_min)
                {
                    if (intValue > 0)
                    {
                        intValue--;
                        TextViewerActivity.this.mFontSizeText.setText("" + intValue);
                        ReadSettings.getInstance().setTextSize(intValue, true);
                        TextViewerActivity.this.fontChanged = true;
                        TextViewerActivity.this.onResume();
                    }
                }
                else if (id == R.id.font_num_max && intValue < 48)
                {
                    int size = intValue + 1;
                    TextViewerActivity.this.mFontSizeText.setText("" + size);
                    ReadSettings.getInstance().setTextSize(size, true);
                    TextViewerActivity.this.fontChanged = true;
                    TextViewerActivity.this.onResume();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        lightnessListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (TextViewerActivity.this.brightnessHelper == null)
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (ReadSettings.getInstance().isFollowSystemBrightness())
                {
                    TextViewerActivity.this.toggleFollowSystemBrightness();
                }
                // Brightness steps by 5 within 0 to 255. 3 minus 5 gives 0, and 252 plus 5 gives
                // 255. Manual changes first turn off following the system.
                int brightness = TextViewerActivity.this.brightnessHelper.getBrightness();
                int id = view.getId();
                if (id == R.id.lightness_num_min)
                {
                    if (brightness > 0)
                    {
                        int value;
                        if (brightness <= 5)
                        {
                            value = 0;
                        }
                        else
                        {
                            value = brightness - 5;
                        }
                        TextViewerActivity.this.brightnessHelper.setBrightness(value);
                        TextViewerActivity.this.brightnessBar.setProgress(value);
                        TextViewerActivity.this.brightnessHelper.saveBrightness(value);
                    }
                }
                else if (id == R.id.lightness_num_max)
                {
                    int value = 255;
                    if (brightness < 255)
                    {
                        if (brightness < 250)
                        {
                            value = brightness + 5;
                        }
                        TextViewerActivity.this.brightnessHelper.setBrightness(value);
                        TextViewerActivity.this.brightnessBar.setProgress(value);
                        TextViewerActivity.this.brightnessHelper.saveBrightness(value);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        backClickListener2 = dayNightClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (TextViewerActivity.this.textDraw != null && TextViewerActivity.this.textDraw.isLoading())
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (TextViewerActivity.this.isClickBlocked(view.getId()))
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The analytics event records the mode before the switch. "0" means leaving day
                // mode.
                new SettingActionTask(TextViewerActivity.this.settings.isDayMode() ? "0" : "1", "70030000", "7")
                    .run();
                if (TextViewerActivity.this.settings.isDayMode())
                {
                    TextViewerActivity.this.settings.setDayMode(false);
                    // Only the switch to night mode asks main_menu2 for a new layout.
                    TextViewerActivity.this.findViewById(R.id.main_menu2).requestLayout();
                    TextViewerActivity.this.reloadThemeColors();
                    TextViewerActivity.this.dayModeSelected = false;
                }
                else
                {
                    TextViewerActivity.this.settings.setDayMode(true);
                    TextViewerActivity.this.reloadThemeColors();
                    TextViewerActivity.this.dayModeSelected = true;
                }
                BrightnessRegulator.applyBrightness(TextViewerActivity.this);
                if (TextViewerActivity.this.brightnessHelper != null)
                {
                    TextViewerActivity.this.brightnessBar.setProgress(TextViewerActivity.this.brightnessHelper.getBrightness());
                }
                TextViewerActivity.this.themeChanged = true;
                PageTurnHelper.setThemeChanged(true);
                TextViewerActivity.this.refreshBackground();
                TextViewerActivity.this.applyNavigationBarColor();
                TextViewerActivity.this.refreshReader();
                SettingChangeNotifier.notifyChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mSettingsClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                int id = view.getId();
                if (id != R.id.ll_more_setting && id != R.id.more_setting)
                {
                    if (id == R.id.btn_font)
                    {
                        TextViewerActivity.this.openSettings(true);
                    }
                    else if (id == R.id.btn_lighting)
                    {
                        TextViewerActivity.this.toggleFollowSystemBrightness();
                    }
                }
                else
                {
                    TextViewerActivity.this.openSettings(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        listenClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                // Clicks that fail the matchesPair check with 1000 are ignored. A player with play
                // state 1 also blocks a new start.
                if (!UiUtils.matchesPair(view.hashCode(), 1000))
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.getPlayState() == 1)
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (TextViewerActivity.this.isListenPanelShowing())
                {
                    TextViewerActivity.this.listenPanel.setVisibility(View.GONE);
                }
                TextViewerActivity.this.hideMenu();
                // Listening needs portrait. If the screen is not portrait yet, the start waits in
                // pendingListenStart until initFinishHandler runs after rotation.
                if (TextViewerActivity.this.settings.getOrientation() != 0)
                {
                    // Listening starts only after the screen has turned to portrait
                    if (TextViewerActivity.this.getResources().getConfiguration().orientation != 1)
                    {
                        TextViewerActivity.this.pendingListenStart = true;
                        TextViewerActivity.this.cleanupMode = 0;
                        TextViewerActivity.this.updateOrientation();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    TextViewerActivity.this.settings.setOrientation(0);
                    TextViewerActivity.this.updateOrientation();
                }
                TextViewerActivity.this.startListening();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mFontSeekListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                // The size is applied while dragging, but the re-layout waits for the drag to end.
                ReadSettings.getInstance().setTextSize(progress, true);
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar)
            {
                TextViewerActivity.this.fontChanged = true;
                TextViewerActivity.this.onResume();
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
            }
        };
        lightSeekListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                if (TextViewerActivity.this.brightnessHelper != null)
                {
                    TextViewerActivity.this.brightnessHelper.setBrightness(progress);
                    bar.setProgress(progress);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar)
            {
                if (TextViewerActivity.this.brightnessHelper != null)
                {
                    TextViewerActivity.this.brightnessHelper.saveBrightness(bar.getProgress());
                }
                if (ReadSettings.getInstance().isFollowSystemBrightness())
                {
                    TextViewerActivity.this.updateFollowSystem(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
            }
        };
        mSettingPanelClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                TextViewerActivity.this.hideMenu();
                TextViewerActivity.this.toggleSettingPanel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        fileInfoClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (!TextUtils.isEmpty(TextViewerActivity.this.pendingPath))
                {
                    String cacheKey = TextViewerActivity.this.getCacheKey(TextViewerActivity.this.pendingPath, "");
                    if (!TextUtils.isEmpty(cacheKey))
                    {
                        new File(cacheKey);
                        TextViewerActivity.this.firstRun = false;
                    }
                }
                else if (!TextUtils.isEmpty(TextViewerActivity.this.localFilePath))
                {
                    new File(TextViewerActivity.this.localFilePath);
                    TextViewerActivity.this.firstRun = false;
                }
                TextViewerActivity.this.hideMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // selectedIndex is never read in this listener.
        bookUrlClickListener = new View.OnClickListener()
        {
            private int selectedIndex = -1;

            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (!TextUtils.isEmpty(TextViewerActivity.this.pendingPath))
                {
                    TextViewerActivity.this.getCacheKey(TextViewerActivity.this.pendingPath, "");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        errorClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                ReadErrorReportActivity.start(
                    TextViewerActivity.this,
                    TextViewerActivity.this.pendingPath,
                    TextViewerActivity.this.pendingSelection,
                    TextViewerActivity.this.getBookName(),
                    TextViewerActivity.this.chapterIndex,
                    TextViewerActivity.this.getChapterName()
                );
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        openUrlClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                try
                {
                    String urlExtra = TextViewerActivity.this.getIntent().getStringExtra("key_primeval_url");
                    String currentBookId = TextViewerActivity.this.pendingPath;
                    TextUtils.isEmpty(TextUtils.isEmpty(currentBookId) ? TextViewerActivity.this.parseBookId(urlExtra) : currentBookId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                TextViewerActivity.this.hideMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // Pauses listening on a ringing or active call while the player reports that it is
        // playing, and resumes it on idle while the player reports it paused.
        mPhoneStateListener = callStateListener = new PhoneStateReceiver.CallStateListener()
        {
            @Override
            public void onCallIdle()
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.getPlayState() == 2)
                {
                    TextViewerActivity.this.ttsPlayer.resumePlayback();
                    TextViewerActivity.this.refreshListenPanel();
                }
            }

            @Override
            public void onCallRinging()
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.getPlayState() == 1)
                {
                    TextViewerActivity.this.ttsPlayer.pausePlayback();
                }
            }

            @Override
            public void onCallOffhook()
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.getPlayState() == 1)
                {
                    TextViewerActivity.this.ttsPlayer.pausePlayback();
                }
            }
        };
        mDownloadListener = mediaButtonListener = new MediaButtonListener()
        {
            @Override
            public void onPause()
            {
                if (TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.stopAutoScroll(true);
                    TextViewerActivity.this.ttsPlayer.pausePlayback();
                    TextViewerActivity.this.refreshListenPanel();
                }
            }

            @Override
            public void onPlay()
            {
                if (TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.ttsPlayer.requestAudioFocus();
                    TextViewerActivity.this.ttsPlayer.resumePlayback();
                    TextViewerActivity.this.ttsPlayer.setPaused(false);
                    TextViewerActivity.this.updateListenNotification();
                    TextViewerActivity.this.refreshListenPanel();
                }
            }

            @Override
            public void onToggle()
            {
                // Listen state 1 pauses, and state 2 resumes with audio focus. Other states are
                // ignored.
                if (TextViewerActivity.this.getListenState() == 1)
                {
                    if (TextViewerActivity.this.ttsPlayer != null)
                    {
                        TextViewerActivity.this.stopAutoScroll(true);
                        TextViewerActivity.this.ttsPlayer.pausePlayback();
                    }
                }
                else if (TextViewerActivity.this.getListenState() == 2 && TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.ttsPlayer.requestAudioFocus();
                    TextViewerActivity.this.ttsPlayer.resumePlayback();
                    TextViewerActivity.this.ttsPlayer.setPaused(false);
                    TextViewerActivity.this.updateListenNotification();
                    TextViewerActivity.this.refreshListenPanel();
                }
            }
        };
        tagClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                view.getTag();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        mTabClickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                if (view.isSelected())
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Tabs act like radio buttons. Tapping the selected one does nothing, and exactly
                // one tab ends up selected.
                for (int i = 0; i < TextViewerActivity.this.pageViews.length; i++)
                {
                    if (view == TextViewerActivity.this.pageViews[i])
                    {
                        TextViewerActivity.this.selectTab(i);
                        view.setSelected(true);
                    }
                    else
                    {
                        TextViewerActivity.this.pageViews[i].setSelected(false);
                    }
                }
                TextViewerActivity.this.updateTabContent();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }

    /**
     * Opens a chapter file through the file browser extras. fileList and isBatch are accepted but
     * not added to the intent.
     */
    public static void startFromFile(Activity from, String absolutePath, String chapterName, int index, ArrayList<String> fileList, boolean isBatch, String bookId)
    {
        Intent intent = new Intent(from, TextViewerActivity.class);
        Bundle extras = new Bundle();
        extras.putString("from", "filebrowser");
        extras.putString("absolutePath", absolutePath);
        extras.putString("chapterName", chapterName);
        extras.putString("bookId", bookId);
        extras.putInt("chapterIndex", index);
        intent.putExtras(extras);
        from.startActivity(intent);
    }

    /**
     * Opens a reading page. The matchesPair check with 1666 and 1500 gates the call. The offset is
     * narrowed to int.
     */
    public static void openChapter(Activity from, ReadPage readPage, boolean startMain)
    {
        if (!UiUtils.matchesPair(1666, 1500))
        {
            return;
        }

        Intent i = new Intent(from, TextViewerActivity.class);
        Bundle extras = new Bundle();
        extras.putString("from", "filebrowser");
        extras.putString("absolutePath", readPage.filePath);
        extras.putString("chapterName", readPage.chapterName);
        extras.putString("bookId", readPage.bookId);
        extras.putInt("chapterIndex", readPage.chapterIndex);
        extras.putInt("sectOffset", (int) readPage.offset);
        extras.putStringArrayList("fileList", null);
        i.putExtras(extras);

        // From inside the reader it restores state in place. With startMain it returns the intent
        // as RESULT_OK. Otherwise it starts a new reader.
        if (from instanceof TextViewerActivity)
        {
            ((TextViewerActivity) from).restoreState(null, i);
        }
        else if (startMain)
        {
            from.setResult(Activity.RESULT_OK, i);
        }
        else
        {
            from.startActivity(i);
        }
    }
	public static final String MARK_BOOK_ID_KEY = "markBookId";
	public static final int MAX_FONT_LEVEL = 9;
	private RelativeLayout rootLayout = null;
	private View bottomMenuView = null;
	private Bundle bundleState = null;
	private Bundle bundleExtras = null;
	private boolean listenScreenOn = false;
	public static final int SPECIAL_STATE_CODE = -6;
	public int displayMode = 0;
	private boolean isFromRabbitMq = false;
	DrawerHelper chapterLoader;
	BookChapterController chapterController;
	FullBookPopupWindow fullBookPopup;
	private FrameLayout contentFrame;
	private StatusBarTrusteer mStatusViewHelper;
	private TextPanelBuilder mTextPanelBuilder;
	private BatteryMonitor mTextPanelHelper;
	private HeadsetReceiver mBookDownloader;
	public PhoneStateReceiver mPhoneStateReceiver;// 来电
	private ReadingRewardManager lifecycleListener;
	private ReaderViewModelFactory bookLoader;
	private ReadSettingManager readSettingManager;
	private KeyboardWatcher mNetworkMonitor;
	private Runnable mChapterLoader;
	private View.OnClickListener mClickListener;
	public Handler chapterHandler;
	private PhoneStateReceiver.CallStateListener mPhoneStateListener;
	private HeadsetReceiver.HeadsetListener mDownloadListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Window win = getWindow();
		// FLAG_SECURE is set before super.onCreate so the window is never captured by screenshots
		// or shown in the recents thumbnail.
		win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// The theme has to be applied before super.onCreate and setContentView for it to take
		// effect on this window.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		autoScroll = true;
		boolean isChinese = ResourceUtils.getBoolean2(R.bool.typeset_chinese);
		// Typeset mode 3 is used when the resource flag marks Chinese typesetting, 4 otherwise.
		CharsetUtils.setTypesetMode(isChinese ? 3 : 4);

		View textBrowser;
		// Inflating the reader layout is retried once after a GC request; if the second attempt
		// also throws, the activity finishes without further setup.
		try {
			textBrowser = View.inflate(this, R.layout.textbrowser, null);
			ViewHelper.setupView(textBrowser);
		} catch (Exception e) {
			Logger.error(e);
			System.gc();
			try {
				textBrowser = View.inflate(this, R.layout.textbrowser, null);
				ViewHelper.setupView(textBrowser);
			} catch (Exception m) {
				Logger.error(m);
				System.gc();
				this.finish();
				return;
			}
		}
		chapterLoader = new DrawerHelper(this);
		final View bookList = LayoutInflater.from(this).inflate(R.layout.book_category, null);
		chapterController = new BookChapterController(this, bookList, new BookChapterController.ChapterListener() {
			@Override
			public void onChapterChanged(ReadPage page) {
				// The drawer closes 100 ms after a chapter pick, letting the chapter change start
				// first; nothing happens if messageHandler is null.
				if (messageHandler != null)
					messageHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (chapterLoader != null) {
								chapterLoader.closeDrawer();
							}
						}
					}, 100);
			}
		});
		View main = chapterLoader.createDrawer(textBrowser, bookList);
		chapterLoader.refreshScrim();
		chapterController.loadSavedChapter();

		NoteCache.setOwner(TextViewerActivity.this);
		SmartSplitChapter.release();
		if (savedInstanceState != null) {
			bundleState = savedInstanceState;
		}

		if (autoScrollBundle != null) {
			// bundleExtras takes the static autoScrollBundle only when the activity is being
			// recreated; a fresh launch leaves it null even if the static bundle is set.
			bundleExtras = (savedInstanceState == null) ? null : autoScrollBundle;
		}
		cleanupMode = settings.getCleanupMode();
		// When the saved state records screen listening, power is not acquired again here.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isListenScreen", false) == true) {
			listenScreenOn = true;
		} else {
			acquirePower();
		}
		TextPanelInsets.applyStatusBarAndNotch(this);
		setContentView(main);

		initViews();
		textBrowser.setFocusable(true);

		// Without a file path there is nothing to open, so the activity finishes after views are
		// set up but before any book state is read.
		if (filePath == null) {
			finish();
			return;
		}

		if (settings.isSmartSplitEnabled()) {
			BaseTypesetter.clearTypeset2();
		}

		updateScreenSize();
		final Bundle ext = extras;
		final String from = sourceFrom;

		// 联网阅读
		if ((ext != null && ext.getBoolean("ro", false)) || (from != null && (from.equals("chapteractivity") || from.equals("online")))) {
			if (ext != null) {
				chapterIndex = ext.getInt("chapterIndex");
				applyPower();
				lastPageText = ext.getString("siteID");
				pendingPath = ext.getString("bookID");
				readingMode = ext.getInt("siteFlag");
			}
			ensureBookId();
		} else if (StringUtil.isEmpty(getIntent().getStringExtra("key_primeval_url"))) {
			if (from != null && (from.equals("RARBrowser") || from.equals("history"))) {
				// This branch reads from ext without a null check, so these sources are expected
				// to always launch with extras.
				chapterIndex = ext.getInt("chapterIndex");
				applyPower();
			} else {
				final Bundle currentExtras = extras;
			}
		}
		// chapterIndex is read again from extras unconditionally, overriding whatever the branches
		// above set; extras must be non-null here.
		this.chapterIndex = extras.getInt("chapterIndex");
		ensureBookId();

		String localViewCacheKey = null;
		// The view cache key is the lowercase MD5 of the book id when it is set and not "0", else
		// of the file path.
		if (!TextUtils.isEmpty(pendingPath) && !"0".equals(pendingPath)) {
			localViewCacheKey = UiUtils.md5OfLower(pendingPath);
		} else if (!TextUtils.isEmpty(filePath)) {
			localViewCacheKey = UiUtils.md5OfLower(filePath);
		}

		LocalViewCache localViewCache = null;
		if (!TextUtils.isEmpty(localViewCacheKey)) {
			HashMap<String, SoftReference<LocalViewCache>> localViewCacheMap = LocalViewCacheManager.getViewCache();
			// The cache map holds soft references, so both the entry and its referent can be null;
			// the disk store is the fallback once the entry was collected.
			if (localViewCacheMap.get(localViewCacheKey) != null && localViewCacheMap.get(localViewCacheKey).get() != null) {
				localViewCache = localViewCacheMap.get(localViewCacheKey).get();
			} else {
				localViewCache = LocalViewCacheStore.load(localViewCacheKey);
			}
			// The entry is removed whether it came from memory or disk, so a cached view is
			// consumed by at most one activity instance.
			localViewCacheMap.remove(localViewCacheKey);
		}
		// Pages prepared from a cache with a path reuse its drawing helpers and header info;
		// otherwise a blank TextDraw is built from filePath and shows its empty view until content
		// arrives.
		if (localViewCache != null && !TextUtils.isEmpty(localViewCache.getPath())) {
			textDraw = new TextDraw(this, localViewCache.getPath(), localViewCache.getBookID(), localViewCache.getUrl(),
					localViewCache.getChapterIndex(), localViewCache.getChapterName(), getChapterTitle2());
			textDraw.setPageDrawHelper(localViewCache.getPageDrawHelpers());
			textDraw.setIsDrawableCache(true);
			ReadHeaderPainter.getInstance().loadDisplayInfo(localViewCache.getSerDisplayInfoHelper());
			// The cache is released after its helpers are handed to textDraw, so it must not be
			// read again past this point.
			localViewCache.release();
		} else {
			int index = chapterIndex;
			try {
				// The launch intent's chapterIndex wins over the field here; if extras are missing
				// the exception is swallowed and the field value stands.
				index = getIntent().getExtras().getInt("chapterIndex");
			} catch (Exception e) {
				e.printStackTrace();
			}
			textDraw = new TextDraw(this, filePath, null, null, index, chapterName, getChapterTitle2());
			textDraw.setEmptyView(true);
		}
		updateMenuVisibility();

		rootLayout = findViewById(R.id.textbrowseview);
		addTextDrawToLayout();
		addStatePanel();
		addStateBanner();
		mTextPanelHelper = new BatteryMonitor(this);
		mTextPanelHelper.setListener(mBatteryListener);

		try {
			int Version = android.os.Build.VERSION.SDK_INT;
			// Below API 26 background services may still be started freely; on 26 and above this
			// start is skipped.
			if (Version < 26) {
				Intent intent = new Intent(this.getApplicationContext(), SmartSplitChapter.class);
				getApplicationContext().startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearTextDrawSelection();

		// init View Helpers
		try {
			mStatusViewHelper = StatusBarTrusteer.create(this);
			mStatusViewHelper.setVisibilityListener(mPageSwitchListener);
			mStatusViewHelper.setViews(new View[]{bottomMenuView});

			brightnessHelper = BrightnessRegulator.create(this, contentFrame);
			brightnessHelper.setListener(brightnessListener);

			autoScrollController = ScrollSpeedPanel.create(this, contentFrame);
			autoScrollController.setListener(mRollingListener);
		} catch (Throwable e) {
			Logger.error(e);
		}

		if (getIntent().getStringExtra("key_primeval_url") != null) {
			UiUtils.isPurchaseHintShown(0L);
		}
		registerScreenReceiver();
		TextViewerReceiver.register(this);

		mTextPanelBuilder = new TextPanelBuilder();

		if (extras != null) {
			isFromRabbitMq = extras.getBoolean("isFromRabbitMq", false);
		}
		releasePower();

		if (lastPageText == null && !TextUtils.isEmpty(filePath)) {
			// The book "info" file sits in the same directory as the chapter file; the path up to
			// and including the last '/' is kept. For "/a/b/c.txt" this gives "/a/b/info".
			File info = new File(filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info");
			Book book = Book.readFromFile(info);
			if (book != null) {
				lastPageText = book.getSiteId();
			}
		}

		lastPosition = chapterIndex;
		autoScrolling = (savedInstanceState == null) ? getIntent().getBooleanExtra("key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll");
		// Auto scroll is turned off on a locked keyguard, or when the stored bundle says it was
		// not scrolling; the bundle is then flagged so later checks see true.
		if ((autoScrolling && autoScrollBundle != null && !autoScrollBundle.getBoolean("key_auto_scroll", false)) || UiUtils.isKeyguardLocked(this)) {
			autoScrolling = false;
			if (autoScrollBundle != null) {
				autoScrollBundle.putBoolean("key_auto_scroll", true);
			}
		}
		// resolve the jumping state
		if ((savedInstanceState == null && autoScrollBundle == null) || !isJumping) {
			displayMode = getIntent().getIntExtra("key_jump_state", 0);
		} else {
			displayMode = 0;
		}
		// A stored bundle that does not match the current saved state is dropped so stale
		// auto-scroll data is not reused.
		if (autoScrollBundle != null && !matchesSavedState(autoScrollBundle)) {
			autoScrollBundle = null;
		}
		if (displayMode != 0) {
			isJumping = false;
		}
		// Auto play mode comes from the intent only on a fresh launch or after a resume; mode 2
		// also shows the black overlay layer.
		if ((savedInstanceState == null && autoScrollBundle == null) || isResumed) {
			autoPlayMode = getIntent().getIntExtra("key_auto_playbook", 0);
			if (autoPlayMode == 2) {
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}
		} else {
			autoPlayMode = 0;
		}

		// A nonzero bookshop auto-play extra replaces the regular auto-play value under the same
		// launch conditions.
		if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
			if ((savedInstanceState == null && autoScrollBundle == null) || isResumed) {
				autoPlayMode = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0);
			} else {
				autoPlayMode = 0;
			}
		}

		// Any nonzero auto play mode marks the activity as resumed and playing, so later
		// recreation keeps reading the intent values.
		if (autoPlayMode != 0) {
			isResumed = true;
			autoPlaying = true;
		}

		// Jumping between chapters reuses this activity type, so the transition animation is
		// suppressed to make the switch look seamless.
		if (displayMode != 0) {
			this.overridePendingTransition(0, 0);
		}
		mNeedChapterRefresh = getIntent().getBooleanExtra("need_to_jump_next", false);
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				startService(new Intent(getBaseContext(), OutKeepService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		registerButtonReceiver();

		// 注册来电消息广播
		IntentFilter phoneFilter = new IntentFilter();
		phoneFilter.addAction("android.intent.action.PHONE_STATE");
		mPhoneStateReceiver = new PhoneStateReceiver();
		mPhoneStateReceiver.setListener(mPhoneStateListener);

		registerReceiver(mPhoneStateReceiver, phoneFilter);
		// lastPageText is normalized to an empty string so later code and bundles never see null.
		if (lastPageText == null) {
			lastPageText = "";
		}

		if (hasBookPath()) {
			updatePageCache();
		}

		mBookDownloader = new HeadsetReceiver();
		mBookDownloader.setListener(mDownloadListener);
		HeadsetReceiver.register(this, mBookDownloader, mDownloadListener);

		mNetworkMonitor = new KeyboardWatcher(this);
		mNetworkMonitor.setListener(new KeyboardWatcher.KeyboardListener() {
			@Override
			public void onKeyboardHidden() {
				hideMenuPanels(true);

			}

			@Override
			public void onKeyboardShown() {
			}
		});

		// This repeats the info file read from above, again relying on filePath containing a '/'.
		Book.readFromFile(new File(filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info"));

		try {
			initJumpAndSearchViews();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		lifecycleListener = new ReadingRewardManager(this, pendingPath);
		viewModelFactory = bookLoader = new ReaderViewModelFactory(pendingPath, new ChapterBuyViewModel.Listener() {
			@Override
			public void onOnlineObject(OnlineHanderObject object) {
				if (textDraw != null) {
					textDraw.setWaiting(false);
				}

				if (fullBookPopup != null && fullBookPopup.isShowing()) {
					fullBookPopup.dismiss();
				}

				if (object != null) {
					// A loaded online chapter is opened by rebuilding the launch intent and
					// restoring state in place; jump state -1 means previous chapter, -2
					// otherwise.
					Intent intent = new Intent(TextViewerActivity.this, TextViewerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("absolutePath", object.getPath());
					bundle.putBoolean("key_auto_scroll", object.isAutoScroll());
					bundle.putInt("key_auto_playbook", object.getAutoPlayBookState());
					bundle.putInt("key_jump_state", object.isJumpToPrev() ? -1 : -2);
					bundle.putString("from", sourceFrom);
					bundle.putInt("chapterIndex", object.chapterIndex);
					bundle.putString("siteID", lastPageText);
					bundle.putString("bookID", pendingPath);
					bundle.putInt("sectOffset", (int) object.offset);
					intent.putExtra("siteFlag", 1);
					intent.putExtra("ro", true);
					intent.putExtras(bundle);
					restoreState(null, intent);
				} else {
					registerBookInterface();
				}
			}

			@Override
			public void onChapter(ChapterItem chapterItem) {
				// Chapter switching from the view model only proceeds when the app meta check
				// passes; null chapters and chapters with no local file are ignored.
				if (!AppMetaUtils.matchesMask(111222, 500)) {
					return;
				}

				if (chapterItem == null) {
					return;
				}

				String filePath = chapterItem.findLocalFile(pendingPath);

				if (!TextUtils.isEmpty(filePath)) {
					onChapterPathChanged(filePath, chapterItem.index);
				}
			}
		});
		initViews2();
		final ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
		viewModel.loadChapterPage(lastPosition);
		// This observer runs once: it starts chapter downloads for the current position, then
		// unregisters itself.
		viewModel.getChapterCache().observe(this, new Observer<ChapterList>() {
			@Override
			public void onChanged(ChapterList chapterInfo) {
				ChapterBuyViewModel viewModel1 = getViewModel(ChapterBuyViewModel.class, bookLoader);
				viewModel1.downloadChapters(lastPosition);
				applyPower();
				viewModel1.getChapterCache().removeObserver(this);
			}
		});

		viewModel.loadBoughtChapters();
		viewModel.getChapterBuyTip().observe(this, new Observer<ChapterBuyTipData>() {
			@Override
			public void onChanged(final ChapterBuyTipData data) {
				if (data == null) {
					return;
				}

				// The buy tip popup is created lazily on the first tip and reused afterwards; only
				// its content and data are refreshed on later tips.
				if (buyChapterPopup == null) {
					buyChapterPopup = new BuyChapterTipPopupWindow(TextViewerActivity.this) {
						@Override
						public void dismiss() {
							// Dismissing the popup always clears the text panel's waiting state so
							// page turns are not blocked.
							super.dismiss();
							if (textDraw != null) {
								textDraw.setWaiting(false);
							}
						}
					};
					buyChapterPopup.setBuyChapterListener(new BuyChapterTipPopupWindow.ChapterBuyListener() {

						@Override
						public void onConfirm(final ChapterBuyTipData tipData, boolean dismissNextTime) {
							final ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
							final ChapterList currentChapterList = viewModel.getChapterCache().getValue();
							// currentChapter is not null-checked; an index missing from the list
							// would fail when building the buy request.
							if (currentChapterList != null) {
								final ChapterItem currentChapter = currentChapterList.findChapterByIndex(tipData.chapterIndex);
								viewModel.buyChapter(viewModel.getChapterCache().getValue().getChapterUrl(currentChapter), tipData.chapter.name, currentChapter.getNamedZipPath(currentChapterList.bookId), tipData.chapterIndex, new FileFetchTask.ResultCallback() {

									@Override
									public void onComplete(String localFile, String absoluteFile, int result) {
										final OnlineHanderObject object = data.object;

										Intent intent = new Intent(TextViewerActivity.this, TextViewerActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("absolutePath", localFile);
										bundle.putBoolean("key_auto_scroll", object.isAutoScroll());
										bundle.putInt("key_auto_playbook", object.getAutoPlayBookState());
										// After a purchase the chapter is reopened with the
										// current jump state and the index returned by the
										// download result.
										bundle.putInt("key_jump_state", TextViewerActivity.this.displayMode);
										bundle.putString("from", sourceFrom);
										bundle.putInt("chapterIndex", result);
										bundle.putString("siteID", lastPageText);
										bundle.putString("bookID", pendingPath);
										intent.putExtra("siteFlag", 1);
										intent.putExtra("ro", true);
										intent.putExtras(bundle);
										restoreState(null, intent);
										if (buyChapterPopup != null) {
											buyChapterPopup.dismiss();
										}
									}

									@Override
									public void showError(String errorMessage) {
										super.showError(errorMessage);
										Chooser chooser = new Chooser();
										chooser.activity = TextViewerActivity.this;
										// Interface 10006 is triggered on buy errors, the same
										// call used for recharge below.
										CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, chooser);
									}
								});
								// The "don't ask again" choice is stored per book id, and only
								// when a chapter list was available.
								if (dismissNextTime) {
									BuyHintStore.addHint(currentChapterList.bookId);
								}
							}
						}

						@Override
						public void onBatchSelected(String type, ChapterBuyTipData selectedTipData) {
							ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
							viewModel.checkMultiBuy(type, selectedTipData, new FileFetchTask.ResultCallback() {
								@Override
								public void showError(String errorMessage) {
									super.showError(errorMessage);
									Chooser chooser = new Chooser();
									chooser.activity = TextViewerActivity.this;
									CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, chooser);
								}

								@Override
								public void onComplete(String localFile, String absoluteFile, int result) {
								}
							});
						}
					});
				}
				buyChapterPopup.updateContentView();
				buyChapterPopup.setBuyTipData(data);
				buyChapterPopup.showPopup();
			}
		});
		viewModel.getCheckMsg().observe(this, new Observer<MultiBuyCheckResponse.CheckMsg>() {
			@Override
			public void onChanged(MultiBuyCheckResponse.CheckMsg msg) {
				// A multi-buy check message replaces the tip popup with a confirm dialog;
				// confirming refreshes purchase state with the dialog's close flag.
				if (buyChapterPopup != null) {
					buyChapterPopup.dismiss();
				}

				TwoButtonDialog dialog = new TwoButtonDialog(TextViewerActivity.this, msg.message, getString(R.string.cancel), getString(R.string.confirm), ReadSettings.getInstance().isNightMode());
				dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
					@Override
					public void onButton2Click(boolean close) {
						ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
						viewModel.refreshAfterBuy(close);
					}

					@Override
					public void onButton1Click() {

					}
				});
				dialog.show();
			}
		});

		viewModel.getWmlInfos().observe(this, new Observer<ArrayList<ContentResponse.MulityWMLInfo>>() {
			@Override
			public void onChanged(ArrayList<ContentResponse.MulityWMLInfo> wmlInfos) {
				if (buyChapterPopup != null) {
					buyChapterPopup.setBatchInfos(wmlInfos);
				}
			}
		});

		if (uiHandler != null) {
			// The chapter loader runs 5 seconds after setup, and only when uiHandler exists at
			// this point.
			uiHandler.postDelayed(mChapterLoader, 5000);
		}

		viewModel.loadBookInfo();
		viewModel.getVoidData().observe(this, new Observer<Void>() {
			@Override
			public void onChanged(Void data) {
				StatReporter.reportEvent(StatCodes.codeYd000);
				Chooser chooser = new Chooser();
				chooser.activity = TextViewerActivity.this;
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, chooser);
			}
		});

		viewModel.getFullBook().observe(this, new Observer<FullBookData>() {
			@Override
			public void onChanged(final FullBookData data) {
				if (fullBookPopup == null) {
					// Closing the full-book popup releases the text panel's waiting state and
					// hides any loading indicator shown by a purchase.
					fullBookPopup = new FullBookPopupWindow(TextViewerActivity.this) {
						@Override
						protected void onDismissed() {
							super.onDismissed();
							if (textDraw != null) {
								textDraw.setWaiting(false);
							}
							dismissLoading();
						}
					};

					fullBookPopup.setListener(new FullBookPopupWindow.FullBookListener() {
						@Override
						public void onRecharge() {
							Chooser chooser = new Chooser();
							chooser.activity = TextViewerActivity.this;
							CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, chooser);
						}

						@Override
						public void onBuy(FullBookData data) {
							// Loading stays visible until the purchase callback; on success the
							// bought chapter is opened and the panel is unblocked when done.
							showLoadingIfNeeded();
							viewModel.buyFullBook(data, new ContentViewModel.BuyCallback() {
								@Override
								public void onSuccess(FullBookData bookData) {
									dismissLoading();
									viewModel.openChapter(bookData.chapterIndex, bookData.object, new ChapterBuyViewModel.DoneCallback() {
										@Override
										public void onComplete() {
											if (textDraw != null) {
												textDraw.setWaiting(false);
											}
										}

									});
								}

								@Override
								public void onFailure(String errorMessage) {
									dismissLoading();
									ToastUtils.showShortText(errorMessage);
								}
							});

						}
					});
				}
				showSettingPanel();
				fullBookPopup.updateContentView();
				fullBookPopup.setBookData(data);
				fullBookPopup.showPopup();
				// the user's coins, fresh: their answer reaches the pop through the 10005 observer
				registerPlaybackInterface();
			}
		});

		viewModel.getBookBasicInfo().observe(this, new Observer<BookBasicInfo>() {
			@Override
			public void onChanged(BookBasicInfo bookBasicInfo) {
				refreshChapterTitle();
			}
		});

		registerUserInfoInterface();

		mBookSettingHelper = readSettingManager = new ReadSettingManager(this, brightnessHelper);
		// The chapter list is loaded before the view model is attached, so the controller has book
		// data before reader callbacks arrive.
		applyNavigationBarColor();
		chapterController.loadChapter(pendingPath);
		chapterController.setReader(viewModel);
	}
    public static final int REQUEST_CODE_LOGIN = 1111;
    public static final int NO_POSITION = -1001;
    boolean enabled = true;
    private HashSet<Integer> chapterIdSet = new HashSet<>();
    NavigationBar navigationBar;
    private BookSource previousReader = null;
    private Handler drawFinishHandler;
    private Handler toolControlHandler;
    private int chapterIndex2 = 0;
    private long readLocation = 0;
    private Button searchButton = null;
    private HashSet<String> pendingChapterIds = new HashSet<>();
    private Boolean chapterSwitchPending = false;
    private boolean stateRestored = false;
    private Handler adjustScrollHandler;

    /**
     * isLightTheme selects a white navigation bar and otherwise a black one.
     */
    private void applyNavigationBarColor() {
        boolean night = ReadSettings.getInstance().isLightTheme();
        int color = night ? R.color.white : R.color.black;
        ImmersionBar.with(this)
                .navigationBarColor(color)
                .init();
    }

    private void loadResponseData() {
        ScoreChapterApi.fetchChapterScore(pendingPath, pendingSelection,
                new ScoreChapterApi.ScoreCallback() {
                    @Override
                    public void onScoreLoaded(Response9085Data data) {
                        applyResponseData(data);
                    }
                });
    }

    private void applyResponseData(Response9085Data data) {
        if (textDraw != null) {
            textDraw.updateNoteContent(data, pendingSelection);
        }
    }

    private void registerBookInterface() {
        Chooser chooser = new Chooser();
        chooser.activity = this;
        chooser.value = pendingPath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10007, chooser);
    }

    private void registerUserInfoInterface() {
        Chooser chooser = new Chooser();
        chooser.activity = this;
        chooser.value = new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData value) {
                updateUserInfo(value);
            }

            public void updateUserInfo(UserInfoData value) {
                if (fullBookPopup != null) {
                    fullBookPopup.setUserInfo(value);
                }
            }
        };
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10005, chooser);
    }

    private void registerPlaybackInterface() {
        Chooser chooser = new Chooser();
        chooser.activity = this;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10004, chooser);
    }

    /**
     * Modes 0, 1 and 2 map to portrait, landscape and unspecified orientation and set isFlipping.
     * Any other value leaves the orientation unchanged with isFlipping false, yet is still stored
     * in the settings. Always returns false.
     */
    protected boolean acquirePower() {
        isFlipping = false;
        switch (cleanupMode) {
            case 0:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isFlipping = true;
                break;
            case 1:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isFlipping = true;
                break;
            case 2:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                isFlipping = true;
                break;
        }
        ReadSettings.getInstance().setOrientation(cleanupMode);
        return false;
    }

    /**
     * Records the current chapter index; the set ignores repeats.
     */
    void releasePower() {
        int chapterIndex = this.chapterIndex;
        chapterIdSet.add(chapterIndex);
    }

    /**
     * Fills the book id from the intent only when none is set and the extra is not empty, so an
     * existing id is never overwritten.
     */
    private void ensureBookId() {
        if (pendingPath == null) {
            Intent intent = getIntent();
            String bookId = intent.getStringExtra("bookId");
            if (!TextUtils.isEmpty(bookId)) {
                pendingPath = bookId;
            }
        }
    }

    /**
     * Registration here is paired with unregistration in onStop, so the monitor only receives
     * updates while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mTextPanelHelper != null) {
            mTextPanelHelper.register();
        }
        autoScroll = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTextPanelHelper != null) {
            mTextPanelHelper.unregister();
        }
        autoScroll = false;
    }

    private boolean isMenuVisible() {
        return mMainMenu != null && mMainMenu.getVisibility() == View.VISIBLE;
    }

    private boolean isMenuHidden() {
        return mMainMenu == null || mMainMenu.getVisibility() != View.VISIBLE;
    }

    /**
     * Each helper is released and then nulled so that a later restoreState builds new ones. A
     * failure while detaching the draw view is printed, and the reference is still cleared.
     */
    private void releaseReaderResources() {
        if (textDraw != null) {
            try {
                textDraw.release();
                textDraw.clearAllCaches();
                RelativeLayout parent = findViewById(R.id.textbrowseview);
                parent.removeView(textDraw);
            } catch (Exception e) {
                e.printStackTrace();
            }
            textDraw = null;
        }

        if (currentReader != null) {
            currentReader.reset();
            currentReader = null;
        }

        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }

        if (ttsPlayer != null) {
            ttsPlayer.release(false);
            ttsPlayer = null;
        }

        cancelPlaybackNotification();

        if (autoScrollController != null) {
            autoScrollController.release();
            autoScrollController = null;
        }

        if (brightnessHelper != null) {
            brightnessHelper.release();
            brightnessHelper = null;
        }

        if (mStatusViewHelper != null) {
            mStatusViewHelper.release();
            mStatusViewHelper = null;
        }

        if (isMenuVisible()) {
            hideSearchPanel();
        }

        autoScrollBundle = null;
        bundleState = null;
        bundleExtras = null;
        mPendingMessageHolder = null;

        unbindPlaybackService();

        // Message 4 is removed so a queued one cannot run against the resources released above.
        if (messageHandler != null) {
            messageHandler.removeMessages(4);
        }

        System.gc();
    }

    /**
     * An empty id or "0" means no book id, so the cache is keyed by the file path instead.
     */
    private void clearLocalViewCache() {
        if (TextUtils.isEmpty(pendingPath) || "0".equals(pendingPath)) {
            LocalViewCacheStore.delete(filePath);
        } else {
            LocalViewCacheStore.delete(pendingPath);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState, Intent intent) {
        if (textDraw != null) {
            textDraw.refreshNoteHighlights();
        }

        // Teardown runs before super.restoreState so the previous TextDraw, readers and player are
        // gone before the base class reads the new intent and state.
        releaseReaderResources();

        super.restoreState(savedInstanceState, intent);

        chapterSwitchPending = false;

        int initialIndex = chapterIndex = getIntent().getExtras().getInt("chapterIndex");

        updateScreenSize();

        // TextDraw is built fresh on every restore, after the old one was torn down above, so the
        // handlers must be attached again here; the old view no longer receives them.
        textDraw = new TextDraw(TextViewerActivity.this, filePath, null, null, initialIndex,
                chapterName, getChapterTitle2());
        textDraw.setEmptyView(true);
        textDraw.setHistoryHandler(historyHandler);
        textDraw.setDrawFinishHandler(drawFinishHandler);
        textDraw.setToolControlHandler(toolControlHandler);
        textDraw.setinitFinishHandler(initFinishHandler);
        textDraw.setAdjustScrollHandler(adjustScrollHandler);

        addTextDrawToLayout();

        addStatePanel();
        addStateBanner();

        if (extras.getBoolean("ro", false)
                || (sourceFrom != null && (sourceFrom.equals("chapteractivity")
                || sourceFrom.equals("online")))) {
            chapterIndex = extras.getInt("chapterIndex");
            lastPageText = extras.getString("siteID");
            pendingPath = extras.getString("bookID");
            ensureBookId();
            applyPower();
            readingMode = extras.getInt("siteFlag");
        }

        clearTextDrawSelection();

        // Without a site id from the intent, it is read from an "info" file beside the book file;
        // for example "/books/a/1.txt" gives "/books/a/info".
        if (lastPageText == null) {
            String strbookInfo = filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info";
            File filebookInfo = new File(strbookInfo);
            Book book = Book.readFromFile(filebookInfo);
            if (book != null) {
                lastPageText = book.getSiteId();
            }
        }

        // Books opened from the archive browser or history take the chapter index from the extras
        // even when the earlier branch did not.
        if (sourceFrom != null && (sourceFrom.equals("RARBrowser") || sourceFrom.equals("history"))) {
            chapterIndex = extras.getInt("chapterIndex");
        }
        lastPosition = chapterIndex;
        // The observer is registered both directly and from the retry callback, because a retry
        // needs a new one-shot observer after the previous one has removed itself.
        ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
        viewModel.loadChapterPage(lastPosition, new ChapterBuyViewModel.RetryCallback() {
            @Override
            public void onRetry() {
                observeChapterData(viewModel);
            }
        });
        observeChapterData(viewModel);

        releasePower();
        if (autoScrollBundle != null) {
            // A saved auto-scroll state applies only to the same book and chapter. It is dropped
            // when the stored path differs from the intent's "absolutePath", when the stored
            // chapter name differs, or when the index differs. A missing index reads as -100,
            // which never equals a real chapter index, so a bundle without one is always dropped.
            String statePath = autoScrollBundle.getString("statePath");
            int stateChapterIndex = autoScrollBundle.getInt("stateChapterIndex", -100);
            String stateChapterName = autoScrollBundle.getString("stateChapterName");
            if ((!TextUtils.isEmpty(statePath) && !statePath.equals(
                    getIntent().getStringExtra("absolutePath")))
                    ||
                    (!TextUtils.isEmpty(stateChapterName) && !stateChapterName.equals(chapterName))
                    ||
                    stateChapterIndex != chapterIndex) {
                autoScrollBundle = null;
            }
        }

        displayMode = getIntent().getIntExtra("key_jump_state", 0);

        try {
            if (mStatusViewHelper == null) {
                mStatusViewHelper = StatusBarTrusteer.create(TextViewerActivity.this);
                mStatusViewHelper.setVisibilityListener(mPageSwitchListener);
                mStatusViewHelper.setViews(
                        new View[]{
                                bottomMenuView,
                        });
            }
            if (brightnessHelper == null) {
                brightnessHelper = BrightnessRegulator.create(TextViewerActivity.this,
                        contentFrame);
                brightnessHelper.setListener(brightnessListener);
            }
            if (autoScrollController == null) {
                autoScrollController = ScrollSpeedPanel.create(TextViewerActivity.this,
                        contentFrame);
                autoScrollController.setListener(mRollingListener);
            }
        } catch (Throwable ex) {
            Logger.error(ex);
        }

        // A fresh launch takes the flag from the intent; a recreated activity takes it from the
        // saved state, so a restore does not replay the launch request.
        autoScrolling = savedInstanceState == null ?
                getIntent().getBooleanExtra("key_auto_scroll", false) :
                savedInstanceState.getBoolean("key_auto_scroll");
        // Auto play is honoured only on a fresh launch with no carried-over auto-scroll state;
        // otherwise it is forced to 0. Mode 2 also uncovers the black overlay layout.
        if (savedInstanceState == null && autoScrollBundle == null) {
            autoPlayMode = getIntent().getIntExtra("key_auto_playbook", 0);
            if (autoPlayMode == 2) {
                findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
            }
        } else {
            autoPlayMode = 0;
        }

        if (autoPlayMode != 0) {
            autoPlaying = true;
        } else {
            autoPlaying = false;
        }

        if (!stateRestored) {
            saveReadingState();
        }

        updateMenuVisibility();
    }

    /**
     * One-shot observer. It removes itself after the first chapter list arrives, then starts
     * chapter downloads from lastPosition and runs applyPower so the chapter id can be resolved
     * from the list.
     */
    private void observeChapterData(ChapterBuyViewModel bookBuyViewModel) {
        bookBuyViewModel.getChapterCache().observe(this, new Observer<ChapterList>() {

            @Override
            public void onChanged(ChapterList chapterItemList) {
                ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class,
                        bookLoader);

                viewModel.downloadChapters(lastPosition);

                viewModel.getChapterCache().removeObserver(this);
                applyPower();
            }
        });
    }

    @Override
    protected void applyPower() {
        try {
            if (chapterController != null) {
                chapterController.selectChapter(chapterIndex);
            }

            // pendingSelection stays as it was when the list is not loaded yet or has no item at
            // chapterIndex; the requests below then use the older id or are skipped when it is
            // empty.
            ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
            ChapterList chapterList = viewModel.getChapterCache().getValue();
            if (chapterList != null) {
                ChapterItem item = chapterList.findChapterByIndex(chapterIndex);
                if (item != null) {
                    pendingSelection = item.chapterInfo.id;
                    pendingChapterIds.add("" + chapterIndex);
                }
            }

            // 请求笔记和书评数据
            if (!TextUtils.isEmpty(pendingSelection)) {

                // The id is pushed into the reader only when it still shows the same chapter, so a
                // late call cannot label a different chapter.
                if (currentReader instanceof com.tormelin.bookread.text.readfile.ChapterItem) {
                    com.tormelin.bookread.text.readfile.ChapterItem source = (com.tormelin.bookread.text.readfile.ChapterItem) currentReader;
                    if (source.getChapterInfo().chapterIndex == chapterIndex) {
                        source.setChapterId(pendingSelection);
                    }
                }

                // Chapters under the preview directory skip the score and note requests.
                if (!PreviewFileHelper.isInPreviewDir(realPath)) {
                    loadResponseData();
                    NoteRequests.loadChapterNotes(pendingPath, pendingSelection,
                            new NoteRequests.DoneCallback() {
                                @Override
                                public void onDone() {
                                    // The callback can arrive after teardown has nulled textDraw,
                                    // so it is checked both before posting and again on the UI
                                    // thread.
                                    if (textDraw != null) {
                                        textDraw.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (textDraw != null) {
                                                    textDraw.refreshPages2();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateChapterIds() {
        try {
            ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
            ChapterList chapterList = viewModel.getChapterCache().getValue();
            if (chapterList != null) {
                ChapterItem item = chapterList.findChapterByIndex(chapterIndex);
                if (item != null) {
                    pendingSelection = item.chapterInfo.id;
                    pendingTitle = item.chapterInfo.name;
                    pendingChapterIds.add("" + chapterIndex);
                }
            }
        } catch (Throwable el) {
            el.printStackTrace();
        }
    }

    /**
     * The chapter id and title are refreshed from the chapter list first so the saved entry
     * matches chapterIndex.
     */
    protected void saveReadingState() {
        updateChapterIds();

        ReadEntry historyItem = new ReadEntry();
        historyItem.key = pendingPath;

        // The real chapter path wins; the draw view's file path is used only when no real path is
        // set.
        if (!TextUtils.isEmpty(realPath)) {
            historyItem.bookAuthor = realPath;
        } else if (textDraw != null) {
            historyItem.bookAuthor = textDraw.getFilePath();
        }

        if (textDraw != null) {
            historyItem.updateTime = textDraw.getActualOffset();
        }

        historyItem.progress = chapterIndex;
        historyItem.bookCover = pendingSelection;// 章节cid
        historyItem.bookName = pendingTitle;

        try {
            PageLayout pageLayout =
                    textDraw == null ? null : textDraw.getCurrentPage();
            // A page counts as the chapter end when its content stops above the bottom limit, or
            // when its last paragraph is the score page. Any failure leaves isEnd at its default
            // and the entry is still saved.
            if (pageLayout != null && pageLayout.getParagraphs() != null
                    && pageLayout.getParagraphs().size() > 0) {
                float y = pageLayout.getContentBottom();
                float b = pageLayout.getBottomLimit();

                ChapterPage chapterPage = pageLayout.getParagraphs()
                        .get(pageLayout.getParagraphs().size() - 1);
                historyItem.isEnd = y < b || chapterPage instanceof ScorePage;
            }
        } catch (Throwable el) {
            // ignored
        }

        BookCache.getInstance().saveEntry(historyItem);
    }

    /**
     * The extension is taken from the last dot, lowercased and including the dot; for example
     * "a/Ch1.TXT" gives ".txt". A path without a dot keeps the previous extension.
     */
    public void onChapterPathChanged(String realChapterPath, int chapterIndex) {
        this.fallbackPath = realChapterPath;

        if (!TextUtils.isEmpty(realChapterPath)) {
            int endPoint = realChapterPath.lastIndexOf('.');
            fileExtension = endPoint >= 0 ? realChapterPath.toLowerCase().substring(endPoint) :
                    this.fileExtension;
        }

        messageHandler.sendEmptyMessage(5);

        if (textDraw != null) {
            textDraw.resetChapterSwitch();
        }

        // Clears a pending wait so the view stops showing its loading state once the new chapter
        // path is known.
        if (textDraw != null && textDraw.isWaiting()) {
            textDraw.setWaiting(false);
        }
    }

    private void refreshChapterTitle() {
        String prompt = "";
        int mode = displayMode;
        String returnMsg = extras.getString("returnMsg");
        if (!TextUtils.isEmpty(returnMsg)) {
            if (prompt.length() != 0) {
                prompt = prompt + "\n";
            }
            prompt = prompt + returnMsg;
            ToastUtils.showLongText(prompt);
            extras.remove("returnMsg");
        }

        if (textDraw != null) {
            textDraw.setChapterTitle(getChapterDisplayName());
        }

        ReadHeaderPainter.getInstance().setChapterName(getChapterDisplayName());
        ReadHeaderPainter.getInstance().setBookName(getBookFileName());
    }

    /**
     * Falls back to the state panel's name when chapterName is empty. A ".txt" or ".zip" suffix is
     * cut in any letter case, e.g. "Intro.TXT" becomes "Intro", before leading digits are stripped
     * and the text is converted.
     */
    private String getChapterDisplayName() {
        // 章节名称
        String name = chapterName;
        if (TextUtils.isEmpty(name)) {
            name = statePanel.getChapterName();
        }
        if (name.lastIndexOf('.') != -1) {
            String lowercase = name.toLowerCase();
            if (lowercase.endsWith(".txt") || lowercase.endsWith(".zip")) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
        }

        name = UiUtils.stripLeadingDigits(name.trim());

        return UiUtils.convertText(name);
    }

    /**
     * Display mode 1 reads the horizontal page getters, mode 0 the vertical ones, and any other
     * mode the stored readLocation and chapterIndex2. Null is returned until both the draw view
     * and the state panel exist.
     */
    @Override
    protected ChapterEntry createChapterEntry() {
        long location;
        if (textDraw != null && statePanel != null) {
            switch (settings.getDisplayMode()) {
                case 1:
                    location = textDraw.getShowLocation_h();
                    return new ChapterEntry(textDraw.getHeadString_h(), location,
                            statePanel.getPercent(), textDraw.getIndex_h(),
                            textDraw.getReadChapterInfoLR());
                case 0:
                    location = textDraw.getReadLocation();
                    return new ChapterEntry(textDraw.getHeadString(), location,
                            statePanel.getPercent(), textDraw.getIndex(),
                            textDraw.getReadChapterInfoUD());
                default:
                    return new ChapterEntry(textDraw.getHeadString(), readLocation,
                            statePanel.getPercent(), chapterIndex2,
                            textDraw.getReadChapterInfoLR());
            }
        }
        return null;
    }

    @Override
    protected void onCustomMessage(int what, Object param, Bundle data) {
        switch (what) {
            case 4:
                if (param != null) {
                    if (!TextUtils.isEmpty(realPath)) {
                        File file = new File(realPath);
                        if (file.exists()) {
                            break;
                        }
                    }

                    Integer integer = (Integer) param;
                    if (isChapterSwitchState(integer)) {
                        break;
                    }

                    if (integer != 1) {
                        if (textDraw != null) {
                            if (chapterSwitchPending) {
                                break;
                            }
                        }
                    }
                }
                break;
            case 100005:
                try {
                    openSingleChapter();
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            case 100016:
                try {
                    openTextChapter();
                } catch (Exception e2) {
                    Logger.error(e2);
                }
                break;
            case 100001:
                refreshTextView();
                break;
            // A null keyword means the search was cancelled meanwhile, so the result is dropped
            // and the page does not move.
            case 100002: {
                long location = data.getLong("location");
                int ajustMode = data.getInt("index");
                if (searchKeyword == null) {
                    searching = false;
                    break;
                }
                textDraw.setKeywords(searchKeyword);
                textDraw.loadPosition(location, ajustMode, true, false);
                refreshTextView();
                textDraw.setWaiting(false);
                searching = false;
                searchButton.setEnabled(true);
                break;
            }
            // A search that had already found something reports reaching the end; one that found
            // nothing reports no match.
            case 100003:
                if (textDraw != null) {
                    textDraw.setWaiting(false);
                }
                searching = false;
                searchButton.setEnabled(true);
                mSearchActive = true;
                if (mSearchIndex != 0) {
                    ToastUtils.showTopResLong(R.string.textBrowser_hint_searchEnd);
                } else {
                    ToastUtils.showTopResLong(R.string.noFound);
                }

                break;
            // A cancel only matters while a search is running; it clears the keyword so a late
            // result is dropped in the 100002 case.
            case 100004:
                if (!searching) {
                    break;
                }
                if (textDraw != null) {
                    textDraw.setWaiting(false);
                }
                searchButton.setEnabled(true);
                if (mSearchIndex > 0) {
                    releaseMarkController();
                }
                searchKeyword = null;
                break;
        }
    }

    /**
     * Only parameter 1 is checked. It counts as a switch when the view is moving to the previous
     * or next chapter, or is still loading a switch that this activity marked pending and is
     * waiting on.
     */
    private boolean isChapterSwitchState(Integer integer) {
        if (integer != null && integer.intValue() == 1) {
            if (textDraw == null) {
                return false;
            }
            return textDraw.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_PREVIOUS ||
                    textDraw.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_NEXT ||
                    (chapterSwitchPending &&
                            textDraw.isWaiting() &&
                            textDraw.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_LOADING);
        }

        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    /**
     * The old reader is dropped so the next load uses the new path. The init index is moved into
     * autoPlayMode once and then reset to 0, so it applies to a single chapter change only.
     */
    public void onChapterChanged(String realPath) {
        currentReader = null;
        this.realPath = realPath;
        autoPlayMode = mInitIndex;
        mInitIndex = 0;
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1);
            hasStarted = true;
        }

        loadResponseData();
    }

    /**
     * Auto scrolling stops when the screen turns off.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopAutoScroll();
            }
        }
    }

    public static final int REQUEST_CODE_CHAPTER_LIST = 3;
    public static final int REQUEST_CODE_BOOKMARK = 2;

    public static final int RESULT_CODE_CLOSE = -1001;
    public static final int REQUEST_CODE_SETTING = 2;
    private View loadingView = null;
    private Button backwardButton;
    private Button forwardButton;
    private ImageView bookmarkIcon;

    private View hintHeadView = null;
    private View hintEndView = null;
    private boolean listening = false;
    private boolean keepPosition = false;
    private ReadMenuView actionPanel;
    private Runnable chapterIdRetryTask;
    private Runnable noteLoadRetryTask;
    private android.view.View.OnClickListener mProgressPlayListener;
    private android.view.View.OnClickListener mBackClickListener;
    private android.view.View.OnClickListener jumpListener;
    private android.view.View.OnClickListener backClickListener2;
    private android.view.View.OnClickListener mRetryClickListener;
    private android.view.View.OnClickListener mToggleClickListener;
    private android.view.View.OnTouchListener mTouchListener;


    @Override
    protected void parseBook(boolean isAdjusted) {
        // Load only when there is a path and no reader yet (or the page shows its empty view), or
        // when an adjusted load has a fallback path to switch to.
        if (((!TextUtils.isEmpty(this.realPath) && (this.currentReader == null || this.textDraw.getEmptyView()))
                || (!TextUtils.isEmpty(this.fallbackPath) && isAdjusted))) {
            // Paths are copied into finals before the task starts, so a later change to the fields
            // does not alter which file this task opens.
            final String path = this.realPath;
            final String fallback = this.fallbackPath;
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] os) {
                    return loadChapterInBackground((Void[]) os);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((Boolean) o);
                }

                protected Boolean loadChapterInBackground(Void... voidArr) {
                    com.tormelin.bookread.text.readfile.ChapterItem reader;
                    // An adjusted load opens fallbackPath at chapterCount; a normal load opens
                    // realPath at chapterIndex. Each posts its own message code to messageHandler.
                    if (isAdjusted) {
                        if (TextUtils.isEmpty(fallback)) {
                            // An adjusted load with no fallback path does nothing but still
                            // reports success to handleResult.
                            return true;
                        } else {
                            // Only the first adjusted load keeps the old reader; repeated
                            // adjustments before switchChapter keep that same one, which
                            // switchChapter later resets and clears.
                            if (previousReader == null) {
                                previousReader = currentReader;
                            }
                            reader = new com.tormelin.bookread.text.readfile.ChapterItem(fallback, 0L, primevalUrl, pendingPath, chapterCount, tempPath);
                            currentReader = reader;
                            applyChapterId(reader, chapterCount);
                            loadNotesForChapter(pendingPath, chapterCount);
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(100005);
                            }
                        }
                    } else {
                        reader = new com.tormelin.bookread.text.readfile.ChapterItem(path, 0L, primevalUrl, pendingPath, chapterIndex, pendingTitle);
                        currentReader = reader;
                        applyChapterId(reader, chapterIndex);
                        loadNotesForChapter(pendingPath, chapterIndex);
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(100016);
                        }
                    }
                    return true;
                }

                protected void handleResult(Boolean bool) {
                    // Runs on the UI thread after the background load; the reward listener counts
                    // chapters from 1, so chapterIndex 0 is passed as 1.
                    super.onPostExecute(bool);
                    refreshSeekBarState();
                    if (lifecycleListener != null) {
                        lifecycleListener.setChapterIndex(chapterIndex + 1);
                        lifecycleListener.scheduleCheck();
                    }
                    // hasStarted is cleared before message 1 is sent, so that message goes out
                    // once for the first successful load.
                    if (bool && hasStarted) {
                        hasStarted = false;
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }.executeOnExecutor(NetExecutors.getExecutor(), new Void[0]);
        }
    }

    /**
     * Sets the chapter id on the reader from the cached chapter list. Without a pending path it
     * does nothing; any failure is swallowed.
     */
    private void applyChapterId(final com.tormelin.bookread.text.readfile.ChapterItem chapter, final int i) {
        if (TextUtils.isEmpty(this.pendingPath)) {
            return;
        }
        try {
            ChapterList chapterList = getViewModel(ChapterBuyViewModel.class, this.bookLoader)
                    .getChapterCache().getValue();
            if (chapterList != null) {
                ChapterItem chapterItem = chapterList.findChapterByIndex(i);
                if (chapterItem != null) {
                    chapter.setChapterId(chapterItem.chapterInfo.id);
                }
            } else {
                // The chapter list is not loaded yet; try again later.
                this.chapterIdRetryTask = new Runnable() {
                    @Override
                    public void run() {
                        applyChapterId(chapter, i);
                    }
                };
                // Retries every second until the chapter list is cached; there is no retry limit.
                this.messageHandler.postDelayed(this.chapterIdRetryTask, 1000L);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Loads notes for the current chapter and redraws them when done. Stops on an empty book path,
     * no reader, or a reader that is still downloading.
     */
    public void loadNotesForChapter(final String str, final int i) {
        if (StringUtil.isEmpty(str)) {
            return;
        }
        if (this.currentReader == null) {
            return;
        }
        if (((com.tormelin.bookread.text.readfile.ChapterItem) this.currentReader).isDownloading()) {
            return;
        }
        this.noteLoadRetryTask = new Runnable() {
            @Override
            public void run() {
                loadNotesForChapter(str, i);
            }
        };
        // Called from the loader thread too; the work is re-posted to messageHandler so the view
        // model is read on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.messageHandler.post(this.noteLoadRetryTask);
            return;
        }
        ChapterList chapterList = getViewModel(ChapterBuyViewModel.class, this.bookLoader)
                .getChapterCache().getValue();
        if (chapterList == null) {
            // No chapter list cached yet: try again one second later, with no retry limit.
            this.messageHandler.postDelayed(this.noteLoadRetryTask, 1000L);
            return;
        }
        // The chapter is looked up by the field chapterIndex, not the argument i, so an adjusted
        // load still fetches notes for chapterIndex.
        ChapterItem chapterItem = chapterList.findChapterByIndex(this.chapterIndex);
        if (chapterItem != null) {
            this.pendingSelection = chapterItem.chapterInfo.id;
        }
        NoteRequests.loadChapterNotes(this.pendingPath, this.pendingSelection, new NoteRequests.DoneCallback() {
            @Override
            public void onDone() {
                if (textDraw != null) {
                    // The callback's thread is not fixed here, so the refresh is posted to the
                    // view; textDraw is checked again because it may be removed before the post
                    // runs.
                    textDraw.post(new Runnable() {
                        @Override
                        public void run() {
                            if (textDraw != null) {
                                textDraw.refreshNotes();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Saved state applies only when its chapter index equals the current one and any saved path
     * and name match; an empty saved path or name counts as a match. A missing index reads as
     * -100, which no real chapter index matches.
     */
    private boolean matchesSavedState(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        String savedPath = bundle.getString("statePath");
        int savedIndex = bundle.getInt("stateChapterIndex", -100);
        String savedName = bundle.getString("stateChapterName");
        if ((TextUtils.isEmpty(savedPath) || savedPath.equals(this.getIntent().getStringExtra("absolutePath")))
                && (TextUtils.isEmpty(savedName) || savedName.equals(this.chapterName))
                && savedIndex == chapterIndex) {
            return true;
        }
        return false;
    }

    protected boolean openTextChapter() throws Exception {
        long offset;
        int index;
        // Position comes first from matching extras (used once and then cleared), then from the
        // saved instance state, and last from the launch intent.
        if (bundleExtras != null && matchesSavedState(bundleExtras)) {
            if (bundleExtras.getBoolean("mNoJumpAdjust", false)) {
                this.displayMode = 0;
            }
            offset = bundleExtras.getLong("offset");
            index = bundleExtras.getInt("index");
            actualOffset = bundleExtras.getInt("actualoffset", actualOffset);
            bundleExtras = null;
        } else if (bundleState != null) {
            offset = bundleState.getLong("offset");
            index = bundleState.getInt("index");
            actualOffset = bundleState.getInt("actualoffset", actualOffset);
        } else {
            offset = extras.getLong("location");
            index = extras.getInt("sectOffset");
            // From the launch intent both index and actualOffset take the same "sectOffset" value.
            actualOffset = extras.getInt("sectOffset");
        }
        // Listening stays on only for .txt files; smart splitting is stopped while listening.
        this.listening = this.settings.isListening();
        if (this.listening && hasExtension(".txt")) {
            this.listening = true;
            stopSmartSplit();
        } else {
            this.listening = false;
        }
        // The old TextDraw is stopped and removed before a new one is built, so only one page view
        // is ever in the layout.
        if (textDraw != null) {
            textDraw.stopDrawing();
            rootLayout.removeView(textDraw);
            textDraw = null;
        }
        try {
            updateScreenSize();
            textDraw = new TextDraw(TextViewerActivity.this, filePath, null, null, chapterIndex, chapterName, getChapterTitle2());
            textDraw.setBookSource(currentReader, filePath, pendingPath, this.getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName, getChapterTitle2());
            addTextDrawToLayout();
            updateMenuVisibility();
            chapterReady = true;
        } catch (Exception e) {
            Logger.error(e);
            // If the view cannot be built the screen closes and the method returns false.
            this.finish();
            return false;
        }
        // Mode -1 opens at the chapter start with offset -1, or 0 when keepPosition is set; mode
        // -2 always opens at offset 0.
        if (this.displayMode == -1) {
            offset = keepPosition ? 0L : -1L;
            actualOffset = 0;
            index = 0;
        } else if (this.displayMode == -2) {
            actualOffset = 0;
            offset = 0L;
            index = 0;
        }
        // isJumping is set before openChapter so the jump is in effect while the chapter opens.
        isJumping = true;
        textDraw.openChapter(offset, index, actualOffset);
        textDraw.setId(0);
        textDraw.setHistoryHandler(historyHandler);
        textDraw.setDrawFinishHandler(drawFinishHandler);
        textDraw.setToolControlHandler(toolControlHandler);
        textDraw.setinitFinishHandler(initFinishHandler);
        textDraw.setAdjustScrollHandler(adjustScrollHandler);
        textDraw.invalidate();
        findViewById(R.id.jumpi_head).setOnClickListener(jumpListener);
        findViewById(R.id.jumpi_end).setOnClickListener(jumpListener);
        findViewById(R.id.jumpother_head).setOnClickListener(mBackClickListener);
        findViewById(R.id.jumpother_end).setOnClickListener(mBackClickListener);
        hintHeadView = findViewById(R.id.hintbar_head);
        hintEndView = findViewById(R.id.hintbar_end);
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }
        initialLoad = false;
        // Panel and banner are rebuilt after the new TextDraw is added so they sit above it in the
        // layout.
        addStatePanel();
        addStateBanner();
        refreshChapterTitle();
        if (textDraw != null) {
            textDraw.layoutSafely();
        }
        return true;
    }

    private void updateScreenSize() {
        this.mPopWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.mPopHeight = this.getResources().getDisplayMetrics().heightPixels;
    }

    private void updateMenuVisibility() {
        if (this.textDraw != null) {
            this.textDraw.setMenuShow(this.jumpPanel.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Shows the chapter at fallbackPath from its start in the existing TextDraw. The title is the
     * file name with leading digits and the last extension removed; for "12Intro.txt" it gives
     * "Intro".
     */
    protected boolean openSingleChapter() throws Exception {
        clearLocalViewCache();
        String title;
        try {
            title = UiUtils.stripLeadingDigits(fallbackPath.substring(fallbackPath.lastIndexOf('/') + 1).trim());
            int lastDotIndex = title.lastIndexOf(".");
            // A dot at position 0 is kept, so a name like ".txt" is not emptied.
            if (lastDotIndex > 0) {
                title = title.substring(0, lastDotIndex);
            }
            if (statePanel != null) {
                this.statePanel.setChapterName(title);
            }
            this.chapterReady = true;
            textDraw.prepareChapter(this.currentReader, fallbackPath, this.getIntent().getStringExtra("key_primeval_url"), chapterCount, title);
        } catch (Exception e) {
            Logger.error(e);
            this.finish();
            return false;
        }
        actualOffset = 0;
        isJumping = true;
        textDraw.preloadChapter(0L, 0, actualOffset);
        textDraw.setId(0);
        textDraw.setChapterTitle2(title);
        textDraw.refreshPages();
        textDraw.setPreLoadFinish(true);
        // If the preloaded page is blocked, the chapter is loaded at once.
        if (textDraw.isPageBlocked()) {
            loadCurrentChapter();
        }
        return true;
    }

    /**
     * Makes fallbackPath the current chapter, keeping the loaded reader, and releases the reader
     * kept by an adjusted load. chapterCount, chapterIndex and lastPosition all become the target.
     */
    public boolean switchChapter(int targetChapterIndex) {
        if (textDraw != null) {
            textDraw.refreshNoteHighlights();
        }
        chapterCount = targetChapterIndex;
        chapterIndex = targetChapterIndex;
        lastPosition = chapterIndex;
        realPath = fallbackPath;
        filePath = fallbackPath;
        // Each applyPower is matched by the releasePower at the end of the method.
        applyPower();
        // The panel title here is cut at the first dot, so "3Part.one.txt" shows as "Part".
        chapterName = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf('/') + 1).trim());
        textDraw.loadChapter(currentReader, filePath, chapterIndex, chapterName);
        String title = chapterName;
        int firstDotIndex = title.indexOf('.');
        if (firstDotIndex > 0) {
            title = title.substring(0, firstDotIndex);
        }
        if (statePanel != null) {
            this.statePanel.setChapterName(title);
        }
        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }
        refreshChapterTitle();
        textDraw.requestPreload();
        releasePower();
        refreshTextView();
        return true;
    }

    /**
     * Same as switchChapter but passes no reader, so TextDraw loads the file itself; the old
     * reader is left alone and nothing is preloaded.
     */
    public void jumpToChapter(int targetChapterIndex) {
        chapterCount = targetChapterIndex;
        chapterIndex = targetChapterIndex;
        lastPosition = chapterIndex;
        realPath = fallbackPath;
        filePath = fallbackPath;
        applyPower();
        chapterName = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf('/') + 1).trim());
        textDraw.loadChapter(null, filePath, chapterIndex, chapterName);
        String title = chapterName;
        int firstDotIndex = title.indexOf('.');
        if (firstDotIndex > 0) {
            title = title.substring(0, firstDotIndex);
        }
        if (statePanel != null) {
            statePanel.setChapterName(title);
        }
        refreshChapterTitle();
        releasePower();
    }

    /**
     * Rebuilds the top panel so it takes the current text color and margins; it starts hidden.
     */
    private void addStatePanel() {
        if (rootLayout != null) {
            if (statePanel != null) {
                rootLayout.removeView(statePanel);
                statePanel = null;
            }
            PageMargins margins = TextPanelStyles.getStatePanelMargins();
            statePanel = new StatePanelView(this);
            statePanel.setPadding(margins.left, margins.top, margins.right, margins.bottom);
            statePanel.setColor(ReadSettings.getInstance().getTextColor());
            this.statePanel.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
            statePanel.setOnTouchListener(this.mTouchListener);
            try {
                // A NullPointerException from a missing filePath is only logged and leaves the
                // panel without a name.
                if (this.hasPendingPath()) {
                    String name = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf('/') + 1).trim());
                    statePanel.setChapterName(UiUtils.stripFileExtension(name));
                } else {
                    try {
                        statePanel.setChapterName(UiUtils.stripFileExtension(filePath.substring(filePath.lastIndexOf('/') + 1)));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(statePanel, layoutParams);
            statePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the bottom banner, carrying the last battery level into the new banner and the
     * header painter; with no old banner it starts at 0.
     */
    private void addStateBanner() {
        if (rootLayout != null) {
            float battery = 0.0F;
            if (stateBanner != null) {
                battery = stateBanner.getBattery();
                rootLayout.removeView(stateBanner);
                stateBanner = null;
            }

            PageMargins margins = TextPanelStyles.getStateBannerMargins();
            stateBanner = new StateBannerView(this);
            stateBanner.setPadding(margins.left, margins.top, margins.right, margins.bottom);
            stateBanner.setColor(ReadSettings.getInstance().getTextColor());
            stateBanner.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
            stateBanner.setBattery(battery);
            ReadHeaderPainter.getInstance().setBattery(battery);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(stateBanner, layoutParams);
            // Shown only in display mode 0 with the state bar setting on.
            boolean isVisible = ReadSettings.getInstance().getDisplayMode() == 0 && ReadSettings.getInstance().isShowStateBar();
            stateBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshBanner() {
        if (this.stateBanner != null) {
            boolean isVisible = ReadSettings.getInstance().getDisplayMode() == 0 && ReadSettings.getInstance().isShowStateBar();
            this.stateBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        // In display mode 1 the page is redrawn because the banner is not used there.
        if (ReadSettings.getInstance().getDisplayMode() == 1 && this.textDraw != null) {
            this.textDraw.invalidate();
        }
    }

    private void initViews() {
        contentFrame = this.findViewById(R.id.main);
        jumpPanel = this.findViewById(R.id.tool);
        bottomMenuView = this.findViewById(R.id.tool_top);
        loadingView = this.jumpPanel.findViewById(R.id.ll_percent);
        forwardButton = this.findViewById(R.id.button_forware);
        backwardButton = this.findViewById(R.id.button_backwark);
        this.forwardButton.setOnClickListener(this.mPageButtonListener);
        this.backwardButton.setOnClickListener(this.mPageButtonListener);
        revokeButton = bookmarkIcon = (ImageView) this.findViewById(R.id.button_revoke);
        this.bookmarkIcon.setOnClickListener(this.mProgressPlayListener);
        this.findViewById(R.id.btn_right).setOnClickListener(this.mRetryClickListener);
        this.actionPanel = new ReadMenuView(this);
        this.actionPanel.setListener(new ReadMenuView.MenuActionListener() {
            @Override
            public void onCommentClicked() {
                try {
                    shareBookInternal(true);
                } catch (Throwable throwable) {
                    Logger.error(throwable);
                }
            }

            @Override
            public void onBatchLoadClicked() {
                String action = String.format("ndaction:dobatch(bookid=%s&chapterid=%s)", pendingPath, pendingSelection);
                handleNdAction(action);
            }

            @Override
            public void onRewardClicked() {
                String action = String.format("ndaction:torewardview(bookId=%s&useNight=1)", pendingPath);
                handleNdAction(action);
            }
        });
        this.findViewById(R.id.btn_left).setOnClickListener(this.backClickListener2);
        this.findViewById(R.id.btn_real_voice).setOnClickListener(this.mToggleClickListener);
        this.findViewById(R.id.bookmark_ayout).setOnClickListener(this.mSettingPanelClickListener);
        updateLeftButtonBackground();
        ViewGroup container = findViewById(R.id.advert_container);
    }

    /**
     * The revoke button is fully opaque and enabled only when the position history can go back;
     * otherwise it is half transparent, disabled and selected.
     */
    private void updateRevokeButton() {
        if (textDraw != null && textDraw.getStateList() != null) {
            PositionHistory stateList = textDraw.getStateList();
            if (bookmarkIcon != null) {
                boolean canGoBack = stateList.hasPrevious();
                this.bookmarkIcon.setAlpha(canGoBack ? 1.0F : 0.5F);
                bookmarkIcon.setEnabled(canGoBack);
                bookmarkIcon.setSelected(!canGoBack);
            }
        }
    }
    public static final int REQUEST_CODE_CHAPTER = 100009;
    public static final int MODE_VERTICAL = 2;
    public static final int LANDSCAPE_MODE = 3;
    private ImageView revokeButton;
    private JumpPanelHelper jumpPanelHelper;
    private View bottomBar2;
    private MenuGridAdapter menuAdapter;
    private int readIndex = 0;
    private View bottomBar = null;
    private EditText chapterInput = null;
    private float progressPercent = 0.0F;
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    private Animation showLeftAnimation = null;
    private Animation hideLeftAnimation = null;
    private Animation showRightAnimation = null;
    private Animation hideRightAnimation = null;
    public int autoScrollTick = 0;
    private TextReplacer chapterTracker = new TextReplacer();
    int savedIndex;
    int savedOffset;
    private Handler mJumpHandler;
    private TextWatcher keywordWatcher;
    private Handler hideMessageHandler;

    private void initJumpAndSearchViews() {
        progressSeekBar = jumpPanel.findViewById(R.id.seek);

        jumpPanel.findViewById(R.id.panel_jump).setVisibility(View.VISIBLE);

        bottomBar = jumpPanel.findViewById(R.id.jump_panel);
        percentText = jumpPanel.findViewById(R.id.tv_percent_text);
        chapterText = jumpPanel.findViewById(R.id.tv_percent_chapter);
        // These touch listeners consume every touch on the jump panel and its children, so taps on
        // the panel never reach the page underneath and never turn it.
        jumpPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        jumpPanel.findViewById(R.id.panel_jump).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        bottomBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        percentText.setText(progressPercent + "%");
        chapterText.setText(tempPath);
        percentText.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                View dialog = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.jump_percent, null);

                dialogInput = dialog.findViewById(R.id.input_percent);
                String text = percentText.getText().toString();
                // The hint is the current percent text with its trailing "%" removed, so "37.5%"
                // gives a hint of "37.5".
                dialogInput.setHint(text.substring(0, text.length() - 1));

                dialogInput.setHintTextColor(getResources().getColor(R.color.alpha_gray));
                dialogInput.setSelection(0);
                if(dialogInput.getText() instanceof Spannable){
                    Selection.setSelection(dialogInput.getText(), dialogInput.getText().toString().length());
                }
                dialogInput.addTextChangedListener(keywordWatcher);
                dialogInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any of these editor actions only closes the keyboard; the typed value is
                        // handled by the text watcher.
                        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_GO) {
                            UiUtils.hideKeyboard(dialogInput);
                            return true;
                        }
                        return false;
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }});
        // The seek bar works in tenths of a percent: 37.5% is set as progress 375, so the bar
        // spans 0 to 1000.
        progressSeekBar.setProgress(Math.round(progressPercent*10));
        progressSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Converts the bar's raw value back to a percent with two decimals, e.g. 375 shows
                // "37.50%".
                percentText.setText(String.format("%.2f", view.getLeftSeekBar().getProgress() / 10f) + "%");
                chapterText.setText(textDraw.getChapterTitle());
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (textDraw != null) {
                    textDraw.refreshNoteHighlights();
                }

                // Before a drag starts, the current position is pushed onto the history so the
                // revoke button can return to it; a position is pushed only when the history is
                // empty or has entries after the current one.
                if (textDraw != null && textDraw.getStateList() != null) {
                    PositionHistory stateList = textDraw.getStateList();
                    if (stateList.isEmpty() || stateList.hasNext()) {
                        ReadPosition state = new ReadPosition();

                        saveReadLocation(state);

                        stateList.push(state);

                        updateRevokeButton();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Dividing by 1000 turns the raw value into a fraction of the book, e.g. 375
                // becomes 0.375.
                jumpToProgress(view.getLeftSeekBar().getProgress() / 1000f);

                if (textDraw != null
                        && textDraw.getStateList() != null) {
                    // The delayed message lets the jump finish before the handler acts on the
                    // position history.
                    mJumpHandler.sendEmptyMessageDelayed(3326, 300);
                }
            }
        });
        mMainMenu = findViewById(R.id.search_panel);
        searchButton = findViewById(R.id.search_start_button);
        searchButton.setOnClickListener(mSearchClickListener);
        chapterInput = findViewById(R.id.keyword_text);

        chapterInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && textDraw != null) {
                    textDraw.setKeyWorkRequest(true);
                }
            }
        });
        findViewById(R.id.top_title_back).setOnClickListener(backClickListener);

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        hideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_left_anim);
        showLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.show_left_anim);
        hideAnimation.setDuration(200);
        showAnimation.setDuration(200);
        hideLeftAnimation.setDuration(200);
        showLeftAnimation.setDuration(200);
        showRightAnimation = AnimationUtils.loadAnimation(this, R.anim.show_right_anim);
        hideRightAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_right_anim);
        showRightAnimation.setDuration(200);
        hideRightAnimation.setDuration(200);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are always consumed so the system volume does not change when the
        // same keys turn pages.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // While auto play runs, the menu key is swallowed so the menu cannot open over it.
        if(keyCode==KeyEvent.KEYCODE_MENU&&autoPlaying){
            return true;
        }
        
        // Returning false lets the headset hook key go to the media handling instead of the
        // reader.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return false;
        }
        // The listen player sees keys first; if it handles one, nothing below runs.
        if (ttsPlayer != null && ttsPlayer.handleKeyEvent(keyCode, event)) {
            return true;
        }
        // Any key other than volume stops auto play mode, tells the user, and clears the resumed
        // flag.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && !chapterSwitchPending && autoPlayMode != 0) {
            ToastUtils.showTopResLong(R.string.display_end_listening);
            autoPlayMode = 0;
            isResumed = false;
        }
        // Until the first load finishes, every remaining key is swallowed.
        if (initialLoad) {
            return true;
        }
        // When the head or end hint is showing, a key in its direction acts as a click on it; any
        // other key just hides the hint and then goes on to normal handling.
        if (hintHeadView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                View head = findViewById(R.id.jumpi_head);
                if (head != null) {
                    head.performClick();
                }
                hideJumpTop();
                return true;
            } else {
                hideJumpTop();
            }
        } else if (hintEndView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                View end = findViewById(R.id.jumpi_end);
                if (end != null) {
                    end.performClick();
                }
                hideJumpBottom();
                return true;
            } else {
                hideJumpBottom();
            }
        } else if ((autoScroll2 || autoScrolling) && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            stopAutoScroll(true);
            return true;
        }
        // The menu key closes the topmost open panel, checked in this order, and opens the menu
        // only when none is open.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                return true;
            }
            if (brightnessHelper != null && brightnessHelper.isPanelShowing()) {
                brightnessHelper.hide();
            } else if (null != notePopup && notePopup.isShowing()) {
                notePopup.dismiss();
                textDraw.setPopWndShowing(false);
                return true;
            }
            if (dismissNoteDialog()) {
                return true;
            }
            if (jumpPanel.getVisibility() == View.VISIBLE || bottomMenuView.getVisibility() == View.VISIBLE) {
                hideMenu();
            } else if (isMenuVisible()) {
                hideSearchPanel();
            } else if (bottomBar2.getVisibility() == View.VISIBLE) {
                hideSettingPanel();
            } else if (findViewById(R.id.LinearLayoutListener) != null && findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenPanel();
            } else {
                showMenu();
            }
            return true;
        } else if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) || textDraw == null || !textDraw.isSelecting()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // If volume key paging is turned off, returning false lets the system change the
                // volume.
                if (!ReadSettings.getInstance().isVolumeKeyPageTurn()) {
                    return false;
                }
                if (textDraw != null && textDraw.isSelecting()) {
                    return true;
                }
                // Volume paging runs only when a chapter switch is pending and the reader is not
                // resumed; otherwise the key is consumed without turning a page.
                if (!chapterSwitchPending) {
                    return true;
                }
                if (isResumed) {
                    return true;
                }
                if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                    return true;
                }
                if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
                if (dismissNoteDialog()) {
                    return true;
                }
                if (jumpPanel.getVisibility() != View.VISIBLE) {
                    try {
                        long currentTime = System.currentTimeMillis();
                        // Page turns closer than 200 ms apart are dropped so a held or repeating
                        // key does not skip pages.
                        if (currentTime - lastPageTurnTime > 200) {
                            lastPageTurnTime = currentTime;
                            // Page turn mode 0 uses prevPage; other modes use the animated turn,
                            // which is not tried on the first page.
                            if (settings.getPageTurnMode() == 0) {
                                textDraw.prevPage();//pre page
                            } else {
                                if (!textDraw.isFirstPage()) {
                                    textDraw.turnToPrevPage();
                                }
                            }
                        }
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (!ReadSettings.getInstance().isVolumeKeyPageTurn()) {
                    return false;
                }
                if (textDraw != null && textDraw.isSelecting()) {
                    return true;
                }
                if (!chapterSwitchPending) {
                    return true;
                }
                if (isResumed) {
                    return true;
                }
                if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                    return true;
                }
                if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
                if (dismissNoteDialog()) {
                    return true;
                }
                if (jumpPanel.getVisibility() != View.VISIBLE) {
                    try {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastPageTurnTime > 200) {
                            lastPageTurnTime = currentTime;
                            // Same rules as volume up: mode 0 uses nextPage, and other modes do
                            // not turn past the last page.
                            if (settings.getPageTurnMode() == 0) {
                                textDraw.nextPage();//next page
                            } else {
                                if (!textDraw.isLastPage()) {
                                    textDraw.turnToNextPage(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    return true;
                }
            }
            // Unlike the left key, the right key does not return here and falls through to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && jumpPanel.getVisibility() != View.VISIBLE) {
                // A D-pad turn clears the jump history, so undo cannot return to a position saved
                // before it.
                textDraw.getStateList().clear();
                if (settings.getPageTurnMode() == 0) {
                    textDraw.nextPage();
                } else {
                    textDraw.turnToNextPage(false);
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && jumpPanel.getVisibility() != View.VISIBLE) {
                textDraw.getStateList().clear();
                try {
                    if (settings.getPageTurnMode() == 0) {
                        textDraw.prevPage();
                    } else {
                        textDraw.turnToPrevPage();
                    }
                } catch (IOException e) {
                    Logger.error(e);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出阅读界面
                if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                    return true;
                }
                if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
                if (dismissNoteDialog()) {
                    return true;
                }
                // Back closes the topmost panel first, in the same order as the menu key, and
                // leaves the reader only when no panel is open.
                if (brightnessHelper != null && brightnessHelper.isPanelShowing()) {
                    brightnessHelper.hide();
                } else if (jumpPanel.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else if (isMenuVisible()) {
                    hideSearchPanel();
                } else if (bottomBar2.getVisibility() == View.VISIBLE) {
                    hideSettingPanel();
                } else if (findViewById(R.id.LinearLayoutListener) != null && findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                    hideListenPanel();
                } else // 非干扰面板状态：直接退出
                if (isThrottled(800)) {
                    // On this device model the window is first forced out of full screen, and the
                    // exit is left to the handler message 50 ms later.
                    if (Build.MODEL.equals("HTC One X")) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        mHandler.sendEmptyMessageDelayed(0, 50);
                    } else {
                        exitReader();
                    }
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitReader() {
        // If scroll model is positive and the chapter index is still below it on the first run, a
        // dialog is shown instead of finishing.
        if (UiUtils.scrollModel > 0 && chapterIndex < UiUtils.scrollModel && firstRun) {
            showDialog(462);
        } else {
            finishReading();
        }
    }

    private void finishReading() {
        // Clearing the static bundle keeps old auto scroll state from carrying over to the next
        // reader instance.
        autoScrollBundle = null;
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { 
        return super.onTouchEvent(event);
    }

    /**
     * 字号限制在 12 到 30 之间
     */
    private int formatFontSize(float fontSize) {
        int size= Math.round(fontSize);
        if (size > 30)
            size = 30;
        else if (size < 12)
            size = 12;
        return size;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While auto play runs, all touches are swallowed.
        if(autoPlaying){
            return true;
        }
        if(ttsPlayer!=null&&ttsPlayer.handleTouch(ev)){
            return true;
        }
        // The superclass always gets the event, but this method always returns false; the touching
        // flag is cleared only on a finger lift while the page is still.
        super.dispatchTouchEvent(ev);
        
        if (textDraw != null && !textDraw.isAnimating() && !textDraw.isScrolling() && !textDraw.isFlinging()) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                settings.setTouching(false);
                break;
            default:
                break;
            }
            return false;
        }

        return false;

    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Trackball input goes to the text view only when no page animation is running.
        if (null != textDraw && !textDraw.isAnimating() ) {
            return textDraw.onTrackballEvent(ev);
        }
        return false;
    }

    private void openContentReader() {
        ensureBookId();
        // Does nothing if the book info has not been loaded yet.
        BookBasicInfo bookInfo = getViewModel(ChapterBuyViewModel.class, bookLoader).getBookBasicInfo().getValue();
        if (bookInfo != null) {
            ContentReadActivity.startForResult(this, 1236, chapterIndex, pendingPath, bookInfo.bookName, bookInfo.authorName,
                    bookInfo.imgUrl, true);
        }
    }

    /**
     * 显示跳转面板
     */
    private void showMenu() {
        if (progressSeekBar != null && textDraw != null) {
            try {
                // Progress is the offset as a share of the reader size, e.g. offset 2500 of 10000
                // gives 25%. Any error here is ignored and the old value kept.
                progressPercent = (float) textDraw.getActualOffset() / (previousReader != null ? previousReader : currentReader).getSize() * 100.0F;
                progressSeekBar.setProgress(Math.round(progressPercent*10));
            } catch (Exception e) {
            }
        }

        // The menu never opens during auto play or when the text view refuses it.
        if (autoPlaying || (textDraw != null && !textDraw.canShowMenu())) {
            return;
        }
        // A pending hide message means a hide is still in progress, so the menu is not shown.
        if (hideMessageHandler.hasMessages(0)) {
            return;
        }
        // The menu opens only in listen state 3; in any other state, with auto scroll on, listen
        // mode is toggled instead.
        if (getListenState() != 3) {
            if(autoScroll){
                toggleListenMode(true);
            }
            return;
        }
        View panel = findViewById(R.id.ll_btn_left);
        if(panel!=null){
            panel.setVisibility(View.GONE);
            if(null!=showRightAnimation)panel.startAnimation(showRightAnimation);
        }
        View rightPanel=findViewById(R.id.btn_right);
        if(rightPanel!=null&&!TextUtils.isEmpty(pendingPath)){
            rightPanel.setVisibility(View.VISIBLE);
            if(null!=showLeftAnimation)rightPanel.startAnimation(showLeftAnimation);
        }
        bottomMenuView.setOnClickListener(mTrackClickListener);
        String chapterName = "";
        if (statePanel != null) {
            chapterName = statePanel.getChapterName();
        }
        if (chapterTracker != null) {
            chapterTracker.replaceForward(chapterName);
        }
        if (jumpPanel != null) {
            jumpPanel.setVisibility(View.VISIBLE);
            jumpPanel.startAnimation(showAnimation);
        }
        if (textDraw != null) {
            textDraw.setMenuShow(true);
        }

        if (mStatusViewHelper != null) {
            mStatusViewHelper.setStatusBarShown(!settings.isFullScreen());
        }
        
        //  更新操作导航
        if (isBottomWizardShown())
            setBottomWizardShown(false);
        
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideMenuPanels(false);
                exitReader();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 隐藏跳转面板
     */
    private void hideMenu() {
        hideMenuPanels(true);
    }

    private void hideMenuPanels(boolean isShowAnim) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        
        View panel=findViewById(R.id.ll_btn_left);
        if(panel!=null){
            panel.setVisibility(View.GONE);
            if(isShowAnim&&null!=hideRightAnimation)panel.startAnimation(hideRightAnimation);
        }
        panel=findViewById(R.id.btn_right);
        if(panel!=null&&!TextUtils.isEmpty(pendingPath)){
            panel.setVisibility(View.GONE);
            if(isShowAnim&&null!=hideLeftAnimation)panel.startAnimation(hideLeftAnimation);
        }
        
        jumpPanel.clearFocus();
        contentFrame.requestLayout();
        jumpPanel.setVisibility(View.GONE);
        if (this.textDraw != null) {
            this.textDraw.setAction(true);
        }

        if (isShowAnim && null != hideAnimation){
            jumpPanel.startAnimation(hideAnimation);
        }
        if (this.textDraw != null) {
            this.textDraw.setMenuShow(false);
        }

        if (mStatusViewHelper != null) {
            boolean isHideListenBtn = findViewById(R.id.LinearLayoutListener) == null || findViewById(R.id.LinearLayoutListener).getVisibility() != View.VISIBLE;
            mStatusViewHelper.updateStatusBarAndViews(isHideListenBtn, settings.isFullScreen(), isShowAnim);
        }
        
        // The top menu is created when first needed, so the visibility check that follows never
        // sees null.
        if(bookLoaderHelper==null){
            createTopMenu();
        }
        if (bookLoaderHelper.isVisible()) {
            bookLoaderHelper.hide(this);
        }
    }

    private void showSearchPanel() {
        // The search panel opens only in listen state 3 with the search button ready.
        if (getListenState() != 3 || searchButton == null) {
            return;
        }
        if (searchButton != null) {
            searchButton.setEnabled(true);
        }

        if (mMainMenu != null) {
            mMainMenu.setVisibility(View.VISIBLE);
            mMainMenu.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    return true;
                }
            });
        }

        if (chapterInput != null) {
            chapterInput.requestFocus();
            UiUtils.showKeyboard(chapterInput);
        }
        if (textDraw != null) {
            textDraw.setSearchPanelShow(true);
        }
    }

    private void refreshSeekBarState() {
        // Only chapter items can be listening; while listening, seeking and the listen menu item
        // are disabled.
        if (currentReader instanceof com.tormelin.bookread.text.readfile.ChapterItem) {
            boolean isListening = ((com.tormelin.bookread.text.readfile.ChapterItem) currentReader).isListening();
            progressSeekBar.setEnabled(!isListening);
            BottomMenuHelper.setListenItemEnabled(menuAdapter, !isListening);
        }
    }

    private void hideSearchPanel() {
        mMainMenu.setVisibility(View.GONE);
        mMainMenu.setOnTouchListener(null);
        releaseMarkController();
        if (textDraw != null) {
            textDraw.setSearchPanelShow(false);
        }
        UiUtils.hideKeyboardIfActive(chapterInput);
    }

    private void showJumpPanel() {
        bottomBar.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        if (jumpPanelHelper != null) {
            jumpPanelHelper.onShow();
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        animation.setDuration(150);
        bottomBar.startAnimation(animation);
        if (textDraw != null) {
            try {
                // Mode 0 reads the vertical position and mode 1 the horizontal one; other modes
                // keep the previous values.
                switch (settings.getPageTurnMode()) {
                case 0:
                    readLocation = textDraw.getReadLocation();
                    readIndex = textDraw.getIndex();
                    break;
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    readIndex = textDraw.getIndex_h();
                    break;
                default:
                    break;
                }
                try {
                    progressPercent = (float) textDraw.getActualOffset() / currentReader.getSize() * 100.0F;
                    // Rounds to two decimals, e.g. 37.456 becomes 37.46, and the next check caps
                    // it at 100.
                    progressPercent = Math.round(progressPercent * 100.0F) / 100.0F;
                } catch (Throwable e) {
                }
                if (progressPercent > 100.0F) {
                    progressPercent = 100.0F;
                }
                progressSeekBar.setProgress(Math.round(progressPercent * 10));
                percentText.setText(progressPercent + "%");
                // Revoke is enabled only when the history can undo; its selected state marks the
                // opposite.
                revokeButton.setEnabled(textDraw.getStateList().canUndo());
                revokeButton.setSelected(!textDraw.getStateList().canUndo());
            } catch (Exception e) {
                Logger.error(e);
            }
            // After the jump bar is set up, the main menu panels are hidden.
            hideMenu();
        }
    }

    public static final int REQUEST_SETTING = 2;

    public static final int REQUEST_BOOKMARK = 3;

    public static final int REQUEST_CHAPTER = 1;

    public static final int MAX_LINES = 10;

    public static final int REQUEST_NOTE = 11;

    public NotificationReceiver bookSource;

    private ParagraphMarkPopup noteDialog;

    private Runnable deferredSyncTask;

    private Runnable deferredRefreshTask;

    private Timer autoScrollTimer;

    private BroadcastReceiver batteryReceiver;
    private Dialog dialog = null;
    private String chapterName4 = null;
    private long bitmapOperationCount = 0L;
    private boolean reinitPending = false;

    private Handler dispatchHandler;

    private Handler pageHandler;

    private Drawable[] allSchemeIcons;
    private Drawable[] leftSchemeIcons;
    private Drawable[] dayDrawables;

    private boolean mFontChanged;

    View.OnClickListener mTagClickListener;

    private void showSettingPanel() {
        if (bottomBar2 != null) {
            settingPanel = findViewById(R.id.panel_setting);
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
            // the page lies above the content frame and below the menus and bars laid over it
            rootLayout.addView(textDraw, 1, vParams);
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
            findViewById(R.id.textbrowseview).setPadding(0, SystemBarUtils.getStatusBarHeight(this), 0, 0);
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
                        SerPageDrawHelper s = LocalViewCacheStore.createDrawHelper(p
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
                            .createDrawHelper(currentPage.getLayoutHelper());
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // Android 8.0之后施行后台服务的限制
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
                ttsPlayer.pausePlayback();
            }
            overridePendingTransition(0, 0);
        }
    }

    public static final int DEFAULT_REQUEST = 111;

    public static final int MODE_THREE = 3;


    private boolean scrollDirty;
    private File cacheFile = null;
    private boolean bitmapInitFree = true;
    private String lastPageText2 = null;
    private int mSavedSpeed;

    private boolean jumpActive = false;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == 3396 && TtsManager.getInstance().isServiceInstalled()) {
            startRobotVoice();
        }
        if (requestCode == 1654) {
            finish();
        }
        if (requestCode == 101 && this.textDraw != null) {
            this.textDraw.updateChapter(chapterIndex, chapterName);
        }

        if (requestCode == 232 && resultCode == RESULT_OK) {
            // data is read without a null check, so this result must always carry extras.
            Bundle extras = data.getExtras();
            OnlineHanderObject handerObject = (OnlineHanderObject) extras
                    .getSerializable("cm_chapter_handerobj");
            if (chapterHandler != null && handerObject != null) {
                chapterHandler.sendMessage(chapterHandler.obtainMessage(1, handerObject));
            }
        }
        if (requestCode == 231 && resultCode == 1) {
            // A null result returns before any of the later request checks run.
            if (data == null)
                return;
            String Path = data.getExtras().getString("absolutePath");
            // Both the path and lastChapterName read the "absolutePath" extra, so the chapter test
            // below compares the path with itself.
            String lastChapterName = data.getExtras().getString("absolutePath");
            restoreExtras = data.getExtras();
            // 如果当前章节和批注章节相同，走跳转批注
            if ((filePath.equals(Path))
                    && textDraw != null
                    && (chapterName == null || chapterName
                            .equals(lastChapterName))) {
                textDraw.getStateList().reset();
                // The restore extras give a byte location plus an offset within the section. They
                // are passed together to loadPosition.
                long readpos = restoreExtras.getLong("location");
                int sectOffset = restoreExtras.getInt("sectOffset");

                messageHandler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                    textDraw.loadPosition(readpos, sectOffset, true, false);
                }
                updateReadProgress();
                return;
            }

            filePath = data.getExtras().getString("absolutePath");
            chapterName = data.getExtras().getString("chapterName");
            // The extension keeps the dot and is lower-cased, for example ".txt". A path without a
            // dot keeps the previous extension.
            int pos = filePath.lastIndexOf('.');
            if (pos >= 0) {
                fileExtension = filePath.toLowerCase().substring(pos);
            }
            // 还原参数
            restoreExtras = data.getExtras();
            messageHandler.sendEmptyMessage(4);
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            messageHandler.sendEmptyMessage(2);
            return;
        }

        if (requestCode == 1236 && resultCode == RESULT_OK) {
            restoreState(null, data);
            return;
        }

        if (requestCode == 9990 && resultCode == RESULT_OK && data != null) {
            hideMenu();
            startActivity(data);
            finish();
            return;
        }

        if (requestCode == 1655) {
            // 背景色
            if (settings.isBackgroundChanged()) {
                updateLeftButtonBackground();
                try {
                    applyTheme();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageHandler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
            // With a live textDraw the theme result stops here. Without one it falls through to
            // the later request checks.
            if (textDraw != null)
                return;
        }
        if (requestCode == 5698) {
            messageHandler.sendEmptyMessage(4);
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            messageHandler.sendEmptyMessage(1);
            return;
        }
        // These chapter-turn results apply only to books opened with a "key_primeval_url" extra.
        // The intent must carry extras at all, or the lookup throws.
        if (requestCode == 1 && resultCode == 0
                && getIntent().getExtras().getString("key_primeval_url") != null) {
            boolean auto = false;
            int intPlay = 0;
            if (data != null) {
                auto = data.getBooleanExtra("key_auto_scroll", false);// 是否自动翻页
                intPlay = data.getIntExtra("key_auto_playbook", 0);
            }
            jumpNextChapter(auto, intPlay, false, false);
        }
        if (requestCode == -1 && resultCode == 0
                && getIntent().getExtras().getString("key_primeval_url") != null) {
            turnChapter(false, false);
        }
        if (requestCode == 1237) {
            settings.setTopWizardShown(true);
            return;
        } else if (requestCode == ParagraphMarkPopup.defaultHeight
                && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            int paraIndex = extras.getInt(ParagraphMarkActivity.KEY_PARA_INDEX);
            String chapterId = extras
                    .getString(ParagraphMarkActivity.KEY_CHAPTER_ID);
            Response_31002.PCommentEntity entity = NoteCache.getComment(
                    extras.getString(ParagraphMarkActivity.KEY_BOOK_ID),
                    chapterId, paraIndex);

            // A failure while adding to the popup is ignored, so the pages are still refreshed.
            try {
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.addComment(entity);
                }
            } catch (Throwable e) {
            }
            if (textDraw != null) {
                textDraw.refreshPages2();
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // With the menu hidden, the search key opens the search panel. With the menu shown, it
        // acts as if the search button were pressed.
        if (isMenuHidden()) {
            hideMenu();
            showSearchPanel();
        } else {
            if (searchButton != null) {
                searchButton.performClick();
            }
        }
        return true;
    }

    private void markScrollDirty(){
        // 恢复自动滚屏功能时，要重新设定滚屏模式
        this.scrollDirty = true;
    }

    private void resumeTextDraw() {
        TextDraw draw = this.textDraw;
        draw.handleBack(true);
        draw.finishPendingLoad();
    }

    private void startAutoScrollThread(){
        // 创建正文连续翻页线程
     new Thread() {
         @Override
         public void run() {
             if (textDraw != null) {
                 readLocation = (int) textDraw
                         .getNextLineOffset();
             }
             // Outside page mode 1, a -1 next-line offset means nothing is left to scroll, so the
             // thread signals the tool handler and never starts the loop.
             if (settings.getPageMode() != 1
                     && readLocation == -1) {
                 toolControlHandler.sendEmptyMessage(1);

                 return;
             }
             try {
                 int speed = settings.getScrollSpeed();

                 int scrollMode = settings.getScrollMode();

                 // 标记滚屏模式需要更新
                 scrollDirty = true;
                 
                 // 显示自动滚屏工具栏
                 runOnUiThread(new Runnable() {
                     
                     public void run() {
                         showAutoScrollBar(true);
                     }
                 });

                 int mmspeed = 1;

                 boolean redraw = true;

                 // autoScroll2 is volatile so that a stop from the UI thread is seen by this loop.
                 outer: while (autoScroll2) {
                     if (scrollDirty) {
                         // 当滚屏模式需要更新时对滚屏模式进行更新
                         speed = settings.getScrollSpeed();
                         if (scrollMode == 0) {
                             // In pixel mode the plan replaces both values: index 0 becomes the
                             // step in pixels and index 1 becomes the delay. speed is reused here
                             // as a delay in milliseconds, not as the setting value.
                             int[] state = computeScrollPlan(speed);
                             speed = state[1];
                             mmspeed = state[0];
                         } else {
                             mmspeed = 1;
                         }
                         // 更新完滚屏模式后，标记为不需要更新
                         scrollDirty = false;
                     }

                     int loop_time2 = speed / 100;
                     // Each sleep is cut into 100 ms slices so a stop or a cleared textDraw ends
                     // the thread within about 100 ms instead of after the whole delay. For speed
                     // 350 the loop sleeps three times and the line below sleeps the remaining 50
                     // ms.
                     for (int i = 0; i < loop_time2; i++) {
                         Thread.sleep(100);
                         if (textDraw == null || !autoScroll2) {
                             break outer;
                         }
                     }

                     if (speed % 100 != 0) {
                         Thread.sleep(speed % 100);
                     }
                     if (textDraw == null || !autoScroll2) {
                         break outer;
                     }

                     drawFinishHandler.sendEmptyMessage(0);

                     switch (scrollMode) {
                     case 0: {
                         redraw = textDraw.handleScroll((float) mmspeed);
                         break;
                     }
                     case 1: {
                         int offset = (int) textDraw.getNextLineOffset();
                         // A zero offset keeps the previous line height, so a frame with no
                         // measured next line still advances. A -1 offset means the end of the
                         // text has been reached.
                         if (offset != 0) {
                             mmspeed = offset;
                         }
                         if (mmspeed == -1) {
                             // 已经滚动到文章底部
                             redraw = false;
                             toolControlHandler.sendEmptyMessage(1);
                         } else {
                             // Line mode splits one line height into three moves with short pauses
                             // between them. For mmspeed 90, scaledOffset is 1800 and the first
                             // two moves are both 40. The last move is 90 - 40 - 40 = 10, so the
                             // three add up to the line height. A first move under 5 is raised to
                             // 5, and the last move then shrinks to keep the total.
                             int scaledOffset = mmspeed * 20;
                             int sleepCount = scaledOffset / 45;
                             if (sleepCount < 5) {
                                 sleepCount = 5;
                             }
                             int restOffset = mmspeed - sleepCount
                                     - scaledOffset / 45;

                             if (textDraw.moveOffset((float) sleepCount)) {
                                 Thread.sleep(120);
                                 if (textDraw
                                         .moveOffset((float) (scaledOffset / 45))) {
                                     Thread.sleep(100);
                                     redraw = textDraw.handleScroll((float) restOffset);
                                 } else {
                                     redraw = false;
                                 }
                             } else {
                                 redraw = false;
                             }
                         }
                         break;
                     }
                     case 2: {
                         redraw = textDraw.isAtPageEnd();
                         Thread.sleep(100);
                         break;
                     }
                     case 3:
                         redraw = textDraw.handleBack(false);
                         Thread.sleep(100);
                         break;
                     default:
                         // An unknown scroll mode stops the loop after this pass instead of
                         // spinning without moving.
                         autoScroll2 = false;
                         break;
                     }

                     // A false result from any mode ends the loop, and the finally block then
                     // hides the toolbar.
                     if (!redraw) { // 不需要重绘时跳出循环
                         break;
                     }
                 }
             } catch (Exception e) {
                 Logger.error(e);
             } finally {
                 // Runs on every exit, including stop, an error or the end of the text, so the
                 // flag and the toolbar always return to their idle state.
                 autoScrolling = false;
                 // 关闭自动滚屏工具栏
                 runOnUiThread(new Runnable() {
                     public void run() {
                         showAutoScrollBar(false);
                     }
                 });
             }
         }
     }.start();
    }

    /**
     * 重新启动自动滚屏功能，用于滚屏参数变化后通知自动滚屏功能更改滚屏参数
     */
    private synchronized void restartAutoScroll() {

            if (textDraw != null) {
                textDraw.resetScroll();
            }

            //记录调整滚屏模式之前的模式
            mSavedSpeed = settings
                    .getScrollMode();
            // Page mode 1 is switched to MODE_THREE before scrolling starts. The mode is then read
            // again below, so the branch for mode 1 is reached only if setPageMode keeps the value
            // at 1.
            if (settings.getPageMode() == 1) {
                settings.setPageMode(MODE_THREE);
            }

            int speed = settings.getAutoPageSpeed();
            if (textDraw != null) {
                textDraw.setSpeed(speed);
                textDraw.setSupport(isVoiceEnabled()
                        ? ReadSettings.getCurrent().ttsSupport : false);

                if (settings.getPageMode() != 1) {
                    startAutoScrollThread();
                } else {
                    // Resumes a paused draw state when one exists, rather than starting a second
                    // scroll thread.
                    if (textDraw.canResume()) {
                        resumeTextDraw();
                    } else {
                        startAutoScrollThread();
                    }
                }
            }
    }

    /**
     * 计算滚屏计划，返回的数组表示（依次1，2）： <br>
     * 滚屏一次移动的像素个数 ， 延时单位:毫秒（ms）
     *
     * @return int[2] 计划数据
     */
    private int[] computeScrollPlan(int speed) {
        int mSwipeSpeed2 = mSwipeSpeed;
        int maxSwipeDistance = mMaxSwipeDistance;

        int[] state = new int[2];

        state[0] = 1;
        // 0<bt<=100 calc step
        if (speed == 100) {
            state[0] = 1;
        } else {
            // The step grows as the speed setting falls. With maxSwipeDistance 10 and speed 50 it
            // is rint(50 * 0.01 * 9 + 1) = rint(5.5) = 6 pixels. At speed 100 it is always 1.
            state[0] = (int) Math.rint((double) (100 - speed) * 0.01D
                    * (double) (maxSwipeDistance - 1) + 1.0D);
        }
        // Clamps the step so it can never exceed the maximum step. Speeds below 0 would otherwise
        // push it past the maximum.
        state[0] = Math.min(state[0], maxSwipeDistance);
        // The delay lies between one and two times the base delay. With mSwipeSpeed 20 and speed
        // 50 it is 20 * 1.5 = 30 ms.
        state[1] = (int) ((double) mSwipeSpeed2 * ((double) speed * 0.01D + 1.0D));

        Logger.error("scroll time " + state[1] + " scroll pilex state[0] "
                + state[0]);
        return state;
    }

    
    private void stopAutoScroll(boolean hideTool) {
        autoScroll2 = false;
        if (autoScrollController != null) {
           autoScrollController.dismiss(hideTool);
        }
    }

    /**
     * 跳转到指定进度
     *
     * @param site
     *            当前进度的百分比
     */
    private void jumpToProgress(float site) {

        if (textDraw == null) {
            return;
        }
        if (textDraw.isTurning()) {
            // Only one caller waits for a page turn. A second caller that arrives during the wait
            // returns at once.
            if (!bitmapInitFree) { // 对bitmap已经开始初始化则不再进行其他操作
                return;
            } else {
                bitmapInitFree = false;
                int count = 0;
                // Waits at most 17 slices of 100 ms for the turn to finish. After more than 12
                // slices the jump is dropped rather than loading over a slow turn.
                while (count <= 16 && textDraw.isTurning()) {
                    try {
                        count++;
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                bitmapInitFree = true;

                if (count > 12) {
                    Logger.info("Page bitmap init too long ...");
                    return;
                }
            }
        }

        long offset = 0;
        try {
            // 设置跳转位置
            offset = (long) ((previousReader != null ? previousReader.getSize()
                    : currentReader.getSize()) * site);
            // 章节跳转时最后一个页面流程时，可能会超出
            if (site == 1 && offset > 40L) {
                offset -= 40L;
            }
        } catch (Exception e1) {
            Logger.error(e1);
        }

        textDraw.loadPosition(offset, 0, false, true);
        Logger.info("jump to" +offset + "," + site);
        updateReadProgress();

        return;
    }

    /** 释放资源 */
    private void releaseMarkController() {
        // Runs only while search data is held, so calling it twice is harmless. Clearing the
        // keywords and redrawing removes the search highlights from the current pages.
        if (chapterDataHolder != null) {
            try {
                chapterDataHolder.release();
            } catch (IOException e) {
                Logger.error(e);
            }
            chapterDataHolder = null;
            searchKeyword = null;
            chapterName4 = null;
            searching = false;
            if (textDraw != null) {
                textDraw.clearKeywords();
                textDraw.refreshPages2();
                textDraw.invalidate();
            }
        }
    }
    
    /** 隐藏虚拟键盘，并同时清除输入框的焦点 */
    private void clearInputFocus() {
        // Focus is moved to the placeholder view before the input field is cleared, so the field
        // does not take focus straight back.
        if (this.chapterInput != null && this.chapterInput.isFocusable()) {
            UiUtils.hideKeyboard(this.chapterInput);
            View view = findViewById(R.id.view_focus);
            if (view != null) {
                view.requestFocus();
                view.requestFocusFromTouch();
            }
            chapterInput.clearFocus();
            if (textDraw!=null) {
                textDraw.setKeyWorkRequest(false);
            }
        }
    }

    /**
     * @param i 1:next, otherwise pre
     */
    private void showJumpPanel(int i) {
        try {
            // 点击底部的滚动条和点击屏幕弹起菜单时，不会再弹出章节选择界面
            if (this.jumpPanel.getVisibility() == View.VISIBLE) {
                hideMenu();
            }
            if (isMenuVisible())
                return;
            if (jumpActive)
                return;
            
            // 自动翻页中手动进入下一章 ：停止自动翻页、直接进入下一章、停止
            if (this.autoScroll2 && i == 1) {
                stopAutoScroll(false);
                turnPage(true, false, 0, true, false);
                return;
            }
            // jumpActive stays set from here on, and this method never clears it.
            jumpActive = true;
            // 在电子书中，前后翻章:
            if (hasExtension(".zip") || hasExtension(".rar")) {
                if (i == 1) {
                    statePanel.setPercent(1f);
                    // The last entry has no next article, so the label falls back to "none".
                    if (filePosition + 1 < filePathList.size()) {
                        String nextFilePath = filePathList.get(filePosition + 1);
                        if (nextFilePath.contains("\\")) {
                            lastPageText2 = nextFilePath.substring(nextFilePath.lastIndexOf("\\") + 1);
                        } else {
                            lastPageText2 = nextFilePath.substring(nextFilePath.lastIndexOf("/") + 1);
                        }
                    } else {
                        lastPageText2 = null;
                    }
                    ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                            R.string.back_to_lib));
                    ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                            R.string.next_article));

                    if (lastPageText2 != null) {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(lastPageText2);
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                    }
                    cancelJump();
                } else {
                    // The first entry, at position 0, has no previous article.
                    if (filePosition < 1) {
                        lastPageText2 = null;
                    } else {
                        String previousFilePath = filePathList.get(filePosition - 1);
                        if (previousFilePath.contains("\\")) {
                            lastPageText2 = previousFilePath.substring(previousFilePath.lastIndexOf("\\") + 1);
                        } else {
                            lastPageText2 = previousFilePath.substring(previousFilePath.lastIndexOf("/") + 1);
                        }
                    }
                    ((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(
                            R.string.back_to_lib));
                    ((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(
                            R.string.pre_article));

                    if (lastPageText2 != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(lastPageText2);
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                    }
                    showJumpTop();
                    applyJumpMode(5);
                }
            } else {
                // 在非电子书中前后翻章
                if (i == 1) {
                    // The progress bars are set to 100 percent only when no pending path is set.
                    if (!hasPendingPath()) {
                        if (statePanel != null) {
                            statePanel.setPercent(1f);
                        }
                        if (stateBanner != null) {
                            stateBanner.setPercent(1f);
                        }
                    }
                    Logger.info("show Jump_end");

                    if (hasExtension(".txt")) {
                            findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                    }
                    if (this.sourceFrom != null && this.sourceFrom.equals("RARBrowser")) {
                        // 从压缩文件跳转来的，不显示跳转内容书名
                        findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
                        ((TextView) (findViewById(R.id.jumplabel_end))).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                                R.string.next_article));

                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                                R.string.common_button_return));
                    } else if (hasPendingPath()
                            && getIntent().getExtras().getString("key_primeval_url") != null) {
                        // Online chapters are looked up by index plus one. An empty result with no
                        // network leaves the label blank.
                        String str = resolveFilePath(pendingPath, chapterIndex + 1);
                        if (str != null && !str.equals("")) {
                            ((TextView) findViewById(R.id.jumpgoal_end)).setText(str);
                        } else {
                            if (isNetworkAvailable()) {
                                int offset = (chapterIndex + 1) / 20;
                            } else {
                                ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                            }
                        }
                        ((TextView) (findViewById(R.id.jumplabel_end))).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                                R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                                R.string.common_button_return));
                    } else {
                        findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
                        cacheFile = nextFile;
                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                                R.string.common_button_return));
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                                R.string.next_article));
                        if (getIntent().getStringExtra("nextName") != null) {
                            ((TextView) (findViewById(R.id.jumpgoal_end))).setText(getIntent().getStringExtra("nextName"));
                        } else if (nextFile != null) {
                            ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName());
                        } else {
                            ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                        }
                    }
                    cancelJump();
                } else {
                    Logger.info("show Jump_pre");
                    cacheFile = previousFile;
                    ((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(
                            R.string.common_button_return));
                    ((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(
                            R.string.pre_article));

                    ((TextView) findViewById(R.id.jumplabel_head)).setTextSize(20);
                    if (getIntent().getStringExtra("preName") != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
                    } else {
                        if (previousFile != null) {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText(previousFile.getName());
                        } else {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                        }
                    }
                    if (hasPendingPath()
                            && getIntent().getExtras().getString("key_primeval_url") != null) {
                    	String str = resolveFilePath(pendingPath, chapterIndex - 1);
                        if (str != null && !str.equals("")) {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText(str);
                        } else if (isNetworkAvailable()) {
                            // Chapter index 0 has no previous chapter.
                            if (chapterIndex - 1 < 0) {
                                ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                            } else {
                                int offset = (chapterIndex - 1) / 20;

                                if (pendingFileList != null && !pendingFileList.isEmpty()) {
                                    // pendingFileList seems to hold one block of 20 chapter names,
                                    // and the name is picked by the position inside that block.
                                    // Index 45, for example, picks entry 5. An index beyond the
                                    // list shows "none".
                                    int offset2 = (chapterIndex - 1) % 20;
                                    if (offset2 <= pendingFileList.size() - 1) {
                                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(pendingFileList.get(offset2));
                                    } else {
                                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                                    }
                                } else {
                                    ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                                }
                            }
                        } else {
                            ((TextView) (findViewById(R.id.jumpgoal_head))).setText("");
                        }
                    }
                    if (this.sourceFrom != null && this.sourceFrom.equals("RARBrowser")) {
                        // 从压缩文件跳转来的，不显示跳转内容书名
                        findViewById(R.id.jumpgoal_head).setVisibility(View.GONE);
                    }
                    showJumpTop();
                    this.applyJumpMode(5);
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void applyJumpMode(int mode) {

        // Only mode 5 has an effect, and it needs textDraw to be set or it throws.
        if (mode == 5) {
            this.textDraw.setHEshow(true);
        }

    }

	private String bookPath = null;
	private String bookName = null;

	private int listenFlag;
	private long searchLocation = 0;
	private int scrollStyle = 0;
	
	public static final int CODE_EXIT = -12;
	boolean firstLoad = true;
	public static final int CODE_SCROLL_PAGE = -5;
	Handler handler;

	private void showJumpTop(){
		if (hintHeadView.getVisibility() != View.VISIBLE){
			hintHeadView.setVisibility(View.VISIBLE);
			findViewById(R.id.jumpother_head).setEnabled(true);
			findViewById(R.id.jumpi_head).setEnabled(true);
			
			Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);

			// The text panels slide down by 70 density units to make room for the top hint;
			// hideJumpTop slides them back by the same distance.
			TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, 70*settings.getDensity());
			slideDown.setDuration(300);
			slideDown.setFillAfter(true);

			statePanel.startAnimation(slideDown);
			textDraw.startAnimation(slideDown);
			hintHeadView.startAnimation(topAnim);
		}
	}
	
	private void hideJumpTop(){
		if (hintHeadView == null || hintHeadView.getVisibility() != View.VISIBLE) {
			return;
		}
		Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
	
		TranslateAnimation slideUp = new TranslateAnimation(0, 0, 70*settings.getDensity(), 0);
		slideUp.setDuration(300);
		slideUp.setFillAfter(true);
		// The view is hidden before the hide animation starts, so the visibility check at the top
		// keeps a second call from running the animation again.
		hintHeadView.setVisibility(View.GONE);
		
		findViewById(R.id.jumpother_head).setEnabled(false);
		findViewById(R.id.jumpi_head).setEnabled(false);

		hintHeadView.startAnimation(topAnim);
		textDraw.startAnimation(slideUp);
		statePanel.startAnimation(slideUp);
		
		// The listener is attached after start, but the animation still reports its end, which
		// clears jumpActive and the header flag only once the slide is done.
		slideUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpActive = false;
				textDraw.clearAnimation();
				textDraw.setHEshow(false);
			}
		});
	}
	
	/**
	 * 取消向上跳转章节
	 */
	private void cancelJump(){
		jumpActive = false;
		setSchemeIndex(-1);
	}
	
	private void hideJumpBottom(){
		if (hintEndView.getVisibility() != View.VISIBLE)
			return;
		Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);	
		Animation panelAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);	
		panelAnim.setFillAfter(true);

		hintEndView.setVisibility(View.GONE);
		
		findViewById(R.id.jumpother_end).setEnabled(false);
		findViewById(R.id.jumpi_end).setEnabled(false);
		hintEndView.startAnimation(bottomAnim);
		textDraw.startAnimation(panelAnim);
		statePanel.startAnimation(panelAnim);

		panelAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpActive = false;
				textDraw.clearAnimation();
				textDraw.setHEshow(false);
			}
		});
	}
	
	/**
	 * States 1 and 2, or a locked keyguard, keep navigation inside this activity by restarting it
	 * with a new intent instead of finishing it.
	 */
	public boolean isTextMode(int playState){
		return playState == 1 || playState == 2 || UiUtils.isKeyguardLocked(this);
	}

	@Override
	protected Dialog onCreateDialog(final int mode) {
		Dialog dialog = null;
		switch (mode) {
		case 456: {
			// 屏幕方向选项与设置值之间错开一位
			int checkedItem = (settings.getOrientation() + 1) % 3;
			dialog = new CommonDialog.Builder(this).setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option, checkedItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Inverse of the shift used for the checked row: (which + 2) % 3 maps
							// row 1 back to 0 and row 0 back to 2, so reopening the dialog shows
							// the same choice.
							cleanupMode = (which + 2) % 3;
							acquirePower();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			break;
		}
		case 457:
		case 458:
			CommonDialog.Builder builder = new CommonDialog.Builder(this);
				builder.setTitle(R.string.title_listen_dialog);
				ScrollView scrollView = new ScrollView(this);
				TextView message = new TextView(this);
				message.setTextColor(getResources().getColor(R.color.common_black));
				message.setTextSize(20);
				message.setPadding(10, 10, 10, 10);
				message.setText(getString(R.string.hint_other_audio_palying));
				message.setScrollContainer(true);
				scrollView.addView(message);
				builder.setView(scrollView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (mode) {
						case 457:
							if (ttsPlayer == null) {
								prepareAudioFile();
								ttsPlayer = new ListenController(TextViewerActivity.this, textDraw, bookStateTracker, bookPath, bookName, listenFlag);
								ttsPlayer.showListenPanel();
								ttsPlayer.startPlayback(false);
							}
							
							if (settings.getReadMode() == 0){
								if (!textDraw.canScroll()){
									// In scroll mode (read mode 0) the view is moved to the first
									// line's offset before listening starts, so reading begins at
									// a line boundary.
									textDraw.handleScroll((float) (int)textDraw.getFirstLineOffset());
								}
							}
							
							// If playback cannot start, the controller is dropped so the next
							// confirm builds a fresh one through the null check above instead of
							// reusing a half-started player.
							if (!ttsPlayer.startPlay(false, false)){
								ttsPlayer.quitListenMode();
								ttsPlayer = null;
								return;
							}
							
							cleanupMode = 0;
							acquirePower();
							hideListenPanel();
							break;
						case 458:
							if (ttsPlayer != null)
								ttsPlayer.resumePlayback();
							hideListenPanel();
							break;
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				dialog = builder.create();
				break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * 关闭当前阅读器
	 */
	private void closeTextReader() {
		finishIfFromBrowser(0);
	}
	
	private void finishIfFromBrowser(int type) {
		// Only .txt books from the file browser or a chapter screen close here; other sources stay
		// open.
		if (hasExtension(".txt")) {
			if (sourceFrom != null && sourceFrom.equals("filebrowser")) {
				finish();
				return;
			}else if (sourceFrom != null && sourceFrom.endsWith("chapteractivity")) {
				finish();
			}
		}
	}
	
	/**
	 * 保存阅读位置
	 */
	private void saveReadLocation(ReadPosition position) {
		if (textDraw == null)
			return;

		// Page mode saves the horizontal location and index; scroll mode and any other mode save
		// the vertical ones.
		switch (settings.getReadMode()) {
		case 0:
			position.setOffset(textDraw.getReadLocation());
			position.setIndex(textDraw.getIndex());
			break;
		case 1:
			position.setOffset(textDraw.getShowLocation_h());
			position.setIndex(textDraw.getIndex_h());
			break;
		default:
			position.setOffset(textDraw.getReadLocation());
			position.setIndex(textDraw.getIndex());
			break;
		}
		position.setActualOffset(textDraw.getActualOffset());
	}
	
	public void startListening(){
		PlaySettings.setSimulateType(1);
		
		if (TtsManager.getInstance().isServiceInstalled()){
			if (ttsPlayer == null){
				prepareAudioFile();
				ttsPlayer = new ListenController(this, textDraw, bookStateTracker, bookPath, bookName, listenFlag);
				ttsPlayer.showListenPanel();
				ttsPlayer.startPlayback(false);
			}else
				ttsPlayer.startPlayback(false);
			
			startAutoPlay(true);
			if(autoScroll) {
				toggleListenMode(false);
			}
		}else{
			String path = PlaySettings.getIflytekApkPath();
			File file = new File(path);
			
			if (file.exists() && file.isFile() && file.length() > 0){
				AppUtils.installApk(this, path);
			}else{
				TtsManager.downloadComponent(TextViewerActivity.this, TtsManager.getInstance().getComponentInfo().downloadUrl, path);
			}
		}
	}

	/**
	 * With no controller the state is 3, which isTextMode treats as not text mode unless the
	 * keyguard is locked.
	 */
	private int getListenState() {
		if (ttsPlayer != null) {
			return ttsPlayer.getPlayState();
		} else {
			return 3;
		}
	}

	private void initReader(boolean showToolbar,boolean autoPlayListen,boolean anim,boolean keepContent) {
		chapterReady = false;

		// 清除页面缓存
		clearLocalViewCache();

		// 停止自动滚动
		boolean autoScroll = false;
		if (autoScroll2) {
			autoScroll = true;
			stopAutoScroll(false);
		}

		// 等待排版完毕
		waitForTextIdle();

		if (hasPendingPath()) {
			mPendingMessageHolder = new MessageState(null);
			mPendingMessageHolder.setVisible(autoScroll);
		

			turnChapter(anim,keepContent);
			return;
		}
	}
	
	private void jumpToPage(final boolean showToolbar,final boolean autoPlayListen,final int index, final boolean showHint,final boolean keepContent) {
		chapterReady = false;
		switchChapter(chapterCount);
	}
	
	private void turnPage(boolean showToolbar, boolean autoPlayListen, int index, final boolean showHint, final boolean keepContent) {
		int direction = 0;
		chapterReady = false;
		// 清除页面缓存
		clearLocalViewCache();

		if (autoScroll2) {
			stopAutoScroll(false);
		}

		// 等待排版完毕
		waitForTextIdle();

		// 恢复上次挂起的翻页状态
		if(mPendingMessageHolder!=null){
			showToolbar = mPendingMessageHolder.isVisible();
			autoPlayListen = mPendingMessageHolder.isLocked();
			index = mPendingMessageHolder.getPosition();
		}

		if (hasPendingPath()) {
			jumpNextChapter(showToolbar, index, showHint, keepContent);
			return;
		}

		if (sourceFrom != null && sourceFrom.equals("RARBrowser")) {
			// At the last archive entry there is nothing further to open, so only the scheme index
			// is reset.
			if (filePosition == filePathList.size() - 1) {
				setSchemeIndex(-1);
				return;
			}

			// While the first request is shown as a hint, the call is parked in
			// mPendingMessageHolder and the view is set to index 2; the next call restores these
			// arguments before continuing.
			if (!isTextMode(index) && textDraw!=null && textDraw.isPageModeNormal() && showHint){
				mPendingMessageHolder = new MessageState(null);
				mPendingMessageHolder.setPosition(index);
				mPendingMessageHolder.setVisible(showToolbar);
				mPendingMessageHolder.setLocked(autoPlayListen);

				textDraw.setCurrentIndex(2);
				return;
			}

			filePosition = filePosition + 1;
			if(compressEntryIds!=null){
				// Entry ids are kept in step with filePathList by position, so both are read with
				// the same filePosition.
				chapterIndex = Integer.parseInt(compressEntryIds.get(filePosition));
        		applyPower();
			}
			compressEntryPath = filePathList.get(filePosition);

			openCompressedEntry(showToolbar, showHint ? -2 : direction, index);
			if(isTextMode(index))
				return;
			
			// Outside text mode the archive entry opens in another reader, so this one finishes
			// with a slide-left transition.
			finish();
			overridePageTransition(R.anim.in_from_right, R.anim.out_to_left);
		}else if (hasExtension(".ndb") || hasExtension(".umd")){
			if (settings.getReadMode() == 1){
				textDraw.getShowLocation_h();
				textDraw.getIndex_h();
			}else{
				textDraw.getReadLocation();
				textDraw.getIndex();
			}
			
			setSchemeIndex(-1);
		}else if (getIntent().getStringExtra("key_primeval_url") != null){
				
				jumpNextChapter(showToolbar, index, showHint, false );
			return;
		}else{
			if(!hasExtension(".txt") && !isTextMode(index) && hasNextFile() && (textDraw!=null && textDraw.isPageModeNormal()&& showHint))
			{
				
				mPendingMessageHolder = new MessageState(null);
				mPendingMessageHolder.setPosition(index);
				mPendingMessageHolder.setVisible(showToolbar);
				mPendingMessageHolder.setLocked(autoPlayListen);
				textDraw.setCurrentIndex(2);
				
				return;
			}
			
			// When no next file opens, the chapter switch in the view is reset so it does not stay
			// in its turning state.
			if (!openNextFile(showToolbar, index)) {
				textDraw.resetChapterSwitch();
				return;
			}
			
			overridePageTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 加载下一页
	 */
	private boolean tryPreloadNext() {
		ensureBookId();
		if (!TextUtils.isEmpty(pendingPath)) {
			preloadNextChapter();
			return true;
		}
		return false;
	}
	
	private void preloadNextChapter() {
		if(loadingFlag!=null){
			// A load already in progress is not started twice; the later request is only logged.
			if(loadingFlag.get()){
				Log.e("turnOnlinePreLoadNextPage", "processing");
				return;
			}else{
				loadingFlag.compareAndSet(true, true);
			}
		}
		
		// The next chapter is always chapterIndex + 1, worked out from the current index rather
		// than the previous count.
		chapterCount = chapterIndex;
		++chapterCount;
		getViewModel(ChapterBuyViewModel.class, bookLoader).loadChapterWithRetry(chapterCount);
	}
	
	
	/**
	 * 跳转到本地的下一个文档
	 */
	@Override
	protected boolean openNextFile(final boolean autoScroll,final int mode) {
		if(isTextMode(mode)){
			// With neither a next file nor a next chapter name, the book is treated as finished
			// and no state is saved.
			if (nextFile == null && nextChapterName == null) {
				onBookReady();
				return false;
			}
			if(textDraw!=null){
				// The actual offset is copied before saveReadingState so the saved position
				// matches what is on screen.
				actualOffset=(int) textDraw.getActualOffset();
			}
			
			saveReadingState();

			if (nextFile == null) {
				ToastUtils.showTopResLong(R.string.textBrowser_label_isEnd);
				onBookReady();
				return false;
			}

			// Only text-format files are reopened here; any other next file still returns true
			// without opening anything.
			if (matchesFormat(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
				startReader(nextFile.getAbsolutePath(), null, autoScroll, 0, mode);
			}
			return true;
		}else
			return super.openNextFile(autoScroll,mode);
	}

	/**
	 * 启动阅读器
	 */
	@Override
	protected void startReader(final String path, final String chapterName, final boolean autoScroll, final int bytePos,final int playstate) {
		if(isTextMode(playstate)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtras(buildReaderBundle(path, chapterName));
			intent.putExtra("key_auto_scroll", autoScroll);
			intent.putExtra("key_auto_playbook", playstate);
			intent.putExtra("key_jump_state", bytePos);
			// In text mode the new intent is fed to restoreState so the current activity reloads
			// in place instead of starting a new one.
			restoreState(null, intent);
		} else {
			super.startReader(path, chapterName, autoScroll, bytePos, playstate);
			finish();
		}
	}

	/**
	 * 本地压缩包文件打开
	 */
	@Override
	protected void openCompressedEntry(final boolean autoScroll,final int direction,final int playstate) {
		// Without an archive path nothing can open, in either mode.
		if (compressFilePath == null) {
			return;
		}

		if(!isTextMode(playstate)){
			super.openCompressedEntry(autoScroll, direction, playstate);
			return;
		}

		if (compressEntryPath != null) {
			chapterName = compressEntryPath;

			if (matchesFormat(compressEntryPath, R.array.fileEndingText)) {
				Intent intent = new Intent(this, TextViewerActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", autoScroll);
				bundle.putInt("key_auto_playbook", playstate);
				bundle.putInt("key_jump_state", direction);
				bundle.putString("absolutePath", compressFilePath);
				bundle.putString("chapterName", chapterName);
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath", compressFilePath);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList",
						compressEntryIds);

				intent.putExtras(bundle);
				restoreState(null, intent);
				return;
			}
		}
	}
	
	private void applyScrollStyle() {
		if (settings.getReadMode() == 0){
			scrollStyle = settings.getScrollStyle();
						
			String scrollStyleArray[] = {getResources().getString(R.string.otherSetting_label_scrollByPels), getResources().getString(R.string.otherSetting_label_scrollByLine), getResources().getString(R.string.otherSetting_label_scrollByPage)};
		}else{
			scrollStyle = 0;
			String[] scrollStyleArray = {getResources().getString(R.string.otherSetting_label_scrollByPage)};
		}
		
		// Page mode (read mode 1) always stores scroll style 3; only scroll mode keeps the chosen
		// style.
		if(settings.getReadMode() == 0)
			settings.setScrollStyle(scrollStyle);
		else
			settings.setScrollStyle(3);

		this.scanSiblingFiles(true);
		autoScroll2 = true;
		restartAutoScroll();
		
		if (autoScrollController != null)
			autoScrollController.show(false);		
	}
	
	private void showScrollStyleDialog(){
		String[] scrollStyleArray = {getResources().getString(R.string.lr_scrollByLine), getResources().getString(R.string.otherSetting_label_scrollByPage)};
		// The dialog lists two styles, so a stored style outside 0..1 resets to 0 to keep the
		// checked row valid.
		if (scrollStyle > scrollStyleArray.length - 1 || scrollStyle < 0)
			scrollStyle = 0;
		
		CommonDialog.Builder builder = new CommonDialog.Builder(TextViewerActivity.this, R.style.new_dialog, true);
		builder.setTitle(R.string.otherSetting_label_scrollStyle)
		.setSingleChoiceItems(scrollStyleArray, scrollStyle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				scrollStyle = which;
				if(scrollStyle==0){
					ReadSettings.getInstance().scrollByLine = true;
                   scanSiblingFiles(true);
					
				}
				else{
					ReadSettings.getInstance().scrollByLine = false;
					scanSiblingFiles(true);
				}

				autoScroll2 = true;
				if (autoScrollController != null)
					autoScrollController.show(false);
				restartAutoScroll();
				
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ReadSettings.getInstance().scrollByLine = false;
				autoScroll2 = false;
			}
		}).show();
				
	}
	
	public void scanSiblingFiles(final boolean showToolbar) {
		int pageMode = settings.getScrollStyle();
		int type = -1;
		// Page mode shows the toast as style 2 whatever the stored style; every style shows the
		// same start or end message.
		if(settings.getReadMode() == 1){
			type = 2;
		}else{
			type = pageMode;
		}
		switch (type) {
		case 0: //像素滚动
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		case 1: //整行滚动
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		case 2://整页模式
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		case 3://翻页模式
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		default:
			break;
		}
	}
	
	private void startSearch() {
		if (searchButton != null)
			searchButton.setEnabled(false);

			messageHandler.sendEmptyMessage(4);
		
		if (textDraw != null)
			textDraw.setWaiting(true);
		
		// The search runs off the UI thread and reports only through messageHandler; the button is
		// disabled and textDraw set waiting beforehand so no second search starts meanwhile.
		new Thread(){
			public void run(){
				while (searching){
					try{
				if (mSearchStartIndex < 0 || chapterName4 == null || mSearchStartIndex >= chapterName4.length()){
					// The location is read before readText so it marks where the returned chunk
					// starts; the hit message pairs it with the index inside that chunk.
					searchLocation = chapterDataHolder.getLocation();
					chapterName4 = chapterDataHolder.readText();
					
					mSearchStartIndex = 0;
					
					// A null chunk means the text is exhausted, so the search ends with message
					// 100003 and without the 100004 cleanup below.
					if (chapterName4 == null){
						messageHandler.sendEmptyMessage(100003);
						return;
					}
				}

				// indexOf continues from the end of the previous hit, so repeated searches step
				// through every match in the chunk; a negative result falls into the reload branch
				// on the next loop and pulls the next text chunk.
				mSearchStartIndex = chapterName4.indexOf(searchKeyword, mSearchStartIndex);

				if (mSearchStartIndex >= 0){
					mSearchIndex++;
                    Logger.info("find:"+mSearchStartIndex+","+searchLocation);
					Bundle bundle = new Bundle();
					bundle.putLong("location", searchLocation);
					bundle.putInt("index", mSearchStartIndex);
					Message msg = messageHandler.obtainMessage();
					msg.what = 100002;
					msg.setData(bundle);
					msg.sendToTarget();
					
					// Advancing past the whole keyword keeps a match from being found again; for a
					// 3-character keyword found at 10 the next search starts at 13.
					mSearchStartIndex = mSearchStartIndex + searchKeyword.length();
					return;
				}
					}catch(Exception e){
						searching = false;
						Logger.error(e);
					}
				}

				if (!searching){
					chapterName4 = null;
					messageHandler.sendEmptyMessage(100004);
				}
				
			}
		}.start();
	}

	private LinearLayout.LayoutParams weightParams = null;

	private LinearLayout.LayoutParams getWeightedParams(){
		// Built once and shared, so every caller gets the same fill-parent, weight 1 params
		// object.
		if (weightParams == null){
			weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			weightParams.weight = 1;
		}
		
		return weightParams;
	}
	
	/**
	 * Always returns false; the tag is cleared whether or not it held a FlagHolder.
	 */
	private boolean clearViewTag(int id) {
		View view = findViewById(id);
		if(view!=null){
			Object tag = view.getTag();
			if(tag!=null&&tag instanceof FlagHolder){
				boolean flag = ((FlagHolder) tag).flag;
			}
			view.setTag(null);
		}
		return false;
	}
    public static final int REQUEST_CODE_FILE = 100007;
    public static final int STEP_FORWARD_TWO = 2;
    public static final int STEP_FORWARD_THREE = 3;
    public static final int STEP_BACK_THREE = -3;
    public static final int STEP_FORWARD_FOUR = 4;
    public static final int STEP_BACK_FOUR = -4;
    public static final String ACTION_BUTTON_CLICK = "com.tormelin.notifications.intent.action.ButtonClick";
    public static final String KEY_MARK_BOOK_ID = "markBookId";
    public static final int ERROR_CODE = -1001;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    private static final int DEFAULT_REQUEST_CODE = 5698;
    private int buttonHeight = -1;
    private int mCountdown;
    public static final short MSG_CHAPTER_WAIT = 15;

    /**
     * Computes the button height once and caches it. -1 means "not yet measured", so a measured
     * height of -1 would be computed again on every call.
     */
    private int getButtonHeight() {
        if (buttonHeight == -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no bitmap memory is allocated. outHeight is the
            // bitmap height in pixels after any resource density scaling.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.note_btn_leftup, options);
            float density = getResources().getDisplayMetrics().density;
            // The height is multiplied by the screen density and truncated toward zero. For
            // example, 20 × 2.75 = 55.0 gives 55, and 21 × 1.5 = 31.5 gives 31.
            buttonHeight = new Float(options.outHeight * density).intValue();
        }
        return buttonHeight;
    }

    /**
     * Buys or fetches the chapter at chapterIndex and opens it. retry is the number of attempts
     * left for the delayed reload path.
     */
    private void loadChapter(final ChapterBuyViewModel viewModel, final int retry) {
        final ChapterList chapterList = viewModel.getChapterCache().getValue();
        showLoadingIfNeeded();
        if (chapterList != null) {
            final ChapterItem chapter = chapterList.findChapterByIndex(chapterIndex);
            // A missing chapter entry dismisses the loading indicator and ends the call here,
            // because no callback will run to dismiss it.
            if (chapter == null || chapter.chapterInfo == null) {
                dismissLoading();
                return;
            }

            viewModel.buyChapter(chapterList.getChapterUrl(chapter, true), chapter.chapterInfo.name, chapter.getNamedZipPath(pendingPath), chapterIndex, new FileFetchTask.ResultCallback() {
                @Override
                public void onComplete(String filePath, String errMsg, int chapterIndex) {
                    dismissLoading();
                    // The chapter is opened even if clearing the preview directory throws. The
                    // catch repeats onChapterChanged so a cleanup failure never blocks reading.
                    try {
                        if (!PreviewFileHelper.isInPreviewDir(filePath))
                            PreviewFileHelper.clearChapterDir(viewModel.getBookName());
                        onChapterChanged(filePath);
                    } catch (Exception e) {
                        onChapterChanged(filePath);
                    }
                    // After the current chapter opens, the download is passed the index the
                    // callback reports, not the field.
                    if (viewModel != null)
                        viewModel.downloadChapters(chapterIndex);
                }

                @Override
                public void showError(String msg) {
                    super.showError(msg);
                    // Both failure paths use the same retry budget, so a failed purchase or a
                    // removed file each spend one attempt.
                    retryLoadDelayed(retry);
                }

                @Override
                public void removeFile(String pathAndMsg, String realFile, int chapterIndex) {
                    super.removeFile(pathAndMsg, realFile, chapterIndex);
                    retryLoadDelayed(retry);
                }
            });
        } else
            retryLoadDelayed(retry);
    }

    /**
     * Schedules another load attempt after 1.5 s, carrying the remaining count in arg2. Below 2,
     * the loading indicator is dismissed and no more attempts are scheduled. For example, retry 3
     * posts arg2 2, then arg2 1, and the next call stops.
     */
    private void retryLoadDelayed(int retry) {
        if (retry < 2) {
            dismissLoading();
            return;
        }
        Message message = Message.obtain();
        message.arg1 = 1;
        message.arg2 = retry - 1;
        // The handler tells this wait message apart by what = MSG_CHAPTER_WAIT and arg1 = 1.
        message.what = MSG_CHAPTER_WAIT;

        toolControlHandler.sendMessageDelayed(message, 1500L);
    }

    /**
     * Opens the paragraph mark screen for a page. An empty colorValue is replaced by the page's
     * own buffer text before it is passed on.
     */
    private void openParagraphMark(ChapterPage textPage, String  colorValue) {
        if (textPage == null) return;
        if (TextUtils.isEmpty(colorValue)) {
            colorValue = textPage.getBuffer().toString();
        }
        int paragraphIndex = textPage.position;
        BookChapterInfo chapterInfo = textPage.getChapterInfo();
        if (chapterInfo == null) {
            // When the page carries no chapter info, the reader's chapter info is used instead.
            // This cast requires currentReader to be a ChapterReader.
            chapterInfo = ((ChapterInfoProvider)currentReader).getChapterInfo();
        }
        if (chapterInfo == null) return;

        ParagraphMarkActivity.start(this, colorValue, chapterInfo.bookId, chapterInfo.getChapterId(), paragraphIndex, ParagraphMarkPopup.defaultHeight);
    }

    /**
     * Reads text between the position's end offset and timestamp, and turns CRLF line ends into
     * LF. It returns "" for a null position and passes through a null read result.
     */
    private String getChapterText(BookPosition position) {
        String titleText = "";
        if (position != null) {
            // the chapter shown, whose page holds the selection (currentReader is the chapter loaded last)
            titleText = textDraw.getSelectedText(position).toString();
            if (titleText != null && !titleText.equals("")) titleText = titleText.replaceAll("\r\n", "\n");
        }
        return titleText;
    }

    /**
     * Builds a preview from the lines at a position. Blank lines are dropped, leading blanks are
     * removed from each line, and every line after the first is indented with two ideographic
     * spaces (U+3000). Lines are joined by CRLF, and the final CRLF is cut off.
     */
    private String getChapterPreview(BookPosition position) {
        StringBuilder titleText = new StringBuilder();
        if (position != null) {
            List<String> lines = ((CharsetUtils) currentReader).readLines(position.getEndOffset(), position.getTimestamp());
            if (lines != null) {
                for (String line : lines) {
                    if (line != null && !(line.trim().equalsIgnoreCase(""))) {
                        int totalChars = line.length();
                        int currentCharIndex = 0;
                        int lastBlankIndex = -1;
                        // skip leading blank characters; a line of blanks only keeps its last one
                        while (true) {
                            if (currentCharIndex >= totalChars) {
                                // If no non-blank character was found, the index falls back to the
                                // last blank, so only that one character is kept. If the line is
                                // empty this is -1, and the substring below is skipped.
                                currentCharIndex = lastBlankIndex;
                                break;
                            }
                            if (!StringUtil.isBlankChar(line.charAt(currentCharIndex))) {
                                break;
                            }
                            lastBlankIndex = currentCharIndex;
                            currentCharIndex++;
                        }

                        if (currentCharIndex > 0) line = line.substring(currentCharIndex);
                        if (titleText.length() > 0) {
                            titleText.append('　');
                            titleText.append('　');
                        }
                        titleText.append(line);
                        titleText.append("\r\n");
                    }
                }
                // This strips only the CRLF appended after the last line. It is safe because every
                // append adds a CRLF.
                if (titleText.length() > 0)
                    titleText.setLength(titleText.length() - "\r\n".length());
            }
        }
        return titleText.toString();
    }

    /**
     * Reopens the chapter at chapterCount from fallbackPath and restarts auto scroll. It does
     * nothing but reset the chapter switch while the page is scrolling or during the initial load.
     */
    private void loadCurrentChapter() {
        if (isPrimevalFlow()) {
            showJumpPanel(1);
            textDraw.resetChapterSwitch();
            return;
        }
        if (textDraw.isScrolling() || initialLoad) {
            textDraw.resetChapterSwitch();
            return;
        }
        this.chapterIndex = this.chapterCount;
        this.lastPosition = this.chapterIndex;
        realPath = fallbackPath;
        filePath = fallbackPath;
        applyPower();
        // 47 is '/', so this takes the file name after the last slash. A path without a slash
        // keeps the whole string.
        chapterName = UiUtils.stripLeadingDigits(filePath.substring(filePath.lastIndexOf(47) + 1).trim());
        textDraw.loadChapter(this.currentReader, filePath, this.chapterIndex, chapterName);
        String label = chapterName;
        int dotIndex = chapterName.indexOf('.');
        // The status panel shows the name without its extension. A dot at position 0 is not
        // treated as an extension.
        if (dotIndex > 0) label = chapterName.substring(0, dotIndex);
        if (statePanel != null)
            statePanel.setChapterName(label);
        refreshChapterTitle();
        // The power lock taken by applyPower is released only after the chapter is loaded and
        // titled.
        releasePower();
        if (autoScrollController != null)
            autoScrollController.show(true);
        textDraw.startAutoScroll();
        // The previous reader is reset only once the new chapter is drawing, so it is not released
        // while still in use.
        if (previousReader != null) {
            previousReader.reset();
            previousReader = null;
        }
    }

    public void flipToNextPage() {
       if (isPrimevalFlow()) {
           showJumpPanel(1);
           textDraw.resetChapterSwitch();
           return;
       }
       if ((textDraw != null && textDraw.isScrolling()) || (initialLoad)) {
           if (textDraw != null) textDraw.resetChapterSwitch();
           return;
       }
        turnPage(this.autoScroll2, true, 0,true, false);
    }

    public void flipToNextPageAnim() {
       if (isPrimevalFlow()) {
           showJumpPanel(5);
           textDraw.resetChapterSwitch();
           return;
       }
       // The animated flip only starts from an idle, fully loaded view. Otherwise the pending
       // chapter switch is cleared so the view does not stay in a switching state.
       if (textDraw != null && !textDraw.isScrolling() && !initialLoad) {
           initReader(true, true, false, false);
       } else if (textDraw != null) {
           textDraw.resetChapterSwitch();
       }
    }

    public void flipToNextPageSafe() {
        try {
            if (isPrimevalFlow()) {
                showJumpPanel(1);
                textDraw.resetChapterSwitch();
                return;
            }
            if (textDraw.isScrolling() || initialLoad) {
                textDraw.resetChapterSwitch();
                return;
            }
            jumpToPage(this.autoScroll2, true, 0, true, false);
        } catch (Throwable object) {
            return;
        }
    }

    public void refreshTextView() {
        this.textDraw.markDirty();
        this.textDraw.invalidate();
    }

    public void loadTextSafe() {
        try {
            openTextChapter();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private void recordCurrentLocation() {
        try {
            switch (settings.getReadMode()) {
                case 0:
                    textDraw.getReadLocation();
                    textDraw.getIndex();
                    break;
                case 1:
                    textDraw.getShowLocation_h();
                    textDraw.getIndex_h();
                    break;
                default:
                    break;
            }
            ensureBookId();
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }

    private void jumpNextChapter(boolean forceReload, int playState, boolean userInitiated, boolean isBookNavigation) {
        jumpToNextChapter(true, forceReload, playState, userInitiated, isBookNavigation);
    }

    private void loadChapterAsync(final int targetChapterIdx, OnlineHanderObject handlerObject) {
        // Chapters whose index does not pass the mask check are not opened, and the waiting state
        // is cleared. For example, index 4 is checked as 4 × 10 + 1 = 41 against 1000.
        if (!AppMetaUtils.matchesMask(targetChapterIdx * 10 + 1, 1000)) {
            if (textDraw != null) textDraw.setWaiting(false);
            return;
        }
        ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
        handlerObject.chapterIndex = targetChapterIdx;
        viewModel.openChapter(targetChapterIdx, handlerObject, new ChapterBuyViewModel.DoneCallback() {
            @Override
            public void onComplete() {
                if (textDraw != null)
                    textDraw.setWaiting(false);
            }
        });
    }

    /**
     * Only forceReload, playState and isForward reach the handler object. The other flags do not
     * affect the load.
     */
    private void jumpToNextChapter(boolean autoScroll, boolean forceReload, int playState, boolean isForward, boolean isAutoFlip) {
        OnlineHanderObject handlerObject = null;
        lastPosition = chapterIndex;
        if (textDraw != null)
            textDraw.setWaiting(true);

        handlerObject = new OnlineHanderObject();
        handlerObject.setJumpToNext();
        handlerObject.setAutoScroll(forceReload);
        handlerObject.setAutoPlayBook(playState);
        handlerObject.setNeedAnim(isForward);
        loadChapterAsync(chapterIndex + 1, handlerObject);
    }

    private void turnChapter(boolean direction, boolean force) {
        jumpToPrevChapter(true, direction, force);
    }

    private void jumpToPrevChapter(boolean autoScroll, boolean forceReload, boolean modeSwitch) {
        lastPosition = chapterIndex;
        // At the first chapter, the view leaves its switching state and shows a toast instead of
        // loading index -1.
        if (chapterIndex - 1 < 0) {
            textDraw.resetChapterSwitch();
            ToastUtils.showLongText(getString(R.string.first_chapter));
            return;
        }
        if (textDraw != null)
            textDraw.setWaiting(true);
        OnlineHanderObject handlerObject = null;
        handlerObject = new OnlineHanderObject();
        handlerObject.setJumpToPrev();
        handlerObject.setNeedAnim(forceReload);
        loadChapterWithOffset(chapterIndex - 1, handlerObject);
    }

    private void loadChapterWithOffset(final int targetChapterIdx, final OnlineHanderObject handlerObject) {
        // The stored entry for the previous chapter supplies the offset to open at. With no entry,
        // the handler's default offset is used.
        BookCache.getInstance().loadEntryAt(pendingPath, targetChapterIdx, new Callback<ReadEntry>() {
            @Override
            public void onResult(ReadEntry entry) {
                ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
                if (entry != null) handlerObject.offset = entry.updateTime;
                handlerObject.chapterIndex = targetChapterIdx;
                viewModel.openChapter(targetChapterIdx, handlerObject, new ChapterBuyViewModel.DoneCallback() {
                    @Override
                    public void onComplete() {
                        if (textDraw != null) textDraw.setWaiting(false);
                    }
                });
            }
        });
    }

    private final boolean isTextReady() {
        return textDraw != null && !textDraw.isPageModeNormal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While listening plays (play state 1), no reading state is saved apart from what the base
        // class stores.
        if (ttsPlayer != null && ttsPlayer.getPlayState() == 1) {
            return;
        }

        outState.putAll(extras);
        outState.putBoolean("key_auto_scroll", autoScroll2 || autoScrolling);
        outState.putBoolean("isListenScreen", listenScreenOn);
        outState.putInt("key_jump_state", 0);
        outState.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
        // The live position is read from the view only when a page has been laid out with content.
        // Otherwise the saved bundle, or else the launch intent, supplies it, so a save during
        // loading does not store a blank position.
        if (textDraw != null && !initialLoad && textDraw.hasPageBreak() && !textDraw.isNoContent()) {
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
            if (textDraw != null) actualOffset = (int) textDraw.getActualOffset();
        } else {
            if (bundleState != null) {
                readLocation = bundleState.getLong("offset");
                chapterIndex2 = bundleState.getInt("index");
            } else {
                // This branch needs the launch intent to have extras. getExtras() is null without
                // them.
                readLocation = getIntent().getExtras().getLong("location");
                chapterIndex2 = getIntent().getExtras().getInt("sectOffset");
            }
        }
        outState.putLong("offset", readLocation);
        outState.putInt("index", chapterIndex2);
        outState.putInt("actualoffset", actualOffset);
        outState.putString("returnMsg", "");
        outState.putString("absolutePath", filePath);
        outState.putString("chapterName", chapterName);
        outState.putString("from", sourceFrom);
        outState.putInt("chapterIndex", chapterIndex);
        outState.putStringArrayList("fileList", extras.getStringArrayList("chaptersList"));
        outState.putString("siteID", lastPageText);
        outState.putString("bookID", pendingPath);
        outState.putInt("siteFlag", readingMode);

        // The static bundle is filled only by the first save and is kept across later saves. Only
        // its auto scroll flag is updated on each save.
        if (autoScrollBundle == null) {
            autoScrollBundle = new Bundle();
            autoScrollBundle.putAll(outState);
            autoScrollBundle.putString("statePath", getIntent().getStringExtra("absolutePath"));
            autoScrollBundle.putInt("stateChapterIndex", chapterIndex);
            autoScrollBundle.putString("stateChapterName", chapterName);
            autoScrollBundle.putBoolean("mNoJumpAdjust", isJumping);
        }
        // Auto scroll is never restored while the keyguard is locked.
        if (UiUtils.isKeyguardLocked(this)) {
            autoScrollBundle.putBoolean("key_auto_scroll", false);
        } else {
            autoScrollBundle.putBoolean("key_auto_scroll", autoScroll2 || autoScrolling);
        }
        if (ScreenSize.currentScreen().landscape) {
            outState.putBundle("bundle", extras);
        }
    }

    @Override
    protected void loadBook() {
        super.loadBook();
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if it is available
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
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
    }

    @Override
    protected void onPrepareDialog(final int dialogId, Dialog dialog) {
        // Only dialog 456 is removed on dismiss or cancel. Every other dialog goes through the
        // base handling.
        if (dialogId != 456) {
            super.onPrepareDialog(dialogId, dialog);
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the dialog makes the next show create a new instance instead of reusing
                // the cached one.
                removeDialog(dialogId);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeDialog(dialogId);
            }
        });
    }

    private void openParagraphMarkCurrent() {
        try {
            // the selection is marked first: stored in b_read.db, it is drawn again when the chapter opens
            addNote(ReadState.getCurrentBook().getEndOffset(), ReadState.getCurrentBook().getTimestamp());
            openParagraphMark(textDraw.findChapterPage(ReadState.getCurrentBook()), getChapterText(ReadState.getCurrentBook()));
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * Saves a note covering the given range in the current chapter. The note view is refreshed
     * only after the save callback runs, so the new note is drawn once it is stored.
     */
    protected void addNote(long noteBeginLocation, long noteEndLocation) {
        try {
            NoteEntry entry = new NoteEntry();
            entry.bookId = pendingPath;
            entry.chapterId = pendingSelection;
            entry.chapterIndex = lastPosition + "";
            entry.noteBeginLocation = noteBeginLocation;
            entry.noteEndLocation = noteEndLocation;
            entry.noteContent = getChapterText(ReadState.getCurrentBook());
            entry.color = ReadState.selectedColor;
            NoteRepository.getInstance().saveNote(entry, new Callback() {
                @Override
                public void onResult(Object o) {
                    if (textDraw != null) {
                        textDraw.refreshNotes(chapterIndex, chapterName);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns the book title with leading digits removed. The basic info name is preferred, then
     * the .txt file name without its extension, and otherwise "".
     */
    private String getBookFileName() {
        String bookName = null;
        if (hasPendingPath()) {
            BookBasicInfo info = getViewModel(ChapterBuyViewModel.class, bookLoader).getBookBasicInfo().getValue();
            if (info != null) bookName = info.bookName;
            if (!TextUtils.isEmpty(bookName)) return UiUtils.stripLeadingDigits(bookName);
        }
        if (TextUtils.isEmpty(bookName) && hasExtension(".txt")) {
            //截取文件名
            bookName = filePath.substring(realPath.lastIndexOf('/') + 1);
        }

        if (bookName == null) bookName = "";
        else {
            //截取后缀名
            int suffixIndex = bookName.lastIndexOf('.');
            if (suffixIndex != -1) bookName = bookName.substring(0, suffixIndex);
        }
        return UiUtils.stripLeadingDigits(bookName);
    }

    /**
     * Reads every location value for the current read mode and ignores the results. It always
     * returns false.
     */
    private boolean probeLocations() {
        if (settings.getReadMode() == 0) {
            textDraw.getReadLocation();
        } else {
            textDraw.getShowLocation_h();
        }
        if (settings.getReadMode() == 0) {
            textDraw.getIndex();
        } else {
            textDraw.getIndex_h();
        }
        if (settings.getReadMode() == 0) {
            textDraw.getNextLineLocation();
        } else {
            textDraw.moveOffset(2);
        }
        if (settings.getReadMode() == 0) {
            textDraw.getNextLineIndex();
        } else {
            textDraw.getPageCountBefore(2);
        }
        textDraw.getActualOffset();
        textDraw.getNextLineActualOffset();

        return false;
    }

    private void reloadThemeColors() {
        if (textDraw != null) {
            clearTextDrawSelection();
            textDraw.updatePaints();
            textDraw.clearPageDrawCache();
        }
        if (statePanel != null)
            statePanel.setColor(ReadSettings.getInstance().getBackgroundColor());

        if (stateBanner != null)
            stateBanner.setColor(ReadSettings.getInstance().getBackgroundColor());

        if (statePanel != null)
            statePanel.setLinePaintColor(ReadSettings.getInstance().getLineColor());

        // Requests a collection after the page caches are dropped, before the next draw rebuilds
        // them.
        System.gc();
        settings.setDirty(true);
        if (textDraw != null) {
            textDraw.invalidate();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Blocks the calling thread in 100 ms steps until scrolling stops. It must not run on the
     * thread that finishes the scroll, or it never returns.
     */
    private void waitForTextIdle() {
        while (textDraw != null && textDraw.isScrolling()) {
            if (textDraw != null)
                textDraw.setWaiting(true);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
        if (textDraw != null)
            textDraw.setWaiting(false);
    }

    private String getChapterTitle2() {
        return !TextUtils.isEmpty(compressFilePath) ? compressFilePath : null;
    }

    private void hideListenPanel() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View view = findViewById(R.id.LinearLayoutListener);
        if (view != null) view.setVisibility(View.GONE);
        textDraw.setListenSettingShow(false);
    }

    /**
     * Enters listen mode. In landscape it only marks the listen screen and takes the power lock,
     * so the panel and player are created only in portrait.
     */
    private void toggleListenMode(boolean fullscreen) {
        if (ttsPlayer != null && fullscreen) {
            ttsPlayer.pauseReading();
            if (getPageCount() > 0) setFullScreen(true);
            sendUpdateMessage();
        }
        if ((jumpPanel != null && jumpPanel.getVisibility() == View.VISIBLE)
                || (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE)) {
            hideMenu();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listenScreenOn = true;
            cleanupMode = 0;
            acquirePower();
            return;
        }
        // The player is created once. Later calls only bind it to the current text view.
        if (ttsPlayer == null) {
            prepareAudioFile();
            ttsPlayer = new ListenController(this, textDraw, bookStateTracker, bookPath, bookName, listenFlag);
            ttsPlayer.showListenPanel();
            ttsPlayer.startPlayback(false);
            if (actionPanel != null)
                actionPanel.applyListenTheme(ReadSettings.getInstance().getListenTheme());
        } else {
            ttsPlayer.setTextDraw(textDraw);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        textDraw.setListenSettingShow(true);
        ttsPlayer.setSpeechSpeed(textDraw.getShowPercent());
        ttsPlayer.reshowPanel();
        // A running countdown is shown again on the panel after it is reshown.
        if (mCountdown > 0) {
            ttsPlayer.updateCountdown(mCountdown);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the listen screen is locked, every key event is consumed.
        if (ttsPlayer != null && ttsPlayer.unlockScreen()) return true;
        return super.dispatchKeyEvent(event);
    }
    public static final int MSG_LOAD_DONE = 100006;
    public static final int MSG_SHOW_TIP = 100011;
    public static final int MSG_UPDATE_PROGRESS = 100014;
    public static final int MSG_HIDE_PANEL = 100015;
    public static final int MSG_REFRESH_PAGE = 100017;
    public static final int MODE_NORMAL = 1;
    public static final int LISTEN_STATE_PAUSED = 2;
    public static final int REQUEST_CODE_SETTINGS = 11;
    public static final int REQUEST_CODE_READ_SETTING = 111;
    private static final int DEFAULT_MODE = 1;
    /**
     * 分割线
     */
    private View[] dividerViews = new View[3];
    private TextView fontMinView, fontAddView,
            mFontSizeText;
    /**
     * 亮度
     */
    private ImageView lightnessMinView,
            lightnessMaxView;
    private Button fontButton, lightingButton, moreSettingButton;
    private HorizontalScrollView coverEditScroll;
    private int lastDisplayCount;
    private boolean mIsCountingDown;
    private boolean fullScreen;
    private int brightnessLevel;
    private GridView gridView;
    private int schemeCount;
    private File[] schemeFiles;
    private ReadingScheme[] allSchemes;
    private ReadingScheme[] leftSchemes;
    private ReadingScheme[] daySchemes;
    private SchemeAdapter mPageAdapter;
    private boolean isDayMode;

    private ReadingScheme[] mLineSpacingItems;
    private ReadingScheme[] mTurnModeItems;

    private View.OnClickListener decreaseFontListener;
    // 亮度滑动条
    private SeekBar.OnSeekBarChangeListener lightSeekListener;
    private View.OnClickListener mTabClickListener;

    public void showPlaybackNotification() {
        try {
            String chapterName = getString(R.string.tts_tip);
            String bookName = "";
            if (hasPendingPath()) {
                ChapterBuyViewModel chapterViewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
                BookBasicInfo bookInfo = chapterViewModel.getBookBasicInfo().getValue();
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
            ChapterBuyViewModel chapterViewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
            BookBasicInfo bookInfo = chapterViewModel.getBookBasicInfo().getValue();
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
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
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
            bookStateTracker.onPaused();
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
            ttsPlayer.setTextDraw(textDraw);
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
        chooser.value = pendingPath;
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
        this.countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void sendDelayedUpdate() {
        this.countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void sendUpdateMessage() {
        if (this.countdownHandler != null)
            this.countdownHandler.sendEmptyMessage(1);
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
        DownloadResult location = StoragePaths.resolveDir("/SettingScheme/", 0L);
        String dirPath;
        if (location.firstExists) {
            dirPath = location.getWritablePath();
        } else {
            dirPath = location.getFallbackPath();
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
            LocalViewCacheManager.clearCache();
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
        bottomBar2 = findViewById(R.id.settingPanel);
        gridView = findViewById(R.id.scheme);
        coverEditScroll = findViewById(R.id.container_view_edit_cover);
        setupSchemeGrid();
        moreSettingButton = findViewById(R.id.more_setting);
        moreSettingButton.setOnClickListener(mSettingsClickListener);
        findViewById(R.id.ll_more_setting).setOnClickListener(mSettingsClickListener);

        lightnessMinView = findViewById(R.id.lightness_num_min);
        lightnessMaxView = findViewById(R.id.lightness_num_max);
        fontMinView = findViewById(R.id.font_num_min);
        fontAddView = findViewById(R.id.font_num_max);

        mFontSizeText = bottomBar2.findViewById(R.id.progress);
        mFontSizeText.setText("" + ReadSettings.getInstance().getFontSize());

        pageViews[0] = findViewById(R.id.turn_page_sim_tv);
        pageViews[1] = findViewById(R.id.turn_page_sli_tv);
        pageViews[2] = findViewById(R.id.turn_page_ud_tv);
        pageViews[3] = findViewById(R.id.turn_page_no_tv);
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

        fontButton = findViewById(R.id.btn_font);
        fontButton.setOnClickListener(mSettingsClickListener);
        lightingButton = findViewById(R.id.btn_lighting);
        lightingButton.setOnClickListener(mSettingsClickListener);

        brightnessBar = findViewById(R.id.light_seekBar);
        brightnessBar.setOnSeekBarChangeListener(lightSeekListener);
        SeekBarHaptics.guardThumbTouch(brightnessBar, lightSeekListener);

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
        chapterController.loadChapter(pendingPath);
    }

    public void refreshBrightness() {
        updateSettingButton(ReadSettings.getInstance().isSettingButtonChecked());
    }
	public static final int MODE_FOUR = 4;

	public void startRobotVoice() {
		if(!UiUtils.matchesPair(65809, 1000)) return;
		// Any running auto-scroll is stopped first, so scrolling and voice playback never run
		// together.
		if (autoScroll2 || autoScrolling) {
			stopAutoScroll(false);
			resetReadingState();
		}

		// Play state 1 means the player is already running, so a second start is skipped.
		if (ttsPlayer != null && ttsPlayer.getPlayState() == 1) {
			return;
		}

		if (isMenuVisible()) {
			mMainMenu.setVisibility(View.GONE);
		}

		hideMenu();

		// Auto-play only starts with scroll mode 0. In any orientation other than portrait it
		// takes the screen-on lock and returns without starting playback. In portrait it forces
		// scroll mode 0 and then continues.
		if (settings.getScrollMode() != 0) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				listenScreenOn = true;
				cleanupMode = 0;
				acquirePower();
				return;
			}
			settings.setScrollMode(0);
			cleanupMode = 0;
			acquirePower();
		}

		startAutoPlay(true);
	}
	private ReadSettingManager mBookSettingHelper;
	private DragGridView dragGridView;

	private long lastClickTime2 = 0;
	private Boolean hasRobotVoice = true;

	/**
	 * This does nothing until both the brightness bar and its helper exist.
	 */
	private void updateSettingButton(boolean isDayMode) {
		if (brightnessBar == null || brightnessHelper == null) {
			return;
		}

		if (isDayMode) {
			lightingButton.setBackgroundDrawable(ThemeResources.getDrawable2("text_more_setting_btn_nor",
					settings.isNightMode()));
		} else {
			lightingButton.setBackgroundDrawable(ThemeResources.getDrawable2("text_setting_system_btn_nor_new",
					settings.isNightMode()));
		}
		brightnessHelper.setAutoBrightnessMode(isDayMode);
	}

	private void setSeekBarEnabled(boolean isEnabled) {
		if (brightnessBar != null) {
			brightnessBar.setEnabled(isEnabled);
			SeekBarHaptics.guardThumbTouch(brightnessBar, null);
		}
	}

	private void createTopMenu() {
		// The full five-item top menu is used only for a pending path that does not have the .epub
		// extension. Otherwise only search and shortcut are offered.
		if (!TextUtils.isEmpty(pendingPath) && !hasExtension(".epub")) {
			bookLoaderHelper = new TopMenu(this, new int[] { //
					R.string.menu_search_text,//
					R.string.menu_short_cut,//
							R.string.menu_update,//
							R.string.error_report_title, R.string.chapter_refresh, },
					new String[] { "text_top_search_selector", "text_top_createcut_selector", "text_top_updatetip_selector",
							"text_top_error_report", ReaderThemeDrawableNames.iconChapterRefresh },
					new View.OnClickListener[] { mMenuClickListener, mOpenFileClickListener, mFileActionClickListener,
							errorClickListener, new View.OnClickListener() {

								@Override
								@SensorsDataInstrumented
								public void onClick(View v) {
									hideMenu();
									refreshPage();
									SensorsDataAutoTrackHelper.trackViewOnClick(v);
								}
							} });
		} else {
			bookLoaderHelper = new TopMenu(this, new int[] { R.string.menu_search_text, R.string.menu_short_cut },
					new String[] { "text_top_search_selector", "text_top_createcut_selector", }, new View.OnClickListener[] {
							mMenuClickListener, mOpenFileClickListener });
		}
	}

	private View.OnClickListener mMenuClickListener;
	private View.OnClickListener mOpenFileClickListener;
	private View.OnClickListener mFileActionClickListener;
	private View.OnClickListener errorClickListener;

	private void applyBookUrl() {
		String newBookUrl = "";
		if (!TextUtils.isEmpty(pendingPath)) {
			newBookUrl = getCacheKey(pendingPath, "");
		}
		TextUtils.isEmpty(newBookUrl);
	}

	private void initDragMenu() {
		dragGridView = findViewById(R.id.dragGridView);
		dragGridView.setCanDrag(false);
		if (menuAdapter == null) {
			menuAdapter = new MenuGridAdapter(this, null);
		}
		BottomMenuHelper.fillBottomMenu(menuAdapter);
		dragGridView.setNumColumns(menuAdapter.getCount());
		dragGridView.setAdapter(menuAdapter);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Disabled items are still reported to the click tracker but trigger no action.
				if (!view.isEnabled()) {
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
					return;
				}
				MenuItemData data = menuAdapter.getItem(position);
				switch (data.type) {
				case SETTING:
					if (mBookSettingHelper != null) {
						hideMenu();
						mBookSettingHelper.showSettingPop();
					}
					break;
				case LISTEN:
					tryStartVoice();
					break;
				case CONTENT:
					// Taps on the contents item within 2000 ms of the last accepted one are
					// dropped, and the drop does not reset the timer.
					if (System.currentTimeMillis() - lastClickTime2 < 2000) {
						SensorsDataAutoTrackHelper.trackListView(parent, view, position);
						return;
					}
					lastClickTime2 = System.currentTimeMillis();
					// Once the drawer exists it is reused: it opens on the current chapter and
					// reloads its list. Before that, the contents reader is opened.
					if (chapterLoader.isDrawerCreated()) {
						chapterLoader.openDrawer();
						chapterController.selectChapter(chapterIndex);
						chapterController.reloadChapters();
						hideMenu();
					} else {
						openContentReader();
					}
					break;
				case COMMENT:
					try {
						shareBookInternal(true);
					} catch (Throwable e) {
						Logger.error(e);
					}
					setCommentBadge("");
					break;
				case DAYANDNIGHT:
					clickBackButton();
					break;
				default:
					break;
				}
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
	}

	private void tryStartVoice() {
		if (NetworkUtils.isNetworkAvailable()) {
			if (!hasRobotVoice) {
				ToastUtils.showTopResLong(R.string.tip_robotvoice_not_support);
			} else {
				startRobotVoice();
			}
		} else {
			ToastUtils.showShortText(getString(R.string.no_net_toast));
		}
	}

	public boolean isRunning() {
		return autoScroll2;
	}

	private void fetchNewCommentCount() {
		if (TextUtils.isEmpty(pendingPath)) {
			return;
		}
		String dataKey = null;
		Chooser chooser = new Chooser();
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("bid", pendingPath);
		chooser.params = args;
		chooser.value = 80009;
		// The key for the comment-count request is returned through chooser.value, and only when
		// the call returns 0. Any other result, or a non-String value, means nothing is fetched.
		if (0 == CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser)) {
			if (chooser.value instanceof String) {
				dataKey = (String) chooser.value;
			}
		}
		if (!TextUtils.isEmpty(dataKey)) {
			DataPuller.getInstance().pullData(dataKey, new com.tormelin.apilib.data.DataCallback() {
				@Override
				public void onPulled(String key, Object data) {
					handleResponse(key, (Response_80009) data);
				}

				public void handleResponse(String key, Response_80009 response) {
					// Only result state 10000 updates the badge, the listen item and the reward
					// panel. Counts above 99 show as "99+", and a zero count leaves the badge as
					// it was.
					if (response.resultState == 10000) {
						if (response.newCommentCount != 0) {
							if (response.newCommentCount > 99)
								setCommentBadge("99+");
							else
								setCommentBadge("" + response.newCommentCount);
						}
						// Once the response says robot voice is absent, the listen item stays
						// disabled and tryStartVoice shows a toast instead of starting.
						if (!response.HasRobotVoice) {
							hasRobotVoice = false;
							BottomMenuHelper.setListenItemEnabled(menuAdapter, false);
						}
						if (actionPanel != null) {
							actionPanel.bindReward(response);
						}
					}
				}

				@Override
				public void onError(String key, int error) {

				}
			}, new Parser() {
				@Override
				public Object analysis(byte[] src) {
					return parseResponse(src);
				}

				public Response_80009 parseResponse(byte[] src) {
					return new Response_80009(src);
				}
			});
		}
	}

	private void setCommentBadge(String comment) {
		if (actionPanel != null) {
			actionPanel.setCommentCount(comment);
		}
	}

	private String loadMenuData() {
		Context context = LocalViewCacheManager.getContext();
		SharedPreferences local = context.getSharedPreferences("menu_data", Context.MODE_PRIVATE);
		String data = local.getString("menu_data", "");
		return data;
	}

	private void updateReadProgress() {
		try {
			// Read mode 0 takes the position from getReadLocation/getIndex and mode 1 from the _h
			// variants; any other mode leaves the last values in place.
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

			if (textDraw != null) {
				// Fraction of the book read, as a percent rounded to two decimals: an offset of
				// 12345 in a 100000-byte book gives 12.345, stored as 12.35.
				progressPercent = (float) textDraw.getActualOffset() / (previousReader != null ? previousReader : currentReader).getSize() * 100.0f;
				progressPercent = Math.round(progressPercent * 100.0f) / 100.0f;
			}

			// The seek bar works in tenths of a percent, so 12.35% becomes round(123.5) = 124.
			progressSeekBar.setProgress(Math.round(progressPercent * 10));

			percentText.setText(progressPercent + "%");
			// The bookmark icon is enabled while the state list is active and selected while it is
			// not, so the two flags always hold opposite values.
			bookmarkIcon.setEnabled(textDraw.getStateList().isActive());
			bookmarkIcon.setSelected(!textDraw.getStateList().isActive());
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void updateLeftButtonBackground() {
		if (settings.isNightMode()) {
			findViewById(R.id.btn_left).setBackgroundResource(R.drawable.text_bg_night);
		} else {
			findViewById(R.id.btn_left).setBackgroundResource(R.drawable.text_bg_day);
		}
	}

	private String buildReadUrl() {
		String currentUrl = getIntent().getStringExtra("key_primeval_url");

		if (!TextUtils.isEmpty(currentUrl)) {
			// Builds the user-action URL from the one the activity was started with. Returns null
			// or empty unchanged when no URL was passed.
			currentUrl = currentUrl.replace("readonline", "readuserdo");
			if (currentUrl.contains("&restype=5")) {
				currentUrl = currentUrl.replace("&restype=5", "");
			}
			String tempUrl = currentUrl;
			if (tempUrl.contains(",")) {
				// Everything from the last comma to the end is replaced by ",10)". With no comma,
				// every ")" gets ",10" placed before it.
				String subStr = tempUrl.substring(tempUrl.lastIndexOf(","));
				tempUrl = tempUrl.replace(subStr, ",10)");
			} else {
				tempUrl = tempUrl.replace(")", ",10)");
			}

			currentUrl = tempUrl;
		}

		return currentUrl;
	}

	private void applyTheme() {
		int linkColor = ResourceUtils.getColor(isDayMode ? R.color.uniform_text_1 : R.color.night_text_color);
		if (backwardButton != null && forwardButton != null) {
			forwardButton.setTextColor(linkColor);
			backwardButton.setTextColor(linkColor);
		}
		// The flag makes the first call always apply the full theme. After that, the full theme is
		// applied only when settings report it as dirty.
		if (settings.isThemeDirty() || enabled) {
			enabled = false;
			try {
				BottomMenuHelper.refreshDayNightTitle(menuAdapter);
				boolean isNight = settings.isNightMode();
				if (bookLoaderHelper != null) {
					bookLoaderHelper.setTheme(isNight);
				}

				applyNightModeToControls(isNight);

				findViewById(R.id.btn_real_voice).setBackgroundResource(
						ThemeResources.getThemeResId("drawable", "real_voice", isNight));

				if (isNight) {
					findViewById(R.id.main_menu2).setBackgroundResource(R.color.uniform_block);
					rootLayout.setBackgroundResource(R.color.uniform_block);

					if (bookLoaderHelper != null) {
						bookLoaderHelper.setMenuBackground(R.drawable.text_common_menu_bg_day);
					}
					if (bottomBar2 != null) {
						bottomBar2.setBackgroundResource(R.color.uniform_block);
					}
					bottomBar.setBackgroundResource(R.color.uniform_block);

					ThemeHelper.applyBackground(bottomMenuView, null);
					bookmarkIcon.setBackgroundResource(R.drawable.nd_day_text_skip_back_bg);
					bookmarkIcon.setImageResource(R.drawable.text_skip_back);

					// Setting a background drawable can replace the view's padding, so the padding
					// is saved and restored around the change.
					int[] preserveLocations = new int[4];
					View llPercent = findViewById(R.id.ll_percent);
					savePadding(preserveLocations, llPercent);
					llPercent.setBackgroundResource(R.drawable.dn_day_tv_percent_bg);
					restorePadding(preserveLocations, llPercent);

					chapterText.setTextColor(getResources().getColor(R.color.white));

					percentText.setTextColor(ColorUtils.withAlpha(-1, 0.7f));

				} else {
					percentText.setTextColor(ColorUtils.withAlpha(-1, 0.38f));
					chapterText.setTextColor(getResources().getColor(R.color.night_text_color));
					bookmarkIcon.setImageResource(R.drawable.night_text_skip_back);
					bookmarkIcon.setBackgroundResource(R.drawable.nd_night_text_skip_back_bg);
					rootLayout.setBackgroundResource(R.color.night_main_color);
					findViewById(R.id.main_menu2).setBackgroundResource(R.color.dn_night_color);
					// The day branch uses bookLoaderHelper and bottomBar2 without the null checks
					// the night branch has.
					bookLoaderHelper.setMenuBackground(R.drawable.text_common_menu_bg);
					bottomBar2.setBackgroundResource(R.color.night_main_color);
					bottomBar.setBackgroundResource(R.color.night_main_color);
					ThemeHelper.applyBackground(bottomMenuView, null);

					int[] preserveLocations = new int[4];
					View llPercent = findViewById(R.id.ll_percent);
					savePadding(preserveLocations, llPercent);
					llPercent.setBackgroundResource(R.drawable.dn_night_tv_percent_bg);
					restorePadding(preserveLocations, llPercent);
				}
			} catch (Throwable e) {
				System.gc();
			}
			if (actionPanel != null) {
				actionPanel.refreshTheme(true);
			}
		}
	}

	public void savePadding(int[] paddings, View view) {
		paddings[0] = view.getPaddingLeft();
		paddings[1] = view.getPaddingTop();
		paddings[2] = view.getPaddingRight();
		paddings[3] = view.getPaddingBottom();
	}

	public void restorePadding(int[] paddings, View view) {
		view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	/**
	 * 更新阅读设置界面夜间模式的控件背景
	 */
	public void applyNightModeToControls(boolean isNight) {
		// 更新文本区域的翻页模式背景
		for (int i = 0; i < pageViews.length; i++) {
			// All four page views must be set before this runs, because the array entries are not
			// null-checked.
			pageViews[i].setBackgroundDrawable(ThemeResources.getDrawable2("text_seting_turnpages_bg", isNight));

			ColorStateList textColor = getResources().getColorStateList(R.color.dn_day_reader_scroll_model_selector);
			if (isNight) {
				pageViews[i].setTextColor(textColor);
			} else {
				pageViews[i].setTextColor(Color.parseColor("#64ffffff"));
			}

		}
		// 分割线
		for (int i = 0; i < dividerViews.length; i++) {
			if (isNight) {
			} else {
				if (dividerViews[i] != null)
					dividerViews[i].setBackgroundColor(getResources().getColor(R.color.night_textread_line));
			}
			if (isNight) {
				if (dividerViews[i] != null)
					dividerViews[i].setBackgroundColor(getResources().getColor(R.color.uniform_line));
			} else {

			}
		}

		// 字体减小背景图
		if (fontMinView != null) {
			Drawable drawable = ThemeResources.getDrawable2("font_reduce", isNight);
			fontMinView.setBackgroundDrawable(ThemeResources.getDrawable2("texter_speed_slow_bg_selector", isNight));
			fontMinView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

			if (isNight) {
				fontMinView.setTextColor(fontMinView.getContext().getResources()
						.getColor(R.color.text_color_selector));
			} else {
				fontMinView.setTextColor(Color.parseColor("#64ffffff"));
			}
		}

		// 字体增加背景图
		if (fontAddView != null) {
			Drawable drawable = ThemeResources.getDrawable2("font_add", isNight);
			fontAddView.setBackgroundDrawable(ThemeResources.getDrawable2("texter_speed_fast_bg_selector", isNight));
			fontAddView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			if (isNight) {
				fontAddView.setTextColor(fontAddView.getContext().getResources()
						.getColor(R.color.text_color_selector));
			} else {
				fontAddView.setTextColor(Color.parseColor("#64ffffff"));
			}
		}
		// 亮度减小图
		if (lightnessMinView != null) {
			lightnessMinView.setBackgroundDrawable(ThemeResources.getDrawable2("lightness_min_selector", isNight));
		}
		// 亮度增加图
		if (lightnessMaxView != null) {
			lightnessMaxView.setBackgroundDrawable(ThemeResources.getDrawable2("lightness_max_selector", isNight));
		}
		// 更多设置(更多设置带小箭头图片)
		if (moreSettingButton != null) {
			Drawable drawable = ThemeResources.getDrawable2("more_setting", isNight);
			moreSettingButton.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
			if (isNight) {
				moreSettingButton.setTextColor(getResources().getColor(R.color.text_color_selector));
			} else {
				moreSettingButton.setTextColor(Color.parseColor("#64ffffff"));
			}
		}
		// 更多字体
		if (fontButton != null) {
			fontButton.setBackgroundDrawable(ThemeResources.getDrawable2("text_more_setting_btn_font_new", isNight));
		}
		// Refreshes the lighting button from the shared settings' day mode, not from the isDayMode
		// field.
		ReadSettings rs = ReadSettings.getInstance();
		boolean isDayMode = rs.isDayMode();
		updateSettingButton(isDayMode);
	}

	private void setBottomWizardShown(boolean isShown) {
		Context context = LocalViewCacheManager.getContext();
		SharedPreferences local = context.getSharedPreferences("menu_bottom_wizard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = local.edit();
		editor.putBoolean("menu_bottom_wizard", isShown);
		editor.commit();
	}

	private boolean isBottomWizardShown() {
		// Without a pending path the bottom wizard counts as not shown. The stored flag defaults
		// to true.
		if (TextUtils.isEmpty(pendingPath)) {
			return false;
		}
		Context context = LocalViewCacheManager.getContext();
		SharedPreferences local = context.getSharedPreferences("menu_bottom_wizard", Context.MODE_PRIVATE);
		boolean isWizardShown = local.getBoolean("menu_bottom_wizard", true);
		return isWizardShown;
	}

	private void setTopWizardShown(boolean isShown) {
		Context context = LocalViewCacheManager.getContext();
		SharedPreferences local = context.getSharedPreferences("menu_top_wizard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = local.edit();
		editor.putBoolean("menu_top_wizard", isShown);
		editor.commit();
	}

	private boolean isTopWizardShown() {
		Context context = LocalViewCacheManager.getContext();
		SharedPreferences local = context.getSharedPreferences("menu_top_wizard", Context.MODE_PRIVATE);
		boolean isWizardShown = local.getBoolean("menu_top_wizard", true);
		return isWizardShown;
	}

	private void recycleDrawables(Drawable[] drawables) {
		if (drawables == null)
			return;

		// Each slot is cleared even if recycling fails, so the array never keeps a drawable that
		// was passed in.
		for (int i = 0; i < drawables.length; i++) {
			try {
				BitmapUtils.recycleDrawable(drawables[i]);
				drawables[i] = null;
			} catch (Exception e) {
				drawables[i] = null;
			}
		}
		System.gc();
	}

	/**
	 * Switches the page-turn mode (0 to 3) and reopens the current chapter at the kept position.
	 */
	private void applyReadMode(int readMode) {
		try {
			displayMode = 0;

			ViewerActivity.ChapterEntry entry = createChapterEntry();
			BookChapterInfo chpaterInfo = entry.chapterInfo;
			// Takes the file, chapter and offsets from the current chapter entry so the chapter
			// can reopen at the same place after the switch.
			if (extras != null && chpaterInfo != null) {

				filePath = chpaterInfo.filePath;
				chapterIndex = chpaterInfo.chapterIndex;
				lastPosition = chapterIndex;

				primevalUrl = chpaterInfo.chapterUrl;
				chapterName = chpaterInfo.chapterName;

				extras.putLong("location", entry.offset);
				extras.putInt("sectOffset", entry.index);

				actualOffset = 0;

				// The previous reader is reused only when it is a com.tormelin.bookread.text.readfile.ChapterItem for the same
				// chapter. Otherwise currentReader is left unchanged.
				if (previousReader != null && previousReader instanceof com.tormelin.bookread.text.readfile.ChapterItem
						&& ((com.tormelin.bookread.text.readfile.ChapterItem) previousReader).getChapterInfo().chapterIndex == chpaterInfo.chapterIndex) {
					currentReader = previousReader;
					previousReader = null;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		int currentReadMode = ReadSettings.getInstance().getReadMode();

		// Mode 0 sets read mode 1, page 0; mode 1 sets read mode 1, page 1; mode 2 sets read mode
		// 0, page 2; mode 3 sets read mode 1, page 3. Only mode 3 turns off keep-position, and any
		// other value changes no settings.
		switch (readMode) {
		case 0:
			ReadSettings.getInstance().setReadMode(1);
			ReadSettings.getInstance().setPageMode(0);
			ReadSettings.getInstance().setKeepPosition(true);
			break;
		case 1:
			ReadSettings.getInstance().setReadMode(1);
			ReadSettings.getInstance().setPageMode(1);
			ReadSettings.getInstance().setKeepPosition(true);
			break;
		case 2:
			ReadSettings.getInstance().setReadMode(0);
			ReadSettings.getInstance().setPageMode(2);
			ReadSettings.getInstance().setKeepPosition(true);
			break;
		case 3:
			ReadSettings.getInstance().setReadMode(1);
			ReadSettings.getInstance().setPageMode(3);
			ReadSettings.getInstance().setKeepPosition(false);
			
			break;
		default:
			break;
		}

		// Cached chapters are recycled only when the read mode actually changed and the settings
		// say the layout needs a refresh.
		if (currentReadMode != ReadSettings.getInstance().getReadMode()) {
			if(ReadSettings.getInstance().needsLayoutRefresh()) {
				textDraw.recycleChapters();
			}
		}
		
		ReadSettings.getInstance().setNeedSave(true);

		// Extras for reopening are built from the kept location and section offset, and
		// mNoJumpAdjust is set to true.
		if (textDraw != null) {
			bundleExtras = new Bundle();
			bundleExtras.putInt("actualoffset", (int) textDraw.getActualOffset());
			bundleExtras.putLong("location", extras.getLong("location"));
			bundleExtras.putInt("sectOffset", extras.getInt("sectOffset"));
			bundleExtras.putInt("stateChapterIndex", chapterIndex);
			bundleExtras.putBoolean("mNoJumpAdjust", true);
		}

		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}

		// A failure to reopen is printed and swallowed, and the loading view has already been
		// hidden by then.
		try {
			openTextChapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static final String CHAPTER_INDEX_KEY = "chapterIndex";

    public static final int LISTEN_STATE_START = 5;
    public static final int LISTEN_STATE_PAUSE = 6;
    public static final int LISTEN_STATE_RESUME = 7;
    public static final int LISTEN_STATE_STOP = 8;
    public static final int MSG_SHOW_LOADING = 10;
    public static final int MSG_HIDE_LOADING = 11;
    public static final int MSG_LOAD_CHAPTER = 111;

    private View.OnClickListener defaultClickListener;
    private View.OnClickListener itemClickListener;

    private View.OnLongClickListener itemLongClickListener;

    private int selectedSchemeIndex;

    private void onNotePositionChanged(BookPosition code) {
    }

    private void updateSchemeList(boolean isDay, int customCount) {
    }

    private void refreshLayoutState() {
    }

    private void updatePageCache() {
    }

    private void clearPageCache() {
    }

    private void setSchemeIndex(int index) {
    }

    private String resolveFilePath(String text, int code) {
        return null;
    }

    private void saveResourceFile(String bookid, String text) {
    }

    private NotePopupWindow showNotePopup(@ArrayRes int arrayResId, BookPosition book) {
        if (textDraw == null)
            return null;

        NotePopupWindow wnd = new NotePopupWindow(this);
        int[] stringIds = ResourceUtils.getResourceIds(arrayResId);

        List<Integer> notes = new ArrayList<Integer>();
        for (int stringId : stringIds) {
            // The translation error report entry is kept only when the use_google flag is set.
            // Every other entry from the array is always kept.
            if (stringId != R.string.readpage_error_button
                    || ResourceUtils.getBoolean2(R.bool.use_google))
                notes.add(stringId);
        }

        wnd.setNotes(notes, new NoteMenuHandler(book));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Line height of the selected text in pixels: text size plus 12, scaled by scaledDensity
        // and rounded by the +0.5 truncation. For example, size 18 at density 2.0 gives (30 * 2.0
        // + 0.5) truncated to 60.
        float lh = new Float(
                (ReadSettings.getInstance().getTextSize() + 12)
                        * scaledDensity + 0.5f).intValue();
        int topY = (int) textDraw.toScreenY(textDraw.getNoteStartY());
        int height = wnd.getHeight();
        // Start by placing the popup so that its bottom edge meets the top of the selection. The
        // dip offset added here is zero, so the popup touches the selection.
        topY -= height
                + AppUtils.dipToPixelsInt(0.0F);

        // Show above the selection; when there is no room there, place it below.
        int screenHeight = ReadSettings.getInstance().isFullScreen() ? 0 : StatusBarHelper.resolveStatusBarHeight(this);
        int bottomY;
        // The popup goes below the selection when its top would end up more than 10dp above the
        // status bar limit. In full screen that limit is 0, so only a negative top beyond -10dp
        // triggers the move.
        if (topY < screenHeight - AppUtils.dipToPixelsInt(10.0F)) {
            // The anchor below the selection is its last line plus line spacing, one line height,
            // and 15dp. The popup then starts a further 10dp lower, and the arrows are hidden
            // because they only point at text from above.
            bottomY = (int) (textDraw.toScreenY(textDraw.getNoteEndY())
                    + AppUtils.dipToPixelsInt(ReadSettings.getInstance()
                    .getLineSpacing())
                    + lh + AppUtils.dipToPixelsInt(15.0F));
            topY = AppUtils.dipToPixelsInt(10.0F) + bottomY;
            wnd.setArrowsVisible(false);
        } else {
            bottomY = 0;
        }

        // This block handles the popup overflowing the bottom of the text area, after line spacing
        // is allowed for. That happens when the selection runs to the bottom of the page or when
        // the popup was moved below it.
        if (topY + height - AppUtils.dipToPixelsInt(ReadSettings.getInstance().getLineSpacing()) > textDraw
                .getScreenHeight()) {
            ScreenSize screen = ScreenSize.currentScreen();
            // In landscape the popup is pinned to the bottom edge of the current screen.
            if (screen.landscape)
                topY = ScreenSize.currentScreen().height
                        - height;

            // The popup stays at topY only if it clears the area below the selection, where
            // bottomY is 0 when it was not moved down, and still fits on the screen. Otherwise it
            // is centred with the arrows shown.
            if (topY
                    - (bottomY - AppUtils.dipToPixelsInt(15.0F)) > 0
                    && (textDraw
                    .getScreenHeight() - topY) > height) {
                wnd.setArrowsVisible(false);
                wnd.showAtLocation(textDraw.getRootView(),
                        Gravity.TOP, 0, topY);
            } else {
                wnd.setArrowsVisible(true);
                wnd.showAtLocation(textDraw.getRootView(),
                        Gravity.CENTER, 0, 0);
            }
        } else {
            wnd.showAtLocation(textDraw.getRootView(), Gravity.TOP, 0, topY);
        }
        wnd.setFocusable(true);
        return wnd;
    }

    private class NoteMenuHandler implements
            NotePopupWindow.OnNoteClickListener {
        private BookPosition book;

        public NoteMenuHandler(BookPosition book) {
            super();
            this.book = book;
        }

        @Override
        public void onNoteSelected(@StringRes int stringId) {
            if (book == null)
                return;

            if (stringId == R.string.readpage_cancelmark_button) {
                // Notes are deleted by the start offset of the selection. The callback reloads
                // this chapter's notes and redraws the neighbouring pages so the removed highlight
                // disappears from pages already cached.
                NoteRepository.getInstance().deleteNote(book.getStartOffset(), new Callback<Integer>() {
                    @Override
                    public void onResult(Integer data) {
                        textDraw.loadNotes(chapterIndex, pendingPath);
                        textDraw.setNoteEditing(false);
                        textDraw.setPopWndShowing(false);
                        textDraw.refreshNeighborPages();
                        System.gc();
                    }
                });
                // The popup is dismissed right away, without waiting for the delete callback.
                dismissNoteDialog();
            } else if (stringId == R.string.book_note_old) {
                openParagraphMarkCurrent();
                dismissNoteDialog();
            } else if (stringId == R.string.label_para_comment) {
                ChapterPage chapter = textDraw.findChapterPage(book);
                StringBuilder text = textDraw.getSelectedText(book);
                if (text != null)
                    openParagraphMark(chapter, text.toString());
                dismissNoteDialog();
            } else if (stringId == R.string.readpage_error_button) {
                final StringBuilder text = textDraw.getSelectedText(book);
                ChapterPage chapter = textDraw.findChapterPage(book);
                // The error report needs the chapter data, so without it the request is skipped
                // and the popup simply closes. The error types come from action 8100 and the
                // dialog opens only on a success status. Any other status shows the server
                // description as a toast.
                if (chapter != null && chapter.getChapterData() != null) {
                    String url = new UrlBuilder()
                            .buildUrlWithAction(8100);

                    // The callback runs after this method has returned, so it needs a final copy
                    // of the chapter.
                    final ChapterPage chap = chapter;
                    DataPuller.getInstance().pullData(url,
                            new DataCallback<Response_8100>() {
                                @Override
                                public void onData(String tag,
                                                   BaseData<Response_8100> data) {
                                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                                        TranslateErrorReportDialog snd = new TranslateErrorReportDialog(
                                                TextViewerActivity.this, chap,
                                                data.get().errorTypes, text);
                                        snd.showPopup();
                                    } else {
                                        ToastUtils.showShortText(data.Description);
                                    }
                                }
                            }, new TypedDataParser(Response_8100.class));
                }

                dismissNoteDialog();
            } else if (stringId == R.string.note_color) {
                if (book != null)
                    book.getType();
                dismissNoteDialog();
            } else if (stringId == R.string.common_button_search) {
            }
        }
    }

    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.tormelin.notifications.intent.action.ButtonClick")) {
                // 监听哪个按钮被点击，对播放器进行处理
                int buttonId = intent.getIntExtra("ButtonId", 0);
                // Button 2 toggles playback. When the state is 1 (playing) it pauses; otherwise it
                // resumes, but only when the player is not busy. The notification is refreshed
                // either way. Button 3 leaves listen mode and drops the player.
                switch (buttonId) {
                    case 2:
                        if (ttsPlayer != null) {
                            int state = getListenState();
                            if (state == 1) {
                                ttsPlayer.pausePlayback();
                                toggleListenMode(true);
                            } else {
                                if (!ttsPlayer.isBusy()) {
                                    ttsPlayer.resumePlayback();
                                    ttsPlayer.hidePanel(false);
                                }
                            }
                        }

                        showPlaybackNotification();
                        break;
                    case 3:
                        if (ttsPlayer != null) {
                            ttsPlayer.quitListenMode();
                            ttsPlayer = null;
                        }

                        cancelPlaybackNotification();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public String getChapterTitle(String text) {
        return null;
    }

    protected String getCacheKey(String bookid, String viewType) {
        return null;
    }

    class SchemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With exactly one scheme, one extra row is added so the custom colour entry still has
            // a slot.
            if (TextViewerActivity.this.schemeCount == 1)
                return TextViewerActivity.this.schemeCount + 1;
            else
                return TextViewerActivity.this.schemeCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        private class SchemeViewHolder {
            public ImageView coverView;
            public TextView titleView;
            public TextView dateView;
            public ImageView deleteView;
            public ImageView checkView;

            public SchemeViewHolder(ImageView img, TextView title,
                                    TextView time, ImageView del, ImageView check) {
                coverView = img;
                titleView = title;
                dateView = time;
                deleteView = del;
                checkView = check;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View
                        .inflate(TextViewerActivity.this, R.layout.text_scheme_item, null);
            }

            // Recycled item views carry their holder in the tag. The click listeners are attached
            // only once, when the holder is created.
            SchemeViewHolder holder = (SchemeViewHolder) view.getTag();

            if (holder == null) {
                holder = new SchemeViewHolder(
                        (ImageView) view.findViewById(R.id.magazinemanagerimage),
                        (TextView) view.findViewById(R.id.magazine_name),
                        (TextView) view.findViewById(R.id.subscribe_time),
                        (ImageView) view.findViewById(R.id.scheme_selected),
                        (ImageView) view
                                .findViewById(R.id.img_scheme_background));
                holder.coverView.setOnClickListener(itemClickListener);
                holder.coverView.setOnLongClickListener(itemLongClickListener);
                holder.dateView.setVisibility(View.GONE);
                holder.titleView
                        .setTextColor(getResources().getColor(R.color.common_gray));
                view.setTag(holder);
            }

            ReadingScheme scheme = null;
            Drawable drawable = null;
            boolean custom = false;
            String theme = isDayMode ? ReadSettings.getInstance().getDaySchemeName()
                    : ReadSettings.getInstance().getNightSchemeName();
            String title = null;
            int fontcolor = 0x000000;

            // The custom entry uses the saved theme scheme when one exists. Otherwise it falls
            // back to a hint drawable built from the first two stored custom colours for the
            // current day or night mode.
            if (isLastScheme(position)) {
                custom = true;
                title = getResources().getString(R.string.custom_color);
                scheme = SchemeManager.loadSchemeByName(UiUtils
                        .currentThemeLabel());
                if (scheme != null) {
                    drawable = BitmapUtils.createThemeDrawable(scheme);
                } else {
                    if (!ReadSettings.getInstance().isNightMode()) {
                        int[] rgb = ReadSettings.getDayCustomColors();
                        drawable = BitmapUtils.createEditHintDrawable(rgb[0],
                                rgb[1], null);
                    } else {
                        int[] rgb = ReadSettings.getNightCustomColors();
                        drawable = BitmapUtils.createEditHintDrawable(rgb[0],
                                rgb[1], null);
                    }
                }

                holder.titleView.setVisibility(View.GONE);
            } else {
                // In day mode the leftSchemes and leftSchemeIcons arrays are read; otherwise the
                // daySchemes and dayDrawables arrays are read.
                ReadingScheme[] schemes = isDayMode ? leftSchemes
                        : daySchemes;

                // A position beyond the scheme array leaves scheme null, so the row keeps whatever
                // content the recycled view had.
                if (schemes != null && schemes.length > 0
                        && position < schemes.length) {
                    scheme = schemes[position];
                    if (scheme == null)
                        return view;

                    title = scheme.getName();
                    Drawable[] schemeIcons = isDayMode ? leftSchemeIcons
                            : dayDrawables;
                    try {
                        // Type 1 schemes show an image, falling back to the default cover when
                        // none is found. All other types show their background colour.
                        if (scheme.getType() == 1) {
                            if (schemeIcons != null && schemeIcons.length > 0
                                    && position < schemeIcons.length)
                                drawable = schemeIcons[position];
                            if (drawable == null
                                    && BitmapUtils.isDrawableNullOrRecycled(drawable)) {
                                drawable = getResources().getDrawable(
                                        R.drawable.default_cover);
                            }
                        } else {
                            drawable = new ColorDrawable(scheme.getBackgroundColor());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    fontcolor = scheme.getTextColor();
                }
            }

            if (scheme != null || custom) {
                holder.coverView.setTag(position);
                holder.coverView.setBackgroundDrawable(drawable);
                holder.titleView.setText(title);
                holder.titleView.setTextColor(fontcolor);
                // The custom entry has no scheme, so its creation date shows the current time.
                long timestamp = scheme == null ? System.currentTimeMillis()
                        : scheme.getCreateTime();
                String date = UiUtils.formatTime(timestamp, "yyyy-MM-dd");
                holder.dateView.setText(getResources().getString(
                        R.string.label_create_time)
                        + date);
                holder.deleteView.setTag(position);

                // A row is marked selected when its title matches the active theme name directly
                // or after replaceBackward. For the custom row, a theme name ending in "_" plus
                // the title also counts. The matching position is recorded in selectedSchemeIndex.
                if (theme != null && title != null) {
                    if (theme.equals(title)
                            || TextReplacer.getInstance()
                            .replaceBackward(theme)
                            .equals(TextReplacer.getInstance()
                                    .replaceBackward(title))
                            || (custom && (theme.endsWith("_" + title) || TextReplacer
                            .getInstance()
                            .replaceBackward(theme)
                            .endsWith(
                                    TextReplacer.getInstance()
                                            .replaceBackward(
                                                    "_" + title))))) {
                        holder.checkView.setSelected(true);
                        selectedSchemeIndex = position;
                    } else {
                        holder.checkView.setSelected(false);
                    }
                }
            }

            return view;
        }

    }

    public boolean isVoiceEnabled() {
        return true;
    }

    void onFileSelected(String path) {
    }

    public void checkVoicePlayerButton() {
        String extraParams = String.format("ndaction:tovoiceplayer(id=%s&type=%d)",
                pendingPath, 1);
        View btn = findViewById(R.id.btn_real_voice);
        if (btn != null && btn.getTag() != null) {
            String originParams = (String) btn.getTag();
        }
    }

    /**
     * Sets the flag, marks the font as changed, and re-runs onResume so the new settings are
     * applied.
     */
    public void applySettingFlag(int settings) {
        ReadSettings.getInstance().setFlag(settings, true);
        ReadSettings.getInstance().setSettingChanged(true);
        mFontChanged = true;
        onResume();
    }

    public void applySettingValue(int value) {
        ReadSettings.getInstance().setValue(value);
        ReadSettings.getInstance().setSettingChanged(true);
        onResume();
    }

    public void onPageChanged() {
    }

    /**
     * Any failure while reading the offset is ignored, so the reader still refreshes through
     * onResume.
     */
    public void saveReadingOffset() {
        try {
            if (textDraw != null)
                actualOffset = (int) textDraw.getActualOffset();
        } catch (Throwable err) {

        }

        onResume();
    }

    public void jumpToPosition(int position) {
        applyReadMode(position);
    }

    /**
     * Returns null when no text panel exists yet.
     */
    public int[] getAvailableSize() {
        if (textDraw != null)
            return textDraw.getAvailableWH();

        return null;
    }

    public ChapterBuyViewModel getReadViewModel() {
        return getViewModel(ChapterBuyViewModel.class, bookLoader);
    }

    public String getBookPath(String cfile) {
        return null;
    }

    public void setBookPath(String fpath) {
    }

    // ==================== Members the reader's other classes call ====================

    private Bundle restoreExtras;
    private SeekBar.OnSeekBarChangeListener mFontSeekListener;
    private View.OnClickListener fileInfoClickListener;
    private View.OnClickListener bookUrlClickListener;
    private View.OnClickListener openUrlClickListener;
    private View.OnClickListener tagClickListener;
    private PhoneStateReceiver.CallStateListener callStateListener;
    private MediaButtonListener mediaButtonListener;

    /** The chapter shown before the last chapter-button jump. */
    private int lastChapterIndex = -1;
    /** The page-turn mode picked in the jump panel. */
    private int jumpPosition;
    /** A local file being read, when no online book is open. */
    private String localFilePath;
    private boolean autoPlayRequested;
    /** Posts to uiHandler from threads without a looper. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (uiHandler != null) {
                uiHandler.handleMessage(msg);
            }
        }
    };

    private void jumpToPreviousChapter(boolean autoScroll, boolean forceReload, boolean modeSwitch, boolean userInitiated) {
        lastChapterIndex = chapterIndex;
        jumpToPrevChapter(autoScroll, forceReload, modeSwitch);
    }

    private void reloadNextChapter(boolean autoScroll, boolean forceReload, int playState, boolean force, boolean userInitiated) {
        lastChapterIndex = chapterIndex;
        jumpToNextChapter(autoScroll, forceReload, playState, force, userInitiated);
    }

    private void stopAutoScroll() {
        stopAutoScroll(true);
    }

    private void hideJumpDialog() {
        if (jumpPanel != null) {
            jumpPanel.setVisibility(View.GONE);
        }
    }

    private void performMenuAction() {
        if (isMenuVisible()) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private void updateTopMenu() {
        updateMenuVisibility();
    }

    private void clearSearchMarks() {
        if (textDraw != null) {
            textDraw.clearSearchResult();
        }
    }

    /** Opened for a file or link from outside the app rather than from the shelf or a book page. */
    private boolean isFromExternal() {
        return getIntent() != null && getIntent().getData() != null;
    }

    private void clearPageState(int position) {
        if (textDraw != null) {
            textDraw.resetScroll();
        }
    }

    private boolean isScrollMode() {
        return textDraw != null && textDraw.isScrollMode();
    }

    private void refreshLayout(int position) {
        refreshLayoutState();
    }

    /** Auto-scroll starts as applyScrollStyle starts it: the style for the page mode, the scrolling, the speed panel. */
    private void startAutoScroll() {
        applyScrollStyle();
    }

    private void refreshPageButtons() {
        updateRevokeButton();
    }

    private void refreshListenPanel() {
        checkVoicePlayerButton();
    }

    private boolean isListenPanelShowing() {
        return listenPanel != null && listenPanel.getVisibility() == View.VISIBLE;
    }

    private void nextPage() {
        flipToNextPage();
    }

    /** The text view has no page before this one (its message 5): the previous chapter opens, as turnPage opens the next. */
    private void previousPage() {
        initReader(this.autoScroll2, true, false, false);
    }

    private boolean isSettingPanelShowing() {
        return settingPanel != null && settingPanel.getVisibility() == View.VISIBLE;
    }

    private void toggleSettingPanel() {
        if (isSettingPanelShowing()) {
            hideSettingPanel();
        } else {
            showSettingPanel();
        }
    }

    /** The text view's next page begins the next chapter (its message 10): the next chapter opens, as previousPage opens the one before. */
    private void refreshStatus() {
        flipToNextPage();
    }

    private void refreshState() {
        refreshPage();
    }

    private void toggleFollowSystemBrightness() {
        updateFollowSystem(!ReadSettings.getInstance().isFollowSystemBrightness());
    }

    private void updateFollowSystem(boolean follow) {
        ReadSettings.getInstance().setFollowSystemBrightness(follow);
        refreshBrightness();
    }

    private void updateTabContent() {
        refreshSchemes();
    }

    private void updateRollingState(boolean rolling) {
        autoScroll = rolling;
    }

    private void setAutoScrolling(boolean scrolling) {
        autoScroll = scrolling;
        autoScroll2 = scrolling;
    }

    private void saveScrollSpeed() {
        if (textDraw != null) {
            ReadSettings.getInstance().setScrollSpeed(ReadSettings.getInstance().getScrollMode(), (int) textDraw.getSpeed(), true);
        }
    }

    private void restoreAfterAutoScroll() {
        resumeTextDraw();
    }

    private void showAutoScrollBar(boolean show) {
        if (autoScrollController != null && show) {
            autoScrollController.show(false);
        }
    }

    /** Screen orientation from the settings: 0 follows the sensor, 1 portrait, 2 landscape. */
    private void updateOrientation() {
        int orientation = ReadSettings.getInstance().getScreenOrientation();
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** The player's quitListenMode ends here (onFinish): as the notification's exit, drop the player and its notification. */
    private void exitListen() {
        hideListenPanel();
        clearListeningFlag();
        ttsPlayer = null;
        cancelPlaybackNotification();
    }

    private void openBookDetail() {
        if (!TextUtils.isEmpty(pendingPath)) {
            handleNdAction(String.format("ndaction:tobookdetail(bookid=%s)", pendingPath));
        }
    }

    /** Double taps on one button within a second are ignored. */
    private boolean isClickBlocked(int viewId) {
        return !UiUtils.matchesPair(viewId, 1000);
    }

    private void refreshBackground() {
        try {
            applyTheme();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void refreshReader() {
        refreshTextView();
    }

    private String getBookName() {
        return getBookFileName();
    }

    private String getChapterName() {
        return getChapterTitle();
    }

    /** The book id from a chapter path (…/download/&lt;bookId&gt;/…), or null. */
    private String parseBookId(String path) {
        if (path == null) {
            return null;
        }
        String[] parts = path.split("/");
        for (int i = 0; i + 1 < parts.length; i++) {
            if ("download".equals(parts[i])) {
                return parts[i + 1];
            }
        }
        return null;
    }

    private void updateListenNotification() {
        showPlaybackNotification();
    }

    /** A page-turn mode tab was picked. */
    private void selectTab(int position) {
        jumpToPosition(position);
    }

    /** Index in R.array.listener_timers of the running sleep timer (minutes), -1 when none runs. */
    public int getListenTimerIndex() {
        if (!countdownRunning) {
            return -1;
        }
        String[] timers = getResources().getStringArray(R.array.listener_timers);
        for (int i = 0; i < timers.length; i++) {
            if (String.valueOf(mCountdown / 60).equals(timers[i])) {
                return i;
            }
        }
        return -1;
    }
}
