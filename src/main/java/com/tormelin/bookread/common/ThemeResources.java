/*
 * Resolves themed resources by name: each lookup prepends dn_day_ when charging is true or
 * dn_night_ otherwise, asks the app's Resources for that identifier, and falls back to a
 * caller-given resource id when it is missing. The nested ResourceTypeNames classes hold the bare
 * names and the type strings passed in. getThemeResIdWithDefault is where the prefix is applied;
 * the color, color state list and drawable getters call it and then load the resolved id. The two
 * SeekBar helpers pair a drawable with a thumb id and hand both to
 * SeekBarHaptics.applySeekBarStyle. Every lookup calls getResources on
 * LocalViewCacheManager.getContext(), so that must return a non-null context first.
 */
package com.tormelin.bookread.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.view.SeekBarHaptics;

public class ThemeResources {
	/**
	 * Bare resource names without the dn_day_ or dn_night_ prefix, grouped in nested classes, plus
	 * the type strings that getIdentifier takes as its defType argument.
	 */
	public static final class ResourceTypeNames {
		public static final class SeekDrawableNames {
			/**
			 * When passed to getThemeResId this becomes dn_day_seek_style or dn_night_seek_style.
			 */
			public static final String seekStyle = "seek_style";
		}

		/**
		 * Passed through getColor2 or getDrawable2, a name here with no prefixed variant gives 0
		 * for colors, while drawables go on to try the bare name.
		 */
		public static final class MiscDrawableNames {
			public static final String menuTopTitle = "menu_top_title";
			public static final String tvPercentText = "tv_percent_text";

			public static final String labelRecommendTab = "label_recommend_tab";
			public static final String searchText = "search_text";
			public static final String searchBtnText = "search_btn_text";
			public static final String btnRollingExit = "btn_rolling_exit";
			public static final String labelRoll = "label_roll";
			public static final String playPercent = "play_percent";
			
			/**
			 * A name like this must exist in both dn_day_ and dn_night_ forms to be found in
			 * either mode; otherwise the caller's default or fallback applies.
			 */
			public static final String listTextSelector = "list_text_selector";
			public static final String uniformTabTitleSelector = "uniform_tab_title_selector";
			
			public static final String contentBackground = "content_background";
			
			public static final String cartoonChapterNameSelector = "cartoon_chapter_name_selector";
			
		}
		
		public static final class ReaderThemeDrawableNames {
			/**
			 * Among these only seekbarStyle, seekbarThumb, seekbarStyleText and
			 * dnDaySeekbarThumbText are used in this class, each paired with a compiled R.drawable
			 * fallback.
			 */
			public static final String menuTopBg = "menu_top_bg";
			public static final String menuTopBtnBgSelector = "menu_top_btn_bg_selector";
			public static final String menuTopBackSelector = "menu_top_back_selector";
			public static final String menuTopContentSelector = "menu_top_content_selector";
			public static final String menuTopBookmarkSelector = "menu_top_bookmark_selector";
			public static final String menuTopDownloadSelector = "menu_top_download_selector";
			public static final String paraCommentOpenSelector = "para_comment_open_selector";
			public static final String menuBottomBg = "menu_bottom_bg";
			public static final String menuBottomBtnBgSelector = "menu_bottom_btn_bg_selector";
			public static final String menuBottomRepeatDriverVertical = "menu_bottom_repeat_driver_vertical";
			public static final String menuBottomRepeatDriverHorizontal = "menu_bottom_repeat_driver_horizontal";
			public static final String textButtomBg = "text_buttom_bg";
			public static final String btnStopWatch = "btn_stop_watch";
			public static final String btnReadExit = "btn_read_exit";
			public static final String bottomTimeBg = "bottom_time_bg";
			public static final String slidImgBg = "slid_img_bg";
			public static final String slidImgSrcSelector = "slid_img_src_selector";
			public static final String slidImgBgWeb = "slid_img_bg_web";
			public static final String seekbarThumb = "seekbar_thumb";

			/**
			 * Used by applySeekBarStyle, which looks up dn_day_seekbar_style or
			 * dn_night_seekbar_style and otherwise takes R.drawable.seekbar_style.
			 */
			public static final String seekbarStyle = "seekbar_style";
			/**
			 * Unlike its neighbours this value already starts with dn_day_, so getThemeResId looks
			 * up dn_day_dn_day_seekbar_thumb_text or dn_night_dn_day_seekbar_thumb_text, and when
			 * neither exists applySeekBarTextStyle takes R.drawable.dn_day_seekbar_thumb_text.
			 */
			public static final String dnDaySeekbarThumbText = "dn_day_seekbar_thumb_text";
			public static final String seekbarStyleText = "seekbar_style_text";
			public static final String btnSubSelector = "btn_sub_selector";
			public static final String btnAddSelector = "btn_add_selector";
			public static final String tvPercentBg = "tv_percent_bg";
			public static final String titleUnsel = "title_unsel";
			public static final String titleSelector = "title_selector";
			public static final String readGirl = "read_girl";
			public static final String readBoy = "read_boy";
			public static final String readGuandong = "read_guandong";
			public static final String readShichuan = "read_shichuan";
			public static final String editBg = "edit_bg";
			public static final String btnSearchSelector = "btn_search_selector";
			public static final String panelSettingSelector = "panel_setting_selector";
			public static final String checkbox2Selector = "checkbox_2_selector";
			public static final String bookmarkNone = "bookmark_none";
			public static final String booknoteNone = "booknote_none";
			public static final String contentNone = "content_none";
			public static final String btnPageSelector = "btn_page_selector";
			public static final String textPageJump = "text_page_jump";
			public static final String tabLeftSelector = "tab_left_selector";
			public static final String tabCenterSelector = "tab_center_selector";
			public static final String tabRightSelector = "tab_right_selector";
			public static final String tabBarBg = "tab_bar_bg";
			public static final String listHeightSelector = "list_height_selector";
			public static final String listSelector = "list_selector";
			public static final String blank = "blank";
			public static final String bookmarkDetail = "bookmark_detail";
			public static final String booknoteDetail = "booknote_detail";
			public static final String readLeftNor = "read_left_nor";
			public static final String readLeftSelect = "read_left_select";
			public static final String readRightNor = "read_right_nor";
			public static final String readRightSelect = "read_right_select";
			public static final String readCenterNor = "read_center_nor";
			public static final String readCenterSelect = "read_center_select";
			public static final String textTopCreatecutSelector = "text_top_createcut_selector";
			public static final String textTopPresentSelector = "text_top_present_selector";
			public static final String textTopErrorReport = "text_top_error_report";
			public static final String textTopSearchSelector = "text_top_search_selector";
			public static final String textTopUpdatetipNoSelector = "text_top_updatetip_no_selector";
			public static final String textTopUpdatetipSelector = "text_top_updatetip_selector";
			public static final String bgTabLeftSelector = "bg_tab_left_selector";
			public static final String bgTabRightSelector = "bg_tab_right_selector";
			public static final String bgTabMiddleSelector = "bg_tab_middle_selector";
			public static final String shelfMenu = "shelf_menu";
			public static final String texterSpeedSlowBgSelector = "texter_speed_slow_bg_selector";
			public static final String texterSpeedFastBgSelector = "texter_speed_fast_bg_selector";
			public static final String fontReduce = "font_reduce";
			public static final String fontAdd = "font_add";
			public static final String speedFast = "speed_fast";
			public static final String speedSlow = "speed_slow";
			public static final String textReaderCloseSelector = "text_reader_close_selector";
			public static final String textScrollCloseSelector = "text_scroll_close_selector";
			public static final String textSetingTurnpagesBg = "text_seting_turnpages_bg";
			public static final String textMoreSettingBtnNor = "text_more_setting_btn_nor";
			public static final String textSettingSystemBtnNorNew = "text_setting_system_btn_nor_new";
			public static final String lightnessMaxSelector = "lightness_max_selector";
			public static final String lightnessMinSelector = "lightness_min_selector";
			public static final String moreSetting = "more_setting";
			public static final String textMoreSettingBtnFontNew = "text_more_setting_btn_font_new";
			public static final String seekbarThumbText = "seekbar_thumb_text";
			public static final String realVoice = "real_voice";
			public static final String lockIcon = "changdu_lock";
			public static String iconChapterRefresh = "icon_chapter_refresh";
		}
		
		/**
		 * defType strings for Resources.getIdentifier; a name looked up under a type other than
		 * the one it is defined as yields 0.
		 */
		public static final String TYPE_DRAWABLE = "drawable";
		public static final String TYPE_COLOR = "color";
		public static final String TYPE_STYLE = "style";
		public static final String TYPE_DIMEN = "dimen";
	}

	/**
	 * Concatenated straight in front of the bare name with no separator, e.g. DAY_PREFIX +
	 * "menu_top_bg" gives "dn_day_menu_top_bg".
	 */
	private static final String DAY_PREFIX = "dn_day_";
	private static final String NIGHT_PREFIX = "dn_night_";

	/**
	 * With no fallback id, this returns the themed color, or 0 when the name is empty or no
	 * prefixed resource exists.
	 */
	public static int getColor2(String colorResName, boolean charging) {
		return getColorWithDefault(colorResName, 0, charging);
	}

	/**
	 * Returns the themed color if found, otherwise the color of defResId when it is non-zero,
	 * otherwise 0; an empty or null name skips both lookups. A 0 result cannot be told apart from
	 * a color whose ARGB value is 0.
	 */
	public static int getColorWithDefault(String colorResName, int defResId, boolean charging) {
		if (!TextUtils.isEmpty(colorResName)) {
			// Uses TYPE_COLOR, so a name that exists only as a drawable is not found here.
			int resId = getThemeResId(ResourceTypeNames.TYPE_COLOR, colorResName, charging);
			if (resId != 0) {
				// There is no try/catch here, so a Resources.NotFoundException from getColor
				// reaches the caller, unlike in getDrawableWithDefault.
				return LocalViewCacheManager.getContext().getResources().getColor(resId);
			} else if (defResId != 0) {
				return LocalViewCacheManager.getContext().getResources().getColor(defResId);
			}
		}

		return 0;
	}

	/**
	 * Same as getColorStateListWithDefault with no fallback id, so it returns null when nothing is
	 * found.
	 */
	public static ColorStateList getColorStateList2(String colorResName, boolean charging) {
		return getColorStateListWithDefault(colorResName, 0, charging);
	}

	/**
	 * Follows the same steps as getColorWithDefault but loads a ColorStateList, so a selector
	 * color keeps its per-state colors; it returns null rather than 0 when the name is empty or
	 * neither id is non-zero.
	 */
	public static ColorStateList getColorStateListWithDefault(String colorResName, int defResId, boolean charging) {
		if (!TextUtils.isEmpty(colorResName)) {
			int resId = getThemeResId(ResourceTypeNames.TYPE_COLOR, colorResName, charging);
			if (resId != 0) {
				return LocalViewCacheManager.getContext().getResources().getColorStateList(resId);
			} else if (defResId != 0) {
				return LocalViewCacheManager.getContext().getResources().getColorStateList(defResId);
			}
		}

		return null;
	}

	/**
	 * Passing 0 as the default lets getDrawableWithDefault try the unprefixed name as a last step.
	 */
	public static Drawable getDrawable2(String drawableResName, boolean charging) {
		return getDrawableWithDefault(drawableResName, 0, charging);
	}

	/**
	 * Tries up to three ids in order: the prefixed name, then defResId, then the bare name. For
	 * example getDrawable2("read_girl", true) tries dn_day_read_girl and then read_girl. Any
	 * exception while loading is printed and leaves the result null.
	 */
	public static Drawable getDrawableWithDefault(String drawableResName, int defResId, boolean charging) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(drawableResName)) {
			int resId = getThemeResId(ResourceTypeNames.TYPE_DRAWABLE, drawableResName, charging);
			try {
				if (resId != 0) {
					drawable = LocalViewCacheManager.getContext().getResources().getDrawable(resId);
				} else if (defResId != 0) {
					drawable = LocalViewCacheManager.getContext().getResources().getDrawable(defResId);
				} else {
					// The bare-name step runs only when defResId is 0, so a caller-supplied
					// default is preferred over the unprefixed resource.
					resId = LocalViewCacheManager.getContext().getResources().getIdentifier(drawableResName, ResourceTypeNames.TYPE_DRAWABLE, LocalViewCacheManager.getContext().getPackageName());
					if (0 != resId)
						drawable = LocalViewCacheManager.getContext().getResources().getDrawable(resId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return drawable;
	}

	/**
	 * Returns 0 when the prefixed name does not exist, because the default passed on is 0.
	 */
	public static int getThemeResId(String resourceType, String resourceName, boolean charging) {
		return getThemeResIdWithDefault(resourceType, resourceName, 0, charging);
	}

	/**
	 * Resources.getIdentifier returns 0 for an unknown name, which is the cue to return defResId.
	 * For example ("drawable", "seekbar_thumb", R.drawable.seekbar_thumb, false) yields the id of
	 * dn_night_seekbar_thumb if it exists, else R.drawable.seekbar_thumb.
	 */
	public static int getThemeResIdWithDefault(String resourceType, String resourceName, int defResId, boolean charging) {
		int resId = LocalViewCacheManager.getContext().getResources().getIdentifier((charging ? DAY_PREFIX : NIGHT_PREFIX) + resourceName, resourceType, LocalViewCacheManager.getContext().getPackageName());
		return (0 == resId) ? defResId : resId;
	}
	
	/**
	 * Resolves the track drawable and the thumb resource id for the current mode and passes both
	 * on; the thumb goes as an id, not as a Drawable.
	 */
	public static void applySeekBarStyle(SeekBar seekBar, boolean charging) {
		SeekBarHaptics.applySeekBarStyle(seekBar, getDrawableWithDefault(ResourceTypeNames.ReaderThemeDrawableNames.seekbarStyle, R.drawable.seekbar_style, charging),
				getThemeResIdWithDefault(ResourceTypeNames.TYPE_DRAWABLE, ResourceTypeNames.ReaderThemeDrawableNames.seekbarThumb, R.drawable.seekbar_thumb, charging));
	}

	/**
	 * Works like applySeekBarStyle for the text variant; dnDaySeekbarThumbText lists the names the
	 * thumb lookup actually tries.
	 */
	public static void applySeekBarTextStyle(SeekBar seekBar, boolean charging) {
		SeekBarHaptics.applySeekBarStyle(seekBar, getDrawableWithDefault(ResourceTypeNames.ReaderThemeDrawableNames.seekbarStyleText, R.drawable.seekbar_style_text, charging),
				getThemeResIdWithDefault(ResourceTypeNames.TYPE_DRAWABLE, ResourceTypeNames.ReaderThemeDrawableNames.dnDaySeekbarThumbText, R.drawable.dn_day_seekbar_thumb_text, charging));
	}
}
