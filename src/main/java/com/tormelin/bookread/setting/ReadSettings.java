/*
 * Process-wide reader settings behind a lazily created singleton. Values are read and written
 * straight through SharedPreferences on every call rather than cached in fields. Keys built by
 * modeKey get a "day." or "night." prefix chosen by the stored dayMode flag, so switching the mode
 * with setDayMode changes which colour, spacing and style values every later call sees. Many
 * getters and setters are aliases over the same key, so a value written under one name is read
 * back under the others. Besides the preferences, the class keeps memory-only state: a refresh
 * flag shared by many accessors, the listening flag, and static per-mode indicator arrays, all
 * lost when the process ends.
 */
package com.tormelin.bookread.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.AppConfig;

import java.io.File;

/**
 * The reader's settings (text size, spacing, margins, colours, page-turn mode, brightness,
 * day/night...), kept in the "read_setting" preferences. Values that differ between day and
 * night are stored under a "day." or "night." key and read for the current mode.
 */
public class ReadSettings {
    /**
     * Name of the private preferences file that holds every key below; renaming it leaves all
     * stored values behind in the old file.
     */
    private static final String PREFS_NAME = "read_setting";
    /**
     * Created on the first getInstance call, under that method's lock.
     */
    private static ReadSettings instance;
    /**
     * These static arrays live only in memory. setIndicatorPoints and setIndicatorOffsets store
     * them for the mode current at the call, and the getters return the same array objects, so any
     * change to an array shows everywhere it is held.
     */
    private static PointF[] dayIndicatorPoints;
    private static PointF[] nightIndicatorPoints;
    private static float[] dayIndicatorOffsets;
    private static float[] nightIndicatorOffsets;

    /**
     * Public fields that callers set directly; none of them is stored in preferences, and each
     * starts as false or 0 in every process.
     */
    public boolean drawPaddingEnable;
    public boolean excludeTopInset;
    public boolean frameMode;
    public int layoutMode;
    public boolean wideTitleLine;
    public boolean rollingByPixel;
    public boolean scrollByLine;
    public boolean ttsSupport;
    /**
     * One in-memory flag behind many aliases (saveSettings, setDirty, setNeedSave, isTypesetDirty,
     * isThemeDirty and others); it is never persisted and starts as false.
     */
    private boolean needRefresh;
    /**
     * Memory-only listen state, set and read through setListening and isListening.
     */
    private boolean listening;
    private boolean keepPosition;
    private boolean touching;
    private Bitmap rewardBitmap;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private ReadSettings() {
    }

    private static Context appContext() {
        return AppConfig.appContext;
    }

    /**
     * Null while AppConfig.appContext is unset; every getter then falls back to its default, and
     * every setter drops its value without error.
     */
    private SharedPreferences prefs() {
        Context context = appContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Example: in day mode, modeKey("textColor") gives "day.textColor", and in night mode it gives
     * "night.textColor". It reads dayMode on every call.
     */
    private String modeKey(String key) {
        return (isDayMode() ? "day." : "night.") + key;
    }

    /**
     * Without a context the default is returned. A key written with another type would make the
     * typed getter throw ClassCastException, so each key must keep a single type;
     * paragraphSpacing, for instance, is always a float.
     */
    private int getInt(String key, int def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    private float getFloat(String key, float def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getFloat(key, def);
    }

    private boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    private String getString(String key, String def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getString(key, def);
    }

    /**
     * Writes use apply, which updates the in-memory preferences at once and writes the file in the
     * background, so a getter called right after already sees the new value.
     */
    private void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    private void putFloat(String key, float value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void applySettings(Context context) {
        // Only marks a refresh as needed; the context is not used.
        needRefresh = true;
    }

    public void createDefaultSchemes(boolean dayMode) {
        // Writes the per-mode "day.schemeIndex" or "night.schemeIndex" key, which is a different
        // key from the unprefixed "schemeIndex" that getColorSchemeIndex reads and
        // setTextColor(int, int) writes.
        putInt(dayMode ? "day.schemeIndex" : "night.schemeIndex", 0);
    }

    public int getAlignMode() {
        return getInt("alignMode", 0);
    }

    public int getBackgroundColor() {
        // Stored per mode. With nothing stored, day mode gives 0xFFF3EEE3 and night mode gives
        // 0xFF1C1C1E, the same values that getDayColors and getNightColors list as backgrounds.
        return getInt(modeKey("backgroundColor"), isDayMode() ? 0xFFF3EEE3 : 0xFF1C1C1E);
    }

    public Drawable getBackgroundDrawable(Context context) {
        String image = getBackgroundImage();
        // The stored image is used only when the background type is 1 and the path names an
        // existing file. In every other case, a deleted image included, the result is a colour
        // drawable of the current mode's background colour.
        if (getBackgroundType() == 1 && image != null && new File(image).exists()) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(image));
        }
        return new ColorDrawable(getBackgroundColor());
    }

    public String getBackgroundImage() {
        // Shares its key with getBackgroundImagePath and both image setters; null until an image
        // is chosen for the current mode.
        return getString(modeKey("backgroundImage"), null);
    }

    public String getBackgroundImagePath() {
        return getString(modeKey("backgroundImage"), null);
    }

    public int getBackgroundMode() {
        return getBackgroundType();
    }

    public int getBackgroundType() {
        return getInt(modeKey("backgroundType"), 0);
    }

    public int getBlankLineMode() {
        return getInt("blankLineMode", 0);
    }

    public String getBold() {
        return getString(modeKey("bold"), null);
    }

    public Typeface getBoldFont() {
        // Gives Typeface.DEFAULT_BOLD whenever any bold value is stored for the current mode,
        // whatever that value is, and null otherwise.
        return getBold() == null ? null : Typeface.DEFAULT_BOLD;
    }

    public String getBoldStyle() {
        return getString(modeKey("bold"), null);
    }

    public Typeface getBoldTypeface() {
        return getBoldFont();
    }

    public int getBookBoxMode() {
        return getInt("bookBoxMode", 0);
    }

    public String getBookId() {
        return getString("bookId", null);
    }

    public int getBookType() {
        return getInt("bookType", 0);
    }

    public int getBottomMargin() {
        // Margins are shared by day and night. The margin, padding and top/bottom/left/right
        // getter families all read the same four keys, defaulting to marginTop 20, marginBottom
        // 20, marginLeft 16 and marginRight 16.
        return getInt("marginBottom", 20);
    }

    public int getBrightness() {
        return getInt("brightness", 128);
    }

    public int getChapterBottomSpace() {
        return getInt("chapterBottomSpace", 0);
    }

    public int getCharSpacing() {
        // Per-mode key, the same one that getDayLetterSpacing and getNightLetterSpacing read
        // directly by prefix.
        return getInt(modeKey("charSpacing"), 0);
    }

    public String getColorLabel() {
        // The colour, theme and scheme name getters all read the one per-mode schemeName key, so
        // they always agree.
        return getString(modeKey("schemeName"), customSchemeName(isDayMode()));
    }

    public String getColorName() {
        return getString(modeKey("schemeName"), customSchemeName(isDayMode()));
    }

    public int getColorSchemeIndex() {
        // An unprefixed key, so a single index serves both modes.
        return getInt("schemeIndex", 0);
    }

    public Drawable getCommentBadgeDrawable(boolean secret) {
        // Builds a new drawable on every call: 8 dp corners turned into pixels by the screen
        // density (8 × 2.0 = 16 px on a density-2 screen) and a 1-pixel outline, a fixed colour
        // for secret and the info text colour otherwise. No fill colour is set.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8 * getDensity());
        drawable.setStroke(1, secret ? 0xFFFF8A3D : getInfoTextColor());
        return drawable;
    }

    public ColorStateList getCommentBadgeTextColors() {
        return ColorStateList.valueOf(getInfoTextColor());
    }

    public static ReadSettings getCurrent() {
        return getInstance();
    }

    public String getDayBoldSetting() {
        return getString("day.boldSetting", null);
    }

    public static float[] getDayIndicatorOffsets() {
        return dayIndicatorOffsets;
    }

    public static PointF[] getDayIndicatorPoints() {
        return dayIndicatorPoints;
    }

    public String getDayItalicSetting() {
        return getString("day.italicSetting", null);
    }

    /** Until a scheme is chosen, each mode reads in its custom colours (the "day_custom" / "night_custom" label). */
    private String customSchemeName(boolean day) {
        Context context = appContext();
        // Unlike the preference helpers, this requires AppConfig.appContext to be set, because it
        // reads string resources.
        return context.getString(day ? R.string.set_label_day : R.string.set_label_night) + "_" + context.getString(R.string.custom_color);
    }

    public int getDayLetterSpacing() {
        // Reads day.charSpacing directly, the key setCharSpacing writes while in day mode, so the
        // result is the same whichever mode is current.
        return getInt("day.charSpacing", 0);
    }

    public int getDayLineSpacing() {
        return getInt("day.lineSpacing", 15);
    }

    public String getDaySchemeName() {
        return getString("day.schemeName", customSchemeName(true));
    }

    public int getDayTextColor() {
        return getInt("day.textColor", 0xFF333333);
    }

    public int getDayTextSize() {
        // Text size has one unprefixed key, so the day, night, font and text size getters all
        // return the same level, 6 by default.
        return getInt("textSize", 6);
    }

    public String getDayUnderlineSetting() {
        return getString("day.underlineSetting", null);
    }

    public float getDensity() {
        // Density and densityDpi come from the application resources, so they also require
        // appContext to be set.
        return appContext().getResources().getDisplayMetrics().density;
    }

    public int getDensityDpi() {
        return appContext().getResources().getDisplayMetrics().densityDpi;
    }

    public int getEmptyLineProcess() {
        return getInt("blankLineMode", 0);
    }

    public String getFontFamily() {
        // Font family, file and name are unprefixed and shared by both modes.
        return getString("fontFamily", null);
    }

    public String getFontFile() {
        return getString("fontFile", null);
    }

    public String getFontName() {
        return getString("fontName", null);
    }

    public int getFontSize() {
        return getInt("textSize", 6);
    }

    public int getFontSizeLevel() {
        return getInt("textSize", 6);
    }

    public String getFontStyleName() {
        return getString("fontStyleName", null);
    }

    public int getHighlightColor() {
        return getInt("highlightColor", 0x553F7FFF);
    }

    public int getHintColor() {
        return getInt("hintColor", 0xFFAAAAAA);
    }

    public int getIndent() {
        // getIndent, getIndentMode, setIndent and setIndentOffset all use the one indentMode key.
        return getInt("indentMode", 0);
    }

    public int getIndentMode() {
        return getInt("indentMode", 0);
    }

    public int getInfoColor() {
        return getInt("infoColor", 0xFF999999);
    }

    public int getInfoTextColor() {
        return getInt("infoTextColor", 0xFF999999);
    }

    public static synchronized ReadSettings getInstance() {
        // Synchronized so that concurrent first calls can't create two instances. The object holds
        // no setting values of its own, so one shared instance is enough.
        if (instance == null) {
            instance = new ReadSettings();
        }
        return instance;
    }

    public String getItalic() {
        return getString(modeKey("italic"), null);
    }

    public Typeface getItalicFont() {
        // Creates a new italic form of the default typeface whenever any italic value is stored;
        // the stored string itself is not used.
        return getItalic() == null ? null : Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    }

    public String getItalicStyle() {
        return getString(modeKey("italic"), null);
    }

    public Typeface getItalicTypeface() {
        return getItalicFont();
    }

    public int getLeftMargin() {
        return getInt("marginLeft", 16);
    }

    public int getLineColor() {
        return getInt("lineColor", 0x33000000);
    }

    public int getLinePaddingMode() {
        return getInt("linePaddingMode", 0);
    }

    public int getLineSpace() {
        return getInt(modeKey("lineSpacing"), 15);
    }

    public int getLineSpacing() {
        return getInt(modeKey("lineSpacing"), 15);
    }

    public int getMarginBottom() {
        return getInt("marginBottom", 20);
    }

    public int getMarginLeft() {
        return getInt("marginLeft", 16);
    }

    public int getMarginRight() {
        return getInt("marginRight", 16);
    }

    public int getMarginTop() {
        return getInt("marginTop", 20);
    }

    public int getMarkStyle() {
        return getInt("markStyle", 0);
    }

    public String getNightBoldSetting() {
        return getString("night.boldSetting", null);
    }

    public static float[] getNightIndicatorOffsets() {
        return nightIndicatorOffsets;
    }

    public static PointF[] getNightIndicatorPoints() {
        return nightIndicatorPoints;
    }

    public String getNightItalicSetting() {
        return getString("night.italicSetting", null);
    }

    public int getNightLetterSpacing() {
        return getInt("night.charSpacing", 0);
    }

    public int getNightLineSpacing() {
        return getInt("night.lineSpacing", 15);
    }

    public String getNightSchemeName() {
        return getString("night.schemeName", customSchemeName(false));
    }

    public int getNightTextColor() {
        return getInt("night.textColor", 0xFF7A7A7A);
    }

    public int getNightTextSize() {
        return getInt("textSize", 6);
    }

    public String getNightUnderlineSetting() {
        return getString("night.underlineSetting", null);
    }

    public int getNoteType() {
        return getInt("noteType", 0);
    }

    public float[] getOffsets() {
        // Returns the array for the current mode, or null until setIndicatorOffsets has run in
        // that mode.
        return isDayMode() ? dayIndicatorOffsets : nightIndicatorOffsets;
    }

    public int getPaddingBottom() {
        return getInt("marginBottom", 20);
    }

    public int getPaddingLeft() {
        return getInt("marginLeft", 16);
    }

    public int getPaddingRight() {
        return getInt("marginRight", 16);
    }

    public int getPaddingTop() {
        return getInt("marginTop", 20);
    }

    public int getPageInfoMode() {
        return getInt("pageInfoMode", 0);
    }

    /** 0 scrolls up and down (page-turn mode 2, the "ud" tab), 1 turns pages. */
    public int getPageMode() {
        // Example: pageTurnMode 0, 1 or 3 gives 1, and only 2 gives 0.
        return getPageTurnMode() == 2 ? 0 : 1;
    }

    public int getPageTurnIndex() {
        return getInt("pageTurnMode", 0);
    }

    public int getPageTurnMode() {
        return getInt("pageTurnMode", 0);
    }

    public float getParagraphDistance() {
        // Stored as a float with default 8 and shared by both modes; getParagraphGap reads the
        // same value.
        return getFloat("paragraphSpacing", 8f);
    }

    public float getParagraphSpacing() {
        return getFloat("paragraphSpacing", 8f);
    }

    public int getParagraphSpacingType() {
        return getInt("paragraphSpacingType", 0);
    }

    public int getPowerMode() {
        return getInt("powerMode", 0);
    }

    public int getReadAspectRatio() {
        return getInt("readAspectRatio", 0);
    }

    public int getReadMode() {
        return getInt("readMode", 0);
    }

    public int getReadingType() {
        return getInt("readingType", 0);
    }

    /** The eye-rest reminder's level, the eye-strain option SettingAll stores. */
    public int getRemindLevel() {
        return getEyeStrainIndex();
    }

    public Resources getResources() {
        return appContext().getResources();
    }

    public Bitmap getRewardBitmap() {
        return rewardBitmap;
    }

    public int getRightMargin() {
        return getInt("marginRight", 16);
    }

    public int getSaveMode() {
        return getInt("powerMode", 0);
    }

    public int getSavePowerMode() {
        return getInt("powerMode", 0);
    }

    public boolean getSavedDayMode() {
        return isDayMode();
    }

    public String getSchemeName() {
        return getString(modeKey("schemeName"), customSchemeName(isDayMode()));
    }

    public int getSchemeType() {
        return getInt("schemeType", 0);
    }

    public int getScreenOrientation() {
        return getInt("screenOrientation", 0);
    }

    public int getScrollMode() {
        return getInt("scrollMode", 0);
    }

    public int getScrollSpeed() {
        // The key carries the current scroll mode as a suffix, so each mode keeps its own speed:
        // with scrollMode 2 it reads "scrollSpeed2", and gives 5 when unset.
        return getInt("scrollSpeed" + getScrollMode(), 5);
    }

    public float getSelectionSpacing() {
        return getFloat("selectionSpacing", 4f);
    }

    public int getShadowColor() {
        return getInt("shadowColor", 0);
    }

    public PointF[] getShadowOffsets() {
        // Returns the points arrays, the same ones setShadowOffsets stores through
        // setIndicatorPoints.
        return isDayMode() ? dayIndicatorPoints : nightIndicatorPoints;
    }

    public int getShadowSpaceMode() {
        return getInt("shadowSpaceMode", 0);
    }

    public int getSource() {
        return getInt("source", 0);
    }

    public float getSpaceWidth() {
        // Half of (text size level + 12) dp, in pixels: the default level 6 on a density-2 screen
        // gives (6 + 12) × 2 / 2 = 18 px.
        return (getTextSize() + 12) * getDensity() / 2f;
    }

    public int getStateBarMode() {
        return getInt("stateBarMode", 0);
    }

    public int getTargetDensity() {
        return getDensityDpi();
    }

    public int getTextColor() {
        // Stored per mode, with the same defaults that getDayTextColor and getNightTextColor use
        // for their prefixed keys.
        return getInt(modeKey("textColor"), isDayMode() ? 0xFF333333 : 0xFF7A7A7A);
    }

    public int getTextPadding() {
        return getInt("textPadding", 16);
    }

    public int getTextSize() {
        return getInt("textSize", 6);
    }

    public int getTextSizeLevel() {
        return getInt("textSize", 6);
    }

    public int getTextSizeOffset() {
        return getInt("textSizeOffset", 0);
    }

    public float getTextSpacing() {
        return getFloat("textSpacing", 0f);
    }

    public int getThemeMode() {
        return getInt("themeMode", 0);
    }

    public String getThemeName() {
        return getString(modeKey("schemeName"), customSchemeName(isDayMode()));
    }

    public int getThemeState() {
        return getInt("themeState", 0);
    }

    public int getThemeVersion() {
        return getInt("themeVersion", 0);
    }

    public int getTitleColor() {
        return getInt("titleColor", 0xFF222222);
    }

    public int getTitleDisplayMode() {
        return getInt("titleDisplayMode", 0);
    }

    public int getTitleOffset() {
        return getInt("titleOffset", 0);
    }

    public int getTitleSize() {
        return getInt("titleSize", 24);
    }

    public int getTitleSpacing() {
        return getInt("titleSpacing", 20);
    }

    public int getTopMargin() {
        return getInt("marginTop", 20);
    }

    /** 1 turns pages left and right, 0 scrolls up and down: the page mode. */
    public int getTurnMode() {
        return getPageMode();
    }

    public String getTypefaceName() {
        return getString("fontName", null);
    }

    public String getUnderline() {
        return getString(modeKey("underline"), null);
    }

    public String getUnderlineStyle() {
        return getString(modeKey("underline"), null);
    }

    public boolean isAnimationDisabled() {
        // Defaults to false; ReadConfig.isAnimationDisabled reads it through here.
        return getBoolean("animationDisabled", false);
    }

    public boolean isBannerEnabled() {
        return getBoolean("bannerEnabled", false);
    }

    public boolean isBookBoxEnabled() {
        return getBoolean("bookBoxEnabled", false);
    }

    public boolean isBottomSnapEnabled() {
        return getBoolean("bottomSnapEnabled", false);
    }

    public boolean isBoxPaddingEnabled() {
        return getBoolean("boxPaddingEnabled", false);
    }

    public boolean isCommentEnabled() {
        return getBoolean("commentEnabled", true);
    }

    public boolean isDayMode() {
        // Day is the default when nothing is stored. This flag drives modeKey and so every
        // per-mode value.
        return getBoolean("dayMode", true);
    }

    /** Whether the reader's sheets take day styling: the day mode, stored under "dayMode" (nothing writes another key). */
    public boolean isDayNightEnabled() {
        return isDayMode();
    }

    public boolean isDownloadAnimationEnabled() {
        return getBoolean("downloadAnimationEnabled", true);
    }

    public boolean isDownloadSoundEnabled() {
        return getBoolean("downloadSoundEnabled", true);
    }

    public boolean isExpandScrollWidth() {
        return getBoolean("expandScrollWidth", false);
    }

    public boolean isFollowSystemBrightness() {
        // Defaults to true and is shared with isUseSystemBrightness and isSettingButtonChecked.
        return getBoolean("followSystemBrightness", true);
    }

    public boolean isFullScreen() {
        return getBoolean("fullScreen", false);
    }

    public boolean isGestureEnabled() {
        return getBoolean("gestureEnabled", true);
    }

    public boolean isLeftTapNextPage() {
        return getBoolean("leftTapNextPage", false);
    }

    public boolean isNightMode() {
        // Night is only the negation of the stored day flag; no separate night key exists.
        return !isDayMode();
    }

    public boolean isNightTheme() {
        return !isDayMode();
    }

    public boolean isNightThemeEnabled() {
        return !isDayMode();
    }

    public boolean isPageMarginEnabled() {
        return getBoolean("pageMarginEnabled", false);
    }

    public boolean isPageTurnEnabled() {
        return getBoolean("pageTurnEnabled", true);
    }

    public boolean isRightBoxPaddingEnabled() {
        return getBoolean("rightBoxPaddingEnabled", false);
    }

    public boolean isShowChapterName() {
        return getBoolean("showChapterName", true);
    }

    public boolean isShowChapterTitle() {
        return getBoolean("showChapterTitle", true);
    }

    public boolean isShowReadDetail() {
        return getBoolean("showReadDetail", true);
    }

    public boolean isShowReadInfo() {
        return getBoolean("showReadInfo", true);
    }

    public boolean isShowRightSide() {
        return getBoolean("showRightSide", false);
    }

    public boolean isShowScrollHeader() {
        return getBoolean("showScrollHeader", false);
    }

    public boolean isShowScrollTitle() {
        return getBoolean("showScrollTitle", true);
    }

    public boolean isStatePanelEnabled() {
        return getBoolean("statePanelEnabled", true);
    }

    public boolean isTouchChangeBrightness() {
        return getBoolean("touchChangeBrightness", false);
    }

    public boolean isTypesetDirty() {
        return needRefresh;
    }

    public boolean isUseSystemBrightness() {
        return getBoolean("followSystemBrightness", true);
    }

    public void loadDayScheme() {
        // Loading a scheme only flips the stored mode; the per-mode keys then supply that mode's
        // values.
        setDayMode(true);
    }

    public void loadNightScheme() {
        setDayMode(false);
    }

    public void reloadDownloadSettings() {
    }

    public void saveSettings(boolean refresh) {
        // Only records whether a refresh is pending. Each setter has already written its
        // preference, so nothing is saved here.
        needRefresh = refresh;
    }

    public void setBackgroundColor(int value) {
        putInt(modeKey("backgroundColor"), value);
    }

    public void setBackgroundImage(String value) {
        putString(modeKey("backgroundImage"), value);
    }

    public void setBackgroundImagePath(String value) {
        putString(modeKey("backgroundImage"), value);
    }

    public void setBackgroundType(int value) {
        putInt(modeKey("backgroundType"), value);
    }

    public void setBoldStyle(String value) {
        putString(modeKey("bold"), value);
    }

    public void setBorderMatching(boolean value) {
        putBoolean("borderMatching", value);
    }

    public void setBrightness(int value) {
        putInt("brightness", value);
    }

    public void setChangeType(int value) {
        putInt("changeType", value);
    }

    public void setCharSpacing(int value) {
        putInt(modeKey("charSpacing"), value);
    }

    public void setColor(int textColor, int backgroundColor) {
        setTextColor(textColor);
        // -1 leaves the background unchanged; since -1 is the int 0xFFFFFFFF, opaque white can
        // only be set through setBackgroundColor.
        if (backgroundColor != -1) {
            setBackgroundColor(backgroundColor);
        }
    }

    public void setColorCustomized(boolean value) {
        putBoolean("colorCustomized", value);
    }

    public void setCustomColorUsed(boolean value) {
        putBoolean("customColorUsed", value);
    }

    public void setDayMode(boolean dayMode) {
        putBoolean("dayMode", dayMode);
    }

    public void setDefaultStyle(boolean bold) {
        // Putting null removes the current mode's bold or italic key, which makes getBoldFont or
        // getItalicFont return null again.
        putString(modeKey(bold ? "bold" : "italic"), null);
    }

    public void setDownloadAnimationEnabled(boolean value) {
        putBoolean("downloadAnimationEnabled", value);
    }

    public void setDownloadSoundEnabled(boolean value) {
        putBoolean("downloadSoundEnabled", value);
    }

    public void setEmptyLineProcess(int value) {
        putInt("blankLineMode", value);
    }

    public void setEyeStrainIndex(int value) {
        putInt("eyeStrainIndex", value);
    }

    public void setFollowSystemBrightness(boolean value) {
        putBoolean("followSystemBrightness", value);
    }

    public void setFont(String fontName, int type) {
        // The name and the int type are stored together. setFontStyleName shares the fontType key,
        // and getFontStyle reads it back.
        putString("fontName", fontName);
        putInt("fontType", type);
    }

    public void setFontName(String value) {
        putString("fontName", value);
        // Unlike setFont, this also marks a refresh as needed.
        needRefresh = true;
    }

    public void setFontStyleName(String fontStyleName, int type) {
        putString("fontStyleName", fontStyleName);
        putInt("fontType", type);
    }

    public void setFullScreen(boolean value) {
        putBoolean("fullScreen", value);
    }

    public void setGestureEnabled(boolean value) {
        putBoolean("gestureEnabled", value);
    }

    public void setHorizontalMargin(int value) {
        putInt("horizontalMargin", value);
    }

    public void setIndent(int value) {
        putInt("indentMode", value);
    }

    public void setIndentOffset(int value) {
        putInt("indentMode", value);
    }

    public void setIndicatorOffsets(float[] offsets) {
        // The array goes into the slot of the mode current at the call; switching the mode later
        // does not move it.
        if (isDayMode()) {
            dayIndicatorOffsets = offsets;
        } else {
            nightIndicatorOffsets = offsets;
        }
    }

    public void setIndicatorPoints(PointF[] points) {
        if (isDayMode()) {
            dayIndicatorPoints = points;
        } else {
            nightIndicatorPoints = points;
        }
    }

    public void setItalicStyle(String value) {
        putString(modeKey("italic"), value);
    }

    public void setLineSpacing(int value) {
        putInt(modeKey("lineSpacing"), value);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setOffsets(float[] offsets) {
        setIndicatorOffsets(offsets);
    }

    public void setPaddingBottom(int value) {
        putInt("marginBottom", value);
    }

    public void setPaddingLeft(int value) {
        putInt("marginLeft", value);
    }

    public void setPaddingRight(int value) {
        putInt("marginRight", value);
    }

    public void setPaddingTop(int value) {
        putInt("marginTop", value);
    }

    public void setPageBackColor(int value) {
        putInt(modeKey("backgroundColor"), value);
    }

    public void setPageFontColor(int value) {
        putInt(modeKey("textColor"), value);
    }

    public void setPageTurnAnimation(boolean value) {
        putBoolean("pageTurnAnimation", value);
    }

    public void setPageTurnIndex(int value) {
        putInt("pageTurnMode", value);
    }

    public void setParagraphDistance(float value) {
        putFloat("paragraphSpacing", value);
    }

    public void setParagraphSpacing(int value) {
        // The int is widened to a float so that it shares the key setParagraphDistance writes.
        putFloat("paragraphSpacing", value);
    }

    public void setPunctuationSqueeze(int value) {
        putInt("punctuationSqueeze", value);
    }

    public void setReadTheme(int value) {
        // Sets the current mode's background type and marks a refresh; a value of 1 makes
        // getBackgroundDrawable try the stored image.
        setBackgroundType(value);
        needRefresh = true;
    }

    public void setSchemeMode(int value) {
        putInt("schemeMode", value);
    }

    public void setSchemeName(String value) {
        putString(modeKey("schemeName"), value);
    }

    public void setSchemeType(int value) {
        putInt("schemeType", value);
    }

    public void setScreenOrientation(int value) {
        putInt("screenOrientation", value);
    }

    public void setScrollSpeed(int mode, int speed, boolean save) {
        // Stores mode as the current scroll mode and speed under that mode's own key, so
        // getScrollSpeed returns speed right away.
        putInt("scrollMode", mode);
        putInt("scrollSpeed" + mode, speed);
    }

    public void setSettingsChanged(boolean changed) {
        this.needRefresh = changed;
    }

    public void setShadowColor(int value) {
        putInt("shadowColor", value);
    }

    public void setShadowOffsets(PointF[] points) {
        setIndicatorPoints(points);
    }

    public void setShowChapterName(boolean value) {
        putBoolean("showChapterName", value);
    }

    public void setShowReadDetail(boolean value) {
        putBoolean("showReadDetail", value);
    }

    public void setShowRightSide(boolean value) {
        putBoolean("showRightSide", value);
    }

    public void setSource(int value) {
        putInt("source", value);
    }

    public void setTextColor(int color) {
        putInt(modeKey("textColor"), color);
    }

    public void setTextColor(int color, int index) {
        setTextColor(color);
        // Also stores the index under the unprefixed key that getColorSchemeIndex reads.
        putInt("schemeIndex", index);
    }

    public void setTextSize(int size, boolean save) {
        // setFlag and setTextSizeLevel both forward here.
        putInt("textSize", size);
    }

    public void setTitleOffset(int value) {
        putInt("titleOffset", value);
    }

    public void setTitleSize(int value) {
        putInt("titleSize", value);
    }

    public void setTitleSizeOffset(int value) {
        putInt("titleSizeOffset", value);
    }

    public void setTitleSpacingOffset(int value) {
        putInt("titleSpacingOffset", value);
    }

    public void setTouchChangeBrightness(boolean value) {
        putBoolean("touchChangeBrightness", value);
    }

    public void setTurnDirection(int value) {
        putInt("turnDirection", value);
    }

    public void setTurnMode(int value) {
        // setTurnMode, setPageTurnIndex and setPageMode all write pageTurnMode, from which
        // getPageMode derives its 0 or 1.
        putInt("pageTurnMode", value);
    }

    public void setUnderlineStyle(String value) {
        putString(modeKey("underline"), value);
    }

    public void setVerticalMargin(int value) {
        putInt("verticalMargin", value);
    }

    public int getAuthorColor() {
        return getInfoTextColor();
    }

    public int getCopyrightColor() {
        return getInfoTextColor();
    }

    public int getChapterInfoColor() {
        return getInfoTextColor();
    }

    public int getSubTitleColor() {
        return getInfoTextColor();
    }

    public int getStatusColor() {
        return getInfoTextColor();
    }

    public int getChapterTitleColor() {
        // The chapter title follows the current mode's text colour.
        return getTextColor();
    }

    public int getAutoPageSpeed() {
        // The automatic page speed is the stored speed of the current scroll mode.
        return getScrollSpeed();
    }

    public int getCleanupMode() {
        return getInt("cleanupMode", 0);
    }

    public int getDisplayMode() {
        return getPageMode();
    }

    public int getFlipType() {
        // These turn aliases return the raw pageTurnMode (0 to 3), whereas getDisplayMode and
        // getTurnPageType give the derived page mode, 0 or 1.
        return getPageTurnMode();
    }

    public int getTapTurnMode() {
        return getPageTurnMode();
    }

    public int getTurnEffect() {
        return getPageTurnMode();
    }

    public int getTurnAnimationType() {
        return getPageTurnMode();
    }

    public int getPageAnimationType() {
        return getPageTurnMode();
    }

    public int getPageTurnStyle() {
        return getPageTurnMode();
    }

    public int getTurnPageMode() {
        return getPageTurnMode();
    }

    public int getTurnPageType() {
        return getPageMode();
    }

    public void setPageMode(int pageTurnMode) {
        // Takes the raw page-turn mode, not the 0 or 1 that getPageMode returns: passing 2 makes
        // getPageMode report 0.
        putInt("pageTurnMode", pageTurnMode);
    }

    public int getScrollStyle() {
        return getScrollMode();
    }

    public void setScrollStyle(int scrollStyle) {
        // The scroll style and the scroll mode are one stored value.
        setScrollMode(scrollStyle);
    }

    public void setScrollMode(int scrollMode) {
        putInt("scrollMode", scrollMode);
    }

    public int getFontStyle() {
        return getInt("fontType", 0);
    }

    public int getLayoutStyle() {
        return getInt("layoutStyle", 0);
    }

    /** The listen panel's theme: true for night. */
    public boolean getListenTheme() {
        return !isDayMode();
    }

    public int getOrientation() {
        return getScreenOrientation();
    }

    public void setOrientation(int orientation) {
        putInt("screenOrientation", orientation);
    }

    public int getOrientationMode() {
        return getScreenOrientation();
    }

    public void setOrientationMode(int orientation) {
        setOrientation(orientation);
    }

    public int getPageWidth() {
        // The full display width in pixels from the application resources, not a view's width; no
        // margins are subtracted.
        return appContext().getResources().getDisplayMetrics().widthPixels;
    }

    public float getParagraphGap() {
        return getParagraphSpacing();
    }

    public int getTipMode() {
        return getInt("tipMode", 0);
    }

    public boolean isAlwaysTurnNext() {
        return getBoolean("alwaysTurnNext", false);
    }

    public boolean isBackgroundChanged() {
        // Background, settings, theme and layout dirtiness are all the one refresh flag, so
        // clearing any of them clears all.
        return needRefresh;
    }

    public boolean isBrightnessSlideEnabled() {
        return isTouchChangeBrightness();
    }

    public boolean isFirstLineIndent() {
        return getBoolean("firstLineIndent", false);
    }

    /** Pages turn with an animation (curl 0, slide 1) unless turned up and down (2) or without one (3). */
    private boolean isTurnAnimated() {
        // Examples: pageTurnMode 0 or 1 gives true; 2 gives page mode 0 and so false; 3 gives
        // false.
        return getPageMode() == 1 && getPageTurnMode() != 3;
    }

    public boolean isFlipEnabled() {
        return isTurnAnimated();
    }

    public boolean isHardwareAccelerationEnabled() {
        return getBoolean("hardwareAcceleration", true);
    }

    public boolean isLightTheme() {
        return isDayMode();
    }

    public boolean isListening() {
        // Memory-only, so it is false again in a new process.
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public boolean isPageAnimationEnabled() {
        return isTurnAnimated();
    }

    public boolean isPageAnimationOn() {
        return isTurnAnimated();
    }

    public boolean isPageTurnAnimated() {
        return isTurnAnimated();
    }

    public boolean isTurnAnimationEnabled() {
        return isTurnAnimated();
    }

    public boolean isTurnEffectOn() {
        return isTurnAnimated();
    }

    /** The lighting button's state: following the system's brightness. */
    public boolean isSettingButtonChecked() {
        return isFollowSystemBrightness();
    }

    public boolean isSettingChanged() {
        return needRefresh;
    }

    public void setSettingChanged(boolean changed) {
        needRefresh = changed;
    }

    public boolean isShowHrBar() {
        return getBoolean("showHrBar", false);
    }

    public boolean isShowStateBar() {
        return getBoolean("showStateBar", true);
    }

    public boolean isShowStatusBar() {
        // The status bar shows exactly when full screen is off; full screen defaults to false, so
        // the bar shows by default.
        return !isFullScreen();
    }

    public boolean isSmartSplitEnabled() {
        return getBoolean("smartSplit", false);
    }

    public boolean isTapZoneLimited() {
        return getBoolean("tapZoneLimited", false);
    }

    public boolean isThemeDirty() {
        return needRefresh;
    }

    public void setDirty(boolean dirty) {
        needRefresh = dirty;
    }

    public boolean isTrimLeadingSpace() {
        return getBoolean("trimLeadingSpace", false);
    }

    public boolean isVolumeKeyPageTurn() {
        return getBoolean("volumeKeyPageTurn", true);
    }

    public boolean needsLayoutRefresh() {
        return needRefresh;
    }

    public void setBackgroundMode(int mode) {
        setBackgroundType(mode);
    }

    public void setFlag(int textSize, boolean save) {
        // setFlag and setValue forward to text size and line spacing; setValue writes the current
        // mode's line spacing.
        setTextSize(textSize, save);
    }

    public void setValue(int lineSpacing) {
        setLineSpacing(lineSpacing);
    }

    public void setKeepPosition(boolean keep) {
        keepPosition = keep;
    }

    public void setNeedSave(boolean needSave) {
        needRefresh = needSave;
    }

    public void setReadMode(int readMode) {
        putInt("readMode", readMode);
    }

    public void setSchemeInitialized(boolean initialized) {
        putBoolean("schemeInitialized", initialized);
    }

    public void setTextSizeLevel(int level, boolean save) {
        setTextSize(level, save);
    }

    public void setTopWizardShown(boolean shown) {
        putBoolean("topWizardShown", shown);
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public void switchTextOption() {
        // Flips the stored follow-system-brightness flag; starting from the default true, the
        // first call sets it to false.
        setFollowSystemBrightness(!isSettingButtonChecked());
    }

    public boolean useRightPadding() {
        return isRightBoxPaddingEnabled();
    }

    public static int[] getDayColors() {
        // Builds a new array on every call, text colour first and background second, matching the
        // day defaults of getTextColor and getBackgroundColor.
        return new int[]{0xFF333333, 0xFFF3EEE3};
    }

    public static int[] getNightColors() {
        return new int[]{0xFF7A7A7A, 0xFF1C1C1E};
    }

    public static int[] getDayCustomColors() {
        // The custom colour lists are the same fixed defaults, not values read from preferences.
        return getDayColors();
    }

    public static int[] getNightCustomColors() {
        return getNightColors();
    }

    public static PointF[] getDayShadows() {
        // These return the static arrays themselves, null until set in that mode.
        return dayIndicatorPoints;
    }

    public static PointF[] getNightShadows() {
        return nightIndicatorPoints;
    }

    public static float[] getDayTextSizes() {
        // These return the indicator offsets arrays, the same ones getOffsets hands out for the
        // current mode.
        return dayIndicatorOffsets;
    }

    public static float[] getNightTextSizes() {
        return nightIndicatorOffsets;
    }

    public int getEyeStrainIndex() {
        // Written by setEyeStrainIndex and also read through getRemindLevel; 0 when unset.
        return getInt("eyeStrainIndex", 0);
    }

    public int getListSortIndex() {
        return getInt("listSortIndex", 0);
    }

    public int getSpaceSettingIndex() {
        return getInt("spaceSettingIndex", 0);
    }
}
