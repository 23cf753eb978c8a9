package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ThemeHelper;
import com.tormelin.bookread.common.ThemeResources;
import com.tormelin.bookread.common.TopMenu;
import com.tormelin.bookread.common.ReaderThemeDrawableNames;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.bookread.common.view.SeekBarHaptics;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.menu.BottomMenuHelper;
import com.tormelin.bookread.text.menu.MenuItemData;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.NetworkUtils;
import com.tormelin.content.response.Response_80009;
import com.jaygoo.widget.RangeSeekBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

// Reader activity for text books. The members here cover the bottom and top menus,
// night and day theming, the wizard flags, the progress display and the page-turn mode switch.
public class TextViewerActivity extends ViewerActivity {
	public static final int INVALID_POSITION = -1;

	public static final int MSG_OPEN_MENU = 1;
	public static final String BUTTON_CLICK_ACTION = "com.tormelin.notifications.intent.action.ButtonClick";

	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;

	public static final int NO_POSITION = -1001;

	public static final int MAX_LINES = 10;

	boolean enabled = true;

	public boolean autoScrolling;

	public class TextFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			if (matchesFormat(file.getName(), R.array.fileEndingText)) {
				return true;
			}
			return false;
		}

	}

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

	protected int cleanupMode;

	private class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getAction() is called without a null check, and only screen-off broadcasts stop
			// auto-scroll.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				stopAutoScroll();
			}
		}

	}

	DrawerHelper chapterLoader;
	BookChapterController chapterController;

	private ImageView bookmarkIcon;
	private BrightnessRegulator brightnessHelper;
	private ReadMenuView actionPanel;
	private Button forwardButton;
	private Button backwardButton;
	private ReadSettingManager mBookSettingHelper;
	private View bottomBar2;
	private Button moreSettingButton;
	private Button fontButton;
	private Button lightingButton;

	private ImageView lightnessMinView;
	private ImageView lightnessMaxView;
	private TextView fontMinView;
	private TextView fontAddView;
	private SeekBar brightnessBar;
	private TopMenu bookLoaderHelper;
	private DragGridView dragGridView;
	private MenuGridAdapter menuAdapter;

	private BookSource currentReader = null;

	private BookSource previousReader = null;

	private TextDraw textDraw = null;

	private RelativeLayout rootLayout = null;

	private int chapterIndex2 = 0;
	private long readLocation = 0;

	private volatile boolean autoScroll2 = false;

	int mSwipeSpeed;

	private RangeSeekBar progressSeekBar = null;
	private View bottomBar = null;
	private TextView percentText = null;
	private TextView chapterText = null;
	private View loadingView = null;
	private View bottomMenuView = null;
	private View mMainMenu = null;
	private float progressPercent = 0f;
	private Bundle bundleExtras = null;
	private boolean listenScreenOn = false;
	private ListenController ttsPlayer = null;

	public int displayMode = 0;

	private long lastClickTime2 = 0;
	public TextView[] pageViews = new TextView[4];
	private View[] dividerViews = new View[3];
	private boolean isDayMode;
	private Boolean hasRobotVoice = true;
	ReadSettings settings;

	protected boolean isFlipping;
	public long lastPageTurnTime;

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
			SeekBarHaptics.attach(brightnessBar);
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
		dragGridView = (DragGridView) findViewById(R.id.dragGridView);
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
				MenuItemData data = (MenuItemData) menuAdapter.getItem(position);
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
			DataPuller.getInstance().pullData(dataKey, new DataCallback() {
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

	private class FlagHolder {
		public boolean flag;

		private FlagHolder(boolean flag) {
			this.flag = flag;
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
				progressPercent = (float) textDraw.getActualOffset() / currentReader.getSize() * 100.0f;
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
		int linkColor = ResourceUtils.getColor4(isDayMode ? R.color.uniform_text_1 : R.color.night_text_color);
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
					View llPercent = (View) findViewById(R.id.ll_percent);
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
					View llPercent = (View) findViewById(R.id.ll_percent);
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

				// The previous reader is reused only when it is a ChapterItem for the same
				// chapter. Otherwise currentReader is left unchanged.
				if (previousReader != null && previousReader instanceof ChapterItem
						&& ((ChapterItem) previousReader).getChapterInfo().chapterIndex == chpaterInfo.chapterIndex) {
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
}
