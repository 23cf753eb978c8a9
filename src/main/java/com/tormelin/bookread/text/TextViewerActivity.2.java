package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.bookread.NoteFactory;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.common.StatusBarTrusteer;
import com.tormelin.bookread.common.TopMenu;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.listen.AutoPlayListener;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.media.MediaButtonListener;
import com.tormelin.bookread.setting.BackgroundChooseActivity;
import com.tormelin.bookread.setting.ColorScheme;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.SettingActionTask;
import com.tormelin.bookread.text.note.NotePopupWindow;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.MessageState;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.read.ReadPage;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.jaygoo.widget.RangeSeekBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reader screen for text books. It wires every menu, panel, handler and listener in the
 * constructor, so each callback is ready before the activity's views and state exist and must
 * tolerate null fields.
 */
public class TextViewerActivity extends ViewerActivity
{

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
    private TextView mFontSizeText;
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
    private int countdownSeconds;
    private boolean countdownRunning;
    private boolean timerEnabled;
    private int timerMode;
    Handler countdownHandler;
    private GridView schemeGrid;
    private int schemeIndex;
    private File[] backgroundFiles;
    private ColorScheme[] schemeList;
    private ColorScheme[] daySchemeList;
    private ColorScheme[] nightSchemeList;
    private Drawable[] schemeDrawables;
    private Drawable[] daySchemeDrawables;
    private Drawable[] nightSchemeDrawables;
    private SchemeAdapter schemeAdapter;
    private boolean dayModeSelected;
    private ColorScheme[] defaultSchemeList;
    private ColorScheme[] extraSchemeList;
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
                    .hasChapter(TextViewerActivity.this.pendingSelection);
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
                TextViewerActivity.this.mRemoteService = SmartSplitChapterService.Stub.asInterface(binder);
                try
                {
                    TextViewerActivity.this.mRemoteService.registerCallback(TextViewerActivity.this.contentHelper);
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
                    TextViewerActivity.this.mRemoteService.release();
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
            public void onFinished(int result) throws RemoteException
            {
                // Unbinding happens before release(), and the field is cleared last. If
                // onServiceDisconnected ran first, release() here meets a null reference.
                TextViewerActivity.this.unbindService(TextViewerActivity.this.mServiceConnection);
                TextViewerActivity.this.mRemoteService.release();
                TextViewerActivity.this.mRemoteService = null;
            }

            @Override
            public void onProgress(int progress) throws RemoteException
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
        mRevokeClickListener = new View.OnClickListener()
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
                                TextViewerActivity.this.textDraw.jumpTo(offset, 0, false, true);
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
        revokeHandler = new Handler()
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
                        ReadPosition obj = (ReadPosition) message.obj;
                        if (obj != null)
                        {
                            long offset = obj.getOffset();
                            if (TextViewerActivity.this.textDraw != null)
                            {
                                TextViewerActivity.this.textDraw.jumpTo(offset, 0, false, true);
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
                    ReadPositionHistory stateList = TextViewerActivity.this.textDraw.getStateList();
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
                    if (round == (int) TextViewerActivity.this.progressSeekBar.getLeftSeekBar().H())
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
                            TextViewerActivity.this.textDraw.jumpTo(target, 0, false, true);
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
        mHandler = new Handler()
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
        mTopMenuClickListener = new View.OnClickListener()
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
                        : StatusBarHelper.getStatusBarHeight(TextViewerActivity.this);
                    TextViewerActivity.this.bookLoaderHelper.setTopOffset(topOffset);
                    if (TextViewerActivity.this.isTopWizardShown() && !TextUtils.isEmpty(TextViewerActivity.this.bookId)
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
        mMaxSwipeDistance = UiUtils.dp2px(1.0F) * 2;
        // 60 / ((px - 1)^2 + 1), where px is one dp in pixels. At density 3 this is 60 / 5 = 12.
        // At density 1 it is 60.
        mSwipeSpeed = (int) (60.0 / (Math.pow(UiUtils.dp2px(1.0F) - 1, 2.0) + 1.0));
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
                    ReadPositionHistory stateList = TextViewerActivity.this.textDraw.getStateList();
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
        historyHandler = new Handler()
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
                        ToastUtils.show(TextViewerActivity.this.getResources().getString(R.string.keywordLone));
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
                            ToastUtils.show(TextViewerActivity.this.getResources().getString(R.string.keywordError));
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
        mJumpClickListener = new View.OnClickListener()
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
                    && TextViewerActivity.this.mPendingMessageHolder.getPendingMessage() != null)
                {
                    message = TextViewerActivity.this.mPendingMessageHolder.getPendingMessage();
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
                        ToastUtils.show((String) message.obj);
                        break;
                    case 9:
                    {
                        OnlineHanderObject obj = (OnlineHanderObject) message.obj;
                        obj.getAutoPlayBookState();
                        obj.getPath();
                        obj.isAutoScroll();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        percentHandler = new Handler()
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
                TextViewerActivity.this.startListen(false);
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
                // Chapter files keep the auto play mode in mInitIndex, only if it is unset, and
                // cancel auto play. Other files reset mInitIndex.
                if (ReadHelper.isChapterFile(TextViewerActivity.this.filePath))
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
                    TextViewerActivity.this.startListen(false);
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
        rollingTouchHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                if (TextViewerActivity.this.autoScrollController != null)
                {
                    PointF point = null;
                    if (message.obj != null && message.obj instanceof MotionEvent)
                    {
                        MotionEvent obj = (MotionEvent) message.obj;
                        point = new PointF(obj.getRawX(), obj.getRawY());
                    }
                    TextViewerActivity.this.autoScrollController.show(point, message.what == 0);
                    TextViewerActivity.this.textDraw.setRollingPanelVisable(TextViewerActivity.this.autoScrollController.isShowing());
                }
            }
        };
        rollingTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Only ACTION_DOWN, the low byte 0, during rolling is taken, and it opens the
                // speed panel. Other touches pass through.
                if ((event.getAction() & 0xff) == 0 && TextViewerActivity.this.textDraw != null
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
        actionHandler = new Handler()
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
                                if (TextViewerActivity.this.mMainMenu.getVisibility() == View.VISIBLE)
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
                                            TextViewerActivity.this.stopAutoScroll(true);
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
                                                                    NoteFactory.newNote()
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
                                                                        TextViewerActivity.this.brightnessHelper.show(new PointF(obj.getRawX(), obj.getRawY()));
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
                                                                                        ReadHelper.buyChapter(
                                                                                            TextViewerActivity.this.bookId,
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
                                                                                if (!TextUtils.isEmpty(TextViewerActivity.this.bookId)
                                                                                    && !"0".equals(TextViewerActivity.this.bookId)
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
            public void onShow(View view)
            {
                TextViewerActivity.this.hideMenu();
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setBrightShow(true);
                }
            }

            @Override
            public void onDismiss(View view)
            {
                if (TextViewerActivity.this.textDraw != null)
                {
                    TextViewerActivity.this.textDraw.setBrightShow(false);
                }
            }

            @Override
            public void onReset()
            {
            }

            @Override
            public void onChanged(View view, int value)
            {
            }

            @Override
            public void onClose(View view)
            {
            }
        };
        mPageSwitchListener = new StatusBarTrusteer.ViewVisibilityListener()
        {
            @Override
            public void onShow(View view)
            {
            }

            @Override
            public void onHide(View view)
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
            public void onStart(View view, boolean started, boolean delayed)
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
            public void onStop(View view, boolean stopScrolling)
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
            public void onPause()
            {
            }

            @Override
            public void onResume()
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
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isShowing()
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
                    TextViewerActivity.this.shareBook();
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
        countdownSeconds = 0;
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
                        TextViewerActivity.this.countdownSeconds--;
                        if (TextViewerActivity.this.countdownSeconds > 0)
                        {
                            if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isShowing())
                            {
                                TextViewerActivity.this.ttsPlayer.setCountdown(TextViewerActivity.this.countdownSeconds);
                            }
                            TextViewerActivity.this.countdownHandler.sendEmptyMessageDelayed(0, 1000L);
                            break;
                        }
                        if (TextViewerActivity.this.countdownSeconds == 0)
                        {
                            if (TextViewerActivity.this.ttsPlayer != null)
                            {
                                TextViewerActivity.this.ttsPlayer.setCountdown(0);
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
        schemeClickListener = new View.OnClickListener()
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
        schemeLongClickListener = new View.OnLongClickListener()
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
        fontSizeClickListener = new View.OnClickListener()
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
        dayNightClickListener = new View.OnClickListener()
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
                        TextViewerActivity.this.showSettingPanel(true);
                    }
                    else if (id == R.id.btn_lighting)
                    {
                        TextViewerActivity.this.toggleFollowSystemBrightness();
                    }
                }
                else
                {
                    TextViewerActivity.this.showSettingPanel(false);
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
                TextViewerActivity.this.startListen(true);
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
                if (!TextUtils.isEmpty(TextViewerActivity.this.bookId))
                {
                    String cacheKey = TextViewerActivity.this.getCacheKey(TextViewerActivity.this.bookId, "");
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
                if (!TextUtils.isEmpty(TextViewerActivity.this.bookId))
                {
                    TextViewerActivity.this.getCacheKey(TextViewerActivity.this.bookId, "");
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
                    TextViewerActivity.this.bookId,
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
                    String stringExtra = TextViewerActivity.this.getIntent().getStringExtra("key_primeval_url");
                    String currentBookId = TextViewerActivity.this.bookId;
                    TextUtils.isEmpty(TextUtils.isEmpty(currentBookId) ? TextViewerActivity.this.parseBookId(stringExtra) : currentBookId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                TextViewerActivity.this.hideMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // Pauses listening on a ringing or active call and resumes it on idle, but only while the
        // player reports that it is playing.
        callStateListener = new PhoneStateReceiver.CallStateListener()
        {
            @Override
            public void onIdle()
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isPlaying())
                {
                    TextViewerActivity.this.ttsPlayer.resume();
                    TextViewerActivity.this.refreshListenPanel();
                }
            }

            @Override
            public void onRinging()
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isPlaying())
                {
                    TextViewerActivity.this.ttsPlayer.pause();
                }
            }

            @Override
            public void onOffHook()
            {
                if (TextViewerActivity.this.ttsPlayer != null && TextViewerActivity.this.ttsPlayer.isPlaying())
                {
                    TextViewerActivity.this.ttsPlayer.pause();
                }
            }
        };
        mediaButtonListener = new MediaButtonListener()
        {
            @Override
            public void onPause()
            {
                if (TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.stopAutoScroll(true);
                    TextViewerActivity.this.ttsPlayer.pause();
                    TextViewerActivity.this.refreshListenPanel();
                }
            }

            @Override
            public void onPlay()
            {
                if (TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.ttsPlayer.requestAudioFocus();
                    TextViewerActivity.this.ttsPlayer.resume();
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
                        TextViewerActivity.this.ttsPlayer.pause();
                    }
                }
                else if (TextViewerActivity.this.getListenState() == 2 && TextViewerActivity.this.ttsPlayer != null)
                {
                    TextViewerActivity.this.ttsPlayer.requestAudioFocus();
                    TextViewerActivity.this.ttsPlayer.resume();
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
        extras.putString("absolutePath", readPage.absolutePath);
        extras.putString("chapterName", readPage.chapterName);
        extras.putString("bookId", readPage.bookId);
        extras.putInt("chapterIndex", readPage.chapterIndex);
        extras.putInt("sectOffset", (int) readPage.sectOffset);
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
}
