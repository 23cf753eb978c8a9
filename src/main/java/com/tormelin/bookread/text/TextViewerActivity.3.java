package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.lifecycle.Observer;
import com.tormelin.bookread.HeadsetReceiver;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.KeyboardWatcher;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.common.StatusBarTrusteer;
import com.tormelin.bookread.common.ViewHelper;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.note.NoteCache;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelBuilder;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.FileFetchTask;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.page.ReadPage;
import com.tormelin.commonlib.stat.StatCodes;
import com.tormelin.commonlib.stat.StatReporter;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.content.chapter.ContentViewModel;
import com.tormelin.content.popupwindow.BuyChapterTipPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reader screen for text books, built from intent extras plus an optional saved-state bundle;
 * onCreate wires drawer, chapter list, text panel, receivers and purchase observers in one pass.
 */
public class TextViewerActivity extends ViewerActivity {

	public static final int MSG_PAGE_REFRESH = 100012;
	public static final String LISTEN_BOOK_KEY = "listen_book";
	public static final String MARK_BOOK_ID_KEY = "markBookId";
	public static final int MAX_FONT_LEVEL = 9;
	private TextDraw textDraw = null;
	private RelativeLayout rootLayout = null;
	private View bottomMenuView = null;
	private Bundle bundleState = null;
	private Bundle bundleExtras = null;
	private boolean listenScreenOn = false;
	public static final int SPECIAL_STATE_CODE = -6;
	public int displayMode = 0;
	private boolean autoPlaying = false;
	public boolean autoScroll = false;
	public static boolean autoFlipEnabled = true;
	private boolean isFromRabbitMq = false;
	public static Bundle autoScrollBundle = null;
	protected boolean isFlipping;
	ReadSettings settings;
	DrawerHelper chapterLoader;
	BookChapterController chapterController;
	BuyChapterTipPopupWindow buyChapterPopup;
	FullBookPopupWindow fullBookPopup;
	protected int cleanupMode;
	private FrameLayout contentFrame;
	private StatusBarTrusteer mStatusViewHelper;
	private BrightnessRegulator brightnessHelper;
	private ScrollSpeedPanel autoScrollController;
	private TextPanelBuilder mTextPanelBuilder;
	private BatteryMonitor mTextPanelHelper;
	private HeadsetReceiver mBookDownloader;
	public PhoneStateReceiver mPhoneStateReceiver;// 来电
	private ReadingRewardManager lifecycleListener;
	private ReaderViewModelFactory bookLoader;
	private ReadSettingManager readSettingManager;
	private KeyboardWatcher mNetworkMonitor;
	private boolean mNeedChapterRefresh;
	public int autoPlayMode;
	public boolean autoScrolling;// 是否在自动滚动
	ServiceConnection mServiceConnection;
	Handler mHandler;
	private Runnable mChapterLoader;
	private View.OnClickListener mClickListener;
	public Handler chapterHandler;
	Handler uiHandler;
	private BatteryMonitor.BatteryChangeListener mBatteryListener;
	private BrightnessRegulator.BrightnessListener brightnessListener;
	private StatusBarTrusteer.ViewVisibilityListener mPageSwitchListener;
	private ScrollSpeedPanel.PanelListener mRollingListener;
	private PhoneStateReceiver.Listener mPhoneStateListener;
	private HeadsetReceiver.Listener mDownloadListener;

	public class TextFileFilter implements FileFilter {
		@Override
		public boolean accept(File arg0) {
			if (matchesFormat(arg0.getName(), R.array.fileEndingText))
				return true;
			return false;
		}
	}

	private class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				restorePower();
		}
	}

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
			ViewHelper.prepareView(textBrowser);
		} catch (Exception e) {
			Logger.error(e);
			System.gc();
			try {
				textBrowser = View.inflate(this, R.layout.textbrowser, null);
				ViewHelper.prepareView(textBrowser);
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

		rootLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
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
			if (Build.VERSION.SDK_INT < 26) {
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
		initViews2();

		lifecycleListener = new ReadingRewardManager(this, pendingPath);
		bookLoader = new ReaderViewModelFactory(pendingPath, new ChapterBuyViewModel.Listener() {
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
		final ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
		viewModel.loadChapterPage(lastPosition);
		// This observer runs once: it starts chapter downloads for the current position, then
		// unregisters itself.
		viewModel.getChapterCache().a(this, new Observer<ChapterList>() {
			@Override
			public void onChanged(ChapterList chapterInfo) {
				ChapterBuyViewModel viewModel1 = getViewModel(ChapterBuyViewModel.class, bookLoader);
				viewModel1.downloadChapters(lastPosition);
				applyPower();
				viewModel1.getChapterCache().b(this);
			}
		});

		viewModel.loadBoughtChapters();
		viewModel.getChapterBuyTip().a(this, new Observer<ChapterBuyTipData>() {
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
							final ChapterList currentChapterList = viewModel.getChapterCache().b();
							// currentChapter is not null-checked; an index missing from the list
							// would fail when building the buy request.
							if (currentChapterList != null) {
								final ChapterItem currentChapter = currentChapterList.findChapterByIndex(tipData.chapterIndex);
								viewModel.buyChapter(viewModel.getChapterCache().b().getChapterUrl(currentChapter), tipData.chapter.name, currentChapter.getNamedZipPath(currentChapterList.bookId), tipData.chapterIndex, new FileFetchTask.ResultCallback() {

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
		viewModel.getCheckMsg().a(this, new Observer<MultiBuyCheckResponse.CheckMsg>() {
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
					public void onConfirm(boolean close) {
						ChapterBuyViewModel viewModel = getViewModel(ChapterBuyViewModel.class, bookLoader);
						viewModel.refreshAfterBuy(close);
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.show();
			}
		});

		viewModel.getWmlInfos().a(this, new Observer<ArrayList<ContentResponse.MulityWMLInfo>>() {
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
		viewModel.getVoidData().a(this, new Observer<Void>() {
			@Override
			public void onChanged(Void data) {
				StatReporter.reportEvent(StatCodes.codeYd000);
				Chooser chooser = new Chooser();
				chooser.activity = TextViewerActivity.this;
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, chooser);
			}
		});

		viewModel.getFullBook().a(this, new Observer<FullBookData>() {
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

					fullBookPopup.setFullBookListener(new FullBookPopupWindow.FullBookListener() {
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
			}
		});

		viewModel.getBookBasicInfo().a(this, new Observer<BookBasicInfo>() {
			@Override
			public void onChanged(BookBasicInfo bookBasicInfo) {
				refreshChapterTitle();
			}
		});

		registerUserInfoInterface();

		readSettingManager = new ReadSettingManager(this, brightnessHelper);
		// The chapter list is loaded before the view model is attached, so the controller has book
		// data before reader callbacks arrive.
		applyNavigationBarColor();
		chapterController.loadChapter(pendingPath);
		chapterController.setReader(viewModel);
	}

}
