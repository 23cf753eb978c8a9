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

/**
 * TXT阅读界面
 */
public class TextViewerActivity extends ViewerActivity {
    /**
     * Request codes in this class are kept distinct so results can be told apart in
     * onActivityResult. All are small positive values, within the 16-bit range that framework
     * activity results accept.
     */
    public static final int REQUEST_CODE_BOOKMARK = 112;
    /**
     * Values from -2 to -6 pair with a positive constant of the same magnitude, such as
     * BG_FREEMODE 2 with BG_FROM_FREEMODE -2. BG_FROM_DEFAULT -1 and BG_FROM_STYLE -8 have no
     * positive partner, and BG_CUSTOM 9 has no negative one.
     */
    public static final int BG_FROM_IMAGE = -5;
    public static final int BG_FROM_DEFAULT = -1;
    public static final int BG_FREEMODE = 2;
    public static final int BG_FROM_FREEMODE = -2;
    public static final int BG_SYSTEM = 3;
    public static final int BG_FROM_SYSTEM = -3;
    public static final int BG_GALLERY = 4;
    public static final int BG_FROM_CAMERA = -4;
    public static final int BG_CAMERA_VIDEO = 6;
    public static final int BG_FROM_COLOR = -6;
    public static final int BG_FROM_STYLE = -8;
    public static final int BG_CUSTOM = 9;
    /**
     * Same pairing: TTS_DEFAULT 12 and TTS_FROM_DEFAULT -12.
     */
    public static final int TTS_DEFAULT = 12;
    public static final int TTS_FROM_DEFAULT = -12;
    /**
     * Handler message codes in the 100006 to 100017 range. 100001 to 100005 and 100013, 100016 are
     * the private ones further down, so a new code must avoid all of these.
     */
    public static final int MSG_REFRESH_VIEW = 100006;
    public static final int MSG_UPDATE_STATE = 100007;
    public static final int MSG_SEARCH_RESULT = 100008;
    public static final int MSG_SHOW_TIP = 100009;
    public static final int MSG_HIDE_TIP = 100010;
    public static final int MSG_UPDATE_PROGRESS_BAR = 100011;
    public static final int MSG_UPDATE_CHAPTER = 100012;
    public static final int MSG_RELOAD = 100014;
    public static final int MSG_REFRESH_MENU = 100015;
    public static final int MSG_DOUBLE_PAGE_JUMP = 100017;    // 双页阅读跳转
    public static final int FLAG_ON = 1;         // 做为开关，触发开启加锁阅读界面
    public static final String ACTION_BUTTON_CLICK = "com.tormelin.notifications.intent.action.ButtonClick";
    public static final String EXTRA_BUTTON_ID = "ButtonId";
    public static final int BUTTON_ID_BACK = 2; // 返回键按下
    public static final int BUTTON_ID_PRINT = 3; // print屏蔽键按下
    public static final int ACTION_SEARCH_PARAM = 2;						// 带搜索参数
    public static final int ACTION_FIND = 3; // 查找
    public static final int ACTION_CROP = 4; // 裁切
    public static final int ACTION_INSERT_BOOKMARK = 5;	// 插入书签
    public static final int ACTION_RESTORE_BOOKMARK = 6;	// 还原书签
    public static final int ACTION_NOTE = 7;
    public static final int ACTION_COPY = 8;
    public static final int ACTION_COMMENT = 9;	// 点击评论，单章购买点击开启
    public static final int ACTION_BUY_CHAPTER_CLOSE = 10;// 单章购买点击关闭
    /**
     * Declared short, so it must stay within -32768 to 32767.
     */
    public static final short DEFAULT_STEP = 15;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 2;
    /**
     * DOUBLE_COUNT 2 equals TYPE_DOUBLE; both are literals, so changing one does not change the
     * other.
     */
    public static final int DOUBLE_COUNT = 2;
    /** 给TTS语音流增加一个最大超时时间，如果解码语音文件超过这个时间则认为TTS语音引擎卡死了，需要停止TTS重新启动阅读流程 */
    public static final int TTS_TIMEOUT_MS = 3000;
    public static final String KEY_MARK_BOOK_ID = "markBookId";
    public static final String KEY_CHAPTER_INDEX = "chapterIndex";
    public static final String KEY_CHAPTER_NAME = "chapterName";
    public static final String KEY_FILE_PATH = "filepath";
    /**
     * Two %s placeholders, filled in order; a String.format call with fewer arguments throws, and
     * extra arguments are ignored.
     */
    public static final String ACTION_READ_USER_DO_FORMAT = "ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)";
    public static final String KEY_LISTEN_BOOK = "listen_book";
    public static final int REQUEST_CODE_LISTEN_BOOK = 1111;
    private static final boolean ENABLE_DEBUG = false;
    private static final int MSG_CLEAR_CACHE = 456;         /* 缓存清理 */
    private static final int MSG_SYNC_PROGRESS = 457;            /* 同步阅读进度 */
    private static final int MSG_PAGE_TURN = 458;
    private static final int MSG_SHOW_MENU = 460;							// 显示菜单栏
    private static final int MSG_HIDE_MENU = 462;							// 隐藏菜单栏
    private static final int REQUEST_CODE_SEARCH_READ = 5698;                            // 打开搜索阅读界面
    /**
     * REQUEST_CODE_BUY 1236 is followed by the public codes 1237 to 1240, so the block 1236 to
     * 1240 is taken.
     */
    private static final int REQUEST_CODE_BUY = 1236;
    /**
     * MSG_LOAD_DONE 100 and MSG_LOAD_FAILED 101 sit apart from the 100001+ messages; the two
     * ranges must stay distinct if they reach the same Handler.
     */
    private static final int MSG_LOAD_DONE = 100;              // 加载完成
    private static final int MSG_LOAD_FAILED = 101;              /* 书籍被删除 */
    private static final int REQUEST_CODE_SCHEME = 231;
    private static final int REQUEST_CODE_FONT = 232;
    private static final int MODE_NONE = 0;
    private static final int MSG_START_LOAD = 100001;
    private static final int MSG_PROGRESS_UPDATE = 100002;      /* 缓存加载进度更新 */
    private static final int MSG_SEARCH_DONE = 100003;          /* 搜索完成 */
    private static final int MSG_SCROLL_DONE = 100004;        // 滚屏完成
    private static final int MSG_NETWORK_CHANGED = 100005;      /* 网络状态发生变化 */
    private static final int MSG_TOUCH_END = 100013;              /* touch结束 */
    private static final int MSG_BACK_PRESSED = 100016;              /* 返回键按下 */
    private static final int REQUEST_CODE_SHARE = 3326; // 分享
    /**
     * In milliseconds, as is DELAY_SHORT_MS (200).
     */
    private static final int DELAY_LONG_MS = 500;              /* 缩放滑动的最大超时时间 */
    private static final int STATE_NONE = 0;
    private static final int STATE_CLICK_LINE = 1;      // 点击行
    /**
     * -1 cannot be a valid zero-based chapter index, so it can mark the absence of one.
     */
    private static final int NO_CHAPTER = -1;
    private static final long DELAY_SHORT_MS = 200L;              /* 滚动时的滚动超时时间 */
    private static final int MODE_LIST = 2;        /* 列表 */
    /**
     * 2000 ms equals two seconds, the spacing the comment describes.
     */
    private static final int DELAY_CHECK_MS = 2000;              //要求每隔两秒进行一次事件检查
    /**
     * SCHEME_PAGE_FIRST 0 and SCHEME_PAGE_SECOND 1 are zero-based page positions.
     */
    private static final int SCHEME_PAGE_FIRST = 0;
    private static final int SCHEME_PAGE_SECOND = 1;
    private static final int REQUEST_CODE_PAY = 4301;
    private static final int REQUEST_CODE_PAY_RESULT = 4302;
    public static final int REQUEST_CODE_BUY_BATCH = 1237;
    public static final int REQUEST_CODE_BUY_FULL = 1238;
    public static final int REQUEST_CODE_RECHARGE = 1239;
    public static final int REQUEST_CODE_LOGIN = 1240;
    public static final int REQUEST_CODE_SETTING = 989;
    public static final int CODE_CANCEL = -1001;        // 订阅章节被取消
    public static final int MOVE_FORWARD_LARGE = 5;							// 双击移动两条
    public static final int MODE_SINGLE_PAGE = 1;
    /**
     * Value 10 equals ACTION_BUY_CHAPTER_CLOSE, and 11 is not far off. These are only safe while
     * message codes and action codes are never compared against each other.
     */
    public static final int MSG_SWITCH_CHAPTER = 10;                    // 切换，只响应点击目录跳转章节
    public static final int MSG_RESUME_READING = 11;                    // 解锁后用来恢复阅读
    /**
     * 111 sits next to REQUEST_CODE_BOOKMARK 112, so neither can be reused for another request.
     */
    public static final int REQUEST_CODE_CHAPTER_LIST = 111;
    public static boolean sAutoPlayEnabled = true;
    /**
     * Static, so it outlives any single activity instance. It is shared by every
     * TextViewerActivity in the process until reassigned, and starts as null.
     */
    public static Bundle lastReadBundle = null; 						/* 提供最后打开的文档的阅读进度 */
    public long lastAutoPlayTime;
    protected int viewState;
    NavigationBar navigationBar;
    FullBookPopupWindow fullBookPopupWindow;
    DrawerHelper drawerHelper;
    BookChapterController bookChapterController;
    public TextViewerActivity.NotificationReceiver notificationReceiver;
    public PhoneStateReceiver phoneStateReceiver;                    // 电话状态接收器
    public boolean disablePageSplit;//此值若为真，则禁止阅读界面拆页、合页
    public int readProgress;
    private FrameLayout contentFrame;
    private ImageView iconView;
    private StatusBarTrusteer statusBarTrusteer;
    private BrightnessRegulator brightnessRegulator;
    private ScrollSpeedPanel scrollSpeedPanel;
    private boolean isInitialized;
    private View tipView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ReadMenuView readMenuView;
    private StatePanelView statePanelView;
    private SmartSplitChapterService smartSplitChapterService;
    private NotePopupWindow notePopupWindow;                            // 发表阅读笔记
    private PopupWindow popupWindow;
    private TextPanelBuilder textPanelBuilder;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout splitChapterLayout;					// 智能分章
    private LinearLayout resultLayout;			// 一条结果界面
    private int dragPosition;                   // File、Book拖动排序，换页时点击控制
    private int keyboardHeight;
    private KeyboardWatcher keyboardWatcher;
    private ReadingRewardManager readingRewardManager;
    private ParagraphMarkPopup paragraphMarkPopup;
    private ReaderViewModelFactory viewModelFactory;
    private ReadSettingManager readSettingManager;
    private Runnable pendingRunnable;
    private Runnable delayedRunnable;
    private StateBannerView stateBannerView;
    private BatteryMonitor batteryMonitor;
    private boolean showBattery;
    private View settingPanel;
    private Button actionButton;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView leftIcon;
    private ImageView centerIcon;
    private ImageView rightIcon;
    private TextView leftLabel;
    private TextView centerLabel;
    private TextView rightLabel;
    private SeekBar progressSeekBar;
    private TopMenu topMenu;
    /* 解决流量问题 */
    private boolean trafficSaving;
    private DragGridView dragGridView;
    private MenuGridAdapter menuGridAdapter;
    private Timer autoScrollTimer;
    private Timer checkTimer;
    private HorizontalScrollView schemeScrollView;
    private int scrollOffset;
    private float touchStartY;
    private BroadcastReceiver broadcastReceiver;
    private HeadsetReceiver headsetReceiver;
    private BookSource bookSource = null; 							/* 默认书 */
    private BookSource searchBookSource = null;                            // 搜索结果
    private TextDraw textDraw = null; 						/* 书籍渲染控件 */
    private RelativeLayout rootLayout = null;
    private int runMode = 0; 						/* 运行模式 */
    private long jumpOffset = 0L; 							/* 跳转到指定剪切位置 */
    /**
     * Volatile, so a write on one thread is seen by reads on other threads without locking.
     * Checking and then updating it is still two separate steps, not one atomic step.
     */
    private volatile boolean moveOriginValid = false; 				/* 移动中的原坐标有效标志 */
    private RangeSeekBar rangeSeekBar = null; 			/* 进度条 */
    private EditText progressEditText = null; 					/* 进度显示 */
    private Dialog dialog = null;
    private View dialogView = null;
    private TextView dialogTitle = null;
    private TextView dialogMessage = null;
    private View topBarView = null;
    private View bottomBarView = null;
    private View leftPanelView = null;
    private View rightPanelView = null;
    private Button searchButton = null;
    private EditText searchEditText = null;
    private float touchBottomDistance = 0.0F; 						/* 触碰点距离底部高度 */
    private Animation topMenuAnimation = null; 					/* 上方菜单动画 */
    private Animation bottomMenuAnimation = null; 					/* 底部菜单动画 */
    private Animation rightMenuAnimation = null; 					/* 右边菜单动画 */
    private Animation leftMenuAnimation = null; 					/* 左边菜单动画 */
    private File backgroundFile = null;
    private Animation enterAnimation = null;
    private Animation exitAnimation = null;
    private boolean firstShow = true;
    private View brightnessMask = null;						// 阅读界面亮度控制遮罩
    private View smartSplitView = null;					// 智能分章
    private String currentChapterName = null;
    private boolean isDoubleTapJump = true; // 当前跳转是否为双击事件,默认为true
    private boolean pageChanged = false;
    private String filePath = null; // 当前阅读文件完整路径
    private CharsetUtils charsetDetector = null; 					/* 文本编码识别器 */
    private boolean removeAds = false; 						/* 是否删除广告 */
    private int adTag = 0; 							/* 广告标签 */
    private boolean loadingChapter = false;
    private boolean pendingReload = false;
    private boolean menuShowing = false;
    private boolean resumed = false;
    private long lastClickTime = 0L;
    /**
     * Null until first filled, so readers must handle the null case.
     */
    private Bundle nextProgressBundle = null; 						/* 缓存阅读下一截需要的进度数据 */
    private Bundle downloadInfoBundle = null; 						/* 送出下载信息，当前右边章节 */
    private long nextChapterId = 0L; 							// 下一章的id
    private String catalogPath = null;							/* 目录树 */
    private int bookmarkCount = 0; 							/* 书签数 */
    private int tagId = 0; 							/* 标签ID */
    /**
     * Created with the field, so it is never null when the instance is built; a HashSet stores
     * each string only once.
     */
    private HashSet<String> removedAds = new HashSet<>(); 								/* 删除广告列表 */
    /**
     * Starts at -1, below any valid zero-based position, so a check against 0 or above tells
     * whether anything has been selected yet.
     */
    private int selectedIndex = -1;
    private boolean highlightEnabled = false; 							/* 文字高亮显示标志 */
    private long highlightOffset = 0L; 							/* 文字高亮显示前的文字偏移值 */
    private boolean searchMode = false;
    private LinearLayout.LayoutParams layoutParams = null;
    private boolean listenInitialized = false;
    private ListenController listenController = null; 					/* 听小说控制器 */
    public int listenState = 0; 							/* 听小说状态 */
    /**
     * Boxed Boolean, not boolean; assigning null and then testing it in a condition throws
     * NullPointerException on unboxing.
     */
    private Boolean fullScreen = false;
    private MessageState messageState = null; // 书籍操作提示
    private long lastPlayTime = 0L;
    /**
     * Starts at -1 like playLineIndex, before any paragraph has been played.
     */
    private int playParagraphIndex = -1;                            // 当前播放条数所属的段落
    private int playLineIndex = -1;
    private boolean paused = false;
    private boolean chapterEnd = false;
    /**
     * Like removedAds, non-null from construction, and adding an index already present leaves the
     * set unchanged.
     */
    private HashSet<Integer> loadedChapters = new HashSet<>();
    private TextReplacer textReplacer = new TextReplacer();       // 文本替换
    public boolean menuVisible = false;
    private boolean settingVisible = false;
    /**
     * Fixed length 4, so valid indexes are 0 to 3.
     */
    public TextView[] tabViews = new TextView[4];
    /**
     * Fixed length 3, so valid indexes are 0 to 2.
     */
    private View[] panelViews = new View[3];
    private boolean pageTurnEnabled = true;
    private boolean waiting = false;
    private boolean pageTurnAnimation = true;
    private String bookId = null;
    private String bookName = null;
    /**
     * Boxed like fullScreen, with the same unboxing risk if it is ever set to null.
     */
    private Boolean firstLoad = true;
    private String firstListenText = null; // 首位朗读文本
    private String chapterId = null;
    private String siteId = null;
    boolean canTurnPage = true;
    /**
     * Final with no initializer, so every constructor must assign it exactly once.
     */
    private final int screenWidth;
    /**
     * Final like screenWidth; both keep the values they are given at construction.
     */
    private final int screenHeight;
    protected boolean landscape;
    private int touchDownX;
    private int touchDownY;
    ReadSettings readSettings;
    BuyChapterTipPopupWindow buyChapterTipPopupWindow;
    private Runnable autoHideRunnable;
    private BatteryMonitor.Listener batteryListener;
    ServiceConnection serviceConnection;
    ServiceBridge serviceBridge;
    private View.OnClickListener backClickListener;
    private View.OnClickListener menuClickListener;
    private Handler loadHandler;
    private DialogInterface.OnClickListener dialogClickListener;
    Handler menuHandler;
    View.OnClickListener chapterClickListener;
    private View.OnClickListener bookmarkClickListener;
    private View.OnClickListener settingClickListener;
    private View.OnClickListener nightModeClickListener;
    private View.OnClickListener listenClickListener;
    int menuWidth;
    int menuHeight;
    private SeekBar.OnSeekBarChangeListener progressSeekBarListener;
    private Handler searchHandler;
    private TextWatcher searchTextWatcher;
    private View.OnClickListener prevChapterClickListener;
    private View.OnClickListener nextChapterClickListener;
    private View.OnClickListener searchClickListener;
    private View.OnClickListener shareClickListener;
    public Handler listenHandler;
    private Handler progressHandler;
    private Handler chapterHandler;
    private Handler downloadHandler;
    private Handler bookmarkHandler;
    private Handler payHandler;
    private Handler noteHandler;
    private View.OnTouchListener touchListener;
    private Handler delayHandler;
    private BrightnessRegulator.Listener brightnessListener;
    private StatusBarTrusteer.Listener statusBarListener;
    private ScrollSpeedPanel.Listener scrollSpeedListener;
    AutoPlayListener autoPlayListener;
    private View.OnClickListener buyClickListener;
    private View.OnClickListener downloadClickListener;
    private int schemeIndex;
    private int fontIndex;
    private boolean schemeChanged;
    private boolean fontChanged;
    private int selectedTab;
    Handler readHandler;
    private GridView schemeGridView;
    private int schemeCount;
    private File[] backgroundFiles;
    private ReadingScheme[] defaultSchemes;
    private ReadingScheme[] customSchemes;
    private ReadingScheme[] usedSchemes;
    private Drawable[] defaultSchemeDrawables;
    private Drawable[] customSchemeDrawables;
    private Drawable[] usedSchemeDrawables;
    private SchemeAdapter schemeAdapter;
    private boolean customSchemeLoaded; // 加载myedit
    private ReadingScheme[] allSchemes;
    private ReadingScheme[] displaySchemes;
    private boolean evaluationShown; //是否显示了测评界面
    private boolean schemeEditing;
    private View.OnClickListener schemeClickListener;
    private View.OnLongClickListener schemeLongClickListener;
    private AdapterView.OnItemLongClickListener schemeItemLongClickListener;
    private AdapterView.OnItemClickListener schemeItemClickListener;
    private View.OnClickListener fontClickListener;
    private View.OnClickListener fontSizeIncreaseClickListener;
    private View.OnClickListener fontSizeDecreaseClickListener;
    private View.OnClickListener lineSpaceClickListener;
    private View.OnClickListener pageTurnModeClickListener;
    private SeekBar.OnSeekBarChangeListener brightnessSeekBarListener;
    private SeekBar.OnSeekBarChangeListener fontSizeSeekBarListener;
    private View.OnClickListener screenOrientationClickListener;
    private View.OnClickListener autoScrollClickListener;
    private View.OnClickListener moreSettingClickListener;
    private View.OnClickListener brightnessClickListener;
    private View.OnClickListener resetClickListener;
    private PhoneStateReceiver.StateListener phoneStateListener;
    private HeadsetReceiver.HeadsetListener headsetListener;
    View.OnClickListener commentClickListener;
    private View.OnClickListener rewardClickListener;
}
