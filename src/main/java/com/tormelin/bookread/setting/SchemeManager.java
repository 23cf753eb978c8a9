/*
 * Builds ReadingScheme objects from two line-based text formats and keeps a page back colour for
 * each scheme in the SharedPreferences file back_page_color. Bundled schemes come from the asset
 * folders TextBackImage/1 and TextBackImage/2, each holding cfg.ini and image.jpg. User schemes
 * come from a folder under SettingScheme that holds scheme.ini. Both parsers read lines in a fixed
 * order and cut keys off by fixed prefix lengths or at the first "=", so line order is part of
 * each format. Loading an asset scheme also stores its back colour, and loadAllSchemes and
 * initDefaultSchemes both set an init flag; initDefaultSchemes does its work only while that flag
 * is unset. getCurrentBackColor later reads those stored colours.
 */
package com.tormelin.bookread.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tormelin.bookread.ColorPickerView;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class SchemeManager {

    public static final int TYPE_UNSET = 0;
    public static final int TYPE_SCHEME = TYPE_UNSET + 1;
    public static final String PREF_BACK_PAGE_COLOR = "back_page_color";
    public static final String PREF_COLOR_INIT_FLAG = "back_page_color_init";
    /**
     * Its alpha byte 0xa0 is the same alpha that getCurrentBackColor forces onto custom background
     * colours.
     */
    public static final int DEFAULT_COLOR_LIGHT = 0xa0fbfbe3;
    public static final int DEFAULT_COLOR_DARK = 0xb5222222;
    private static final String IMAGE_DIR_PREFIX = "TextBackImage/";
    /**
     * Number of bundled asset schemes; their folders are numbered 1 to SCHEME_COUNT.
     */
    private static final int SCHEME_COUNT = 2;

    private SchemeManager() {
    }

    /**
     * The index is the 1-based asset folder number. A parse failure still returns a partly filled
     * scheme, never null.
     */
    public static ReadingScheme createSchemeAt(int index) {
        ReadingScheme scheme = new ReadingScheme();
        loadAssetScheme(scheme, index);
        return scheme;
    }

    public static ReadingScheme[] loadAllSchemes() {
        ReadingScheme[] results = new ReadingScheme[SCHEME_COUNT];
        for (int index = 0; index < results.length; index++) {
            // Array slot 0 holds folder 1 and slot 1 holds folder 2.
            results[index] = createSchemeAt(index + 1);
        }
        // Set after the loop whatever the outcome, so initDefaultSchemes will skip its seeding
        // even if a scheme failed to load.
        markInitialized();
        return results;
    }

    public static ReadingScheme loadSchemeByName(String name) {
        // Resolves "/SettingScheme/<name>" through StoragePaths. The result is null when that
        // folder does not exist.
        return readSchemeFile(new File(StoragePaths.resolvePath(File.separator + "SettingScheme" + File.separator + name)));
    }

    public int getSchemeCount() {
        return SCHEME_COUNT;
    }

    /**
     * Returns null only for a null or missing folder. Otherwise it returns an instance with the
     * path set, even if parsing fails. Every exception is swallowed without logging. Fields read
     * before the failure keep their values and later fields keep their defaults; for example, an
     * unreadable type line leaves the type at TYPE_DEFAULT. Opening with mode "rw" creates an
     * empty scheme.ini if none exists.
     */
    public static ReadingScheme readSchemeFile(File schemeDir) {
        ReadingScheme result = null;
        RandomAccessFile raf = null;
        if (schemeDir != null && schemeDir.exists()) {
            result = new ReadingScheme();
            String absolutePath = schemeDir.getAbsolutePath();
            result.setSchemePath(absolutePath);
            String fontFilePath = absolutePath + "/scheme.ini";
            try {
                raf = new RandomAccessFile(new File(fontFilePath), "rw");
                // Each substring drops a fixed-length key prefix, so a key of a different length
                // would shift the value and usually make parseInt throw.
                result.setType(Integer.parseInt(raf.readLine().substring(15)));//type scheme and color
                if (result.getType() == ReadingScheme.TYPE_DEFAULT) {
                    result.setBackgroundImage(raf.readLine().substring(20));
                } else {
                    result.setBackgroundColor(Integer.parseInt(raf.readLine().substring(16)));
                }
                // The scheme name comes from the folder name, not from the file.
                result.setSchemeName(schemeDir.getName());
                result.setTextColor(Integer.parseInt(raf.readLine().substring(10)));
                result.setFontSize(Integer.parseInt(raf.readLine().substring(9)));
                result.setLineSpacing(Integer.parseInt(raf.readLine().substring(11)));
                result.setMarginTop(Integer.parseInt(raf.readLine().substring(9)));
                result.setMarginBottom(Integer.parseInt(raf.readLine().substring(9)));

                // RandomAccessFile.readLine widens each byte to one char. Encoding back to
                // ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8. The literal
                // text "null" means the value is unset.
                String name = new String(raf.readLine().substring(9).getBytes("ISO-8859-1"), "UTF-8");
                if (!name.equals("null")) {
                    result.setFontName(name);
                } else {
                    result.setFontName(null);
                }
                name = new String(raf.readLine().substring(14).getBytes("ISO-8859-1"), "UTF-8");
                if (!name.equals("null")) {
                    result.setFontFile(name);
                } else {
                    result.setFontFile(null);
                }
                name = new String(raf.readLine().substring(11).getBytes("ISO-8859-1"), "UTF-8");
                if (!name.equals("null")) {
                    result.setFontFamily(name);
                } else {
                    result.setFontFamily(null);
                }
                result.setLastModified(Long.parseLong(raf.readLine().substring(11)));

                // The font style line is optional. When it is missing, this line is taken as the
                // first shadow line.
                String checkout_fontStyleName_str = raf.readLine();
                if (!TextUtils.isEmpty(checkout_fontStyleName_str)) {

                    // When the line is present it is consumed and the next line is read for the
                    // shadow parsing. If decoding fails, the inner catch keeps the default style
                    // name.
                    if (checkout_fontStyleName_str.contains("fontStyleName=")) {
                        try {
                            result.setFontStyleName(new String(checkout_fontStyleName_str.substring("fontStyleName=".length()).getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (Exception e) {
                        }
                        checkout_fontStyleName_str = raf.readLine();
                    }
                }

                String sxStr = null;
                String syStr = null;
                String isxStr = null;
                String isyStr = null;

                // An empty line or "null" in any letter case becomes ColorPickerView.UNSET_STRING.
                // That value then goes through Float.parseFloat just like a value read from the
                // file.
                if (!TextUtils.isEmpty(checkout_fontStyleName_str) && !"null".equalsIgnoreCase(checkout_fontStyleName_str)) {//书籍阴影设置
                    sxStr = checkout_fontStyleName_str.substring(7);
                } else {
                    sxStr = ColorPickerView.UNSET_STRING;
                }
                checkout_fontStyleName_str = raf.readLine();
                if (!TextUtils.isEmpty(checkout_fontStyleName_str) && !"null".equalsIgnoreCase(checkout_fontStyleName_str)) {//书籍阴影设置
                    syStr = checkout_fontStyleName_str.substring(7);
                } else {
                    syStr = ColorPickerView.UNSET_STRING;
                }
                checkout_fontStyleName_str = raf.readLine();
                if (!TextUtils.isEmpty(checkout_fontStyleName_str) && !"null".equalsIgnoreCase(checkout_fontStyleName_str)) {//书籍阴影设置
                    isxStr = checkout_fontStyleName_str.substring(13);
                } else {
                    isxStr = ColorPickerView.UNSET_STRING;
                }
                checkout_fontStyleName_str = raf.readLine();
                if (!TextUtils.isEmpty(checkout_fontStyleName_str) && !"null".equalsIgnoreCase(checkout_fontStyleName_str)) {//书籍阴影设置
                    isyStr = checkout_fontStyleName_str.substring(13);
                } else {
                    isyStr = ColorPickerView.UNSET_STRING;
                }
                // The first point is built from the first two shadow lines and the second point
                // from the next two.
                result.setShadowOffsets(new PointF[]{new PointF(Float.parseFloat(sxStr), Float.parseFloat(syStr)),
                        new PointF(Float.parseFloat(isxStr), Float.parseFloat(isyStr))});//书籍阴影设置
                // The two page offset lines use prefixes of different lengths: 12 for the first
                // and 18 for the second.
                checkout_fontStyleName_str = raf.readLine();
                if (!TextUtils.isEmpty(checkout_fontStyleName_str) && !"null".equalsIgnoreCase(checkout_fontStyleName_str)) {//电子书页面偏移
                    sxStr = checkout_fontStyleName_str.substring(12);
                } else {
                    sxStr = ColorPickerView.UNSET_STRING;
                }
                checkout_fontStyleName_str = raf.readLine();
                if (!TextUtils.isEmpty(checkout_fontStyleName_str) && !"null".equalsIgnoreCase(checkout_fontStyleName_str)) {//电子书页面偏移
                    syStr = checkout_fontStyleName_str.substring(18);
                } else {
                    syStr = ColorPickerView.UNSET_STRING;
                }
                result.setOffsets(new float[]{Float.parseFloat(sxStr), Float.parseFloat(syStr)});//电子书页面偏移

                checkout_fontStyleName_str = raf.readLine();
                // These last four lines are split at the first "=". A line with no "=" gives an
                // index of -1 + 1 = 0, so the whole line is parsed. A missing line throws, and the
                // exception ends parsing with the remaining fields left at their defaults.
                result.setShadowColor(Integer.parseInt(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1)));

                checkout_fontStyleName_str = raf.readLine();
                result.setSource(Integer.parseInt(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1)));
                checkout_fontStyleName_str = raf.readLine();
                result.setTitleSize(Integer.parseInt(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1)));
                checkout_fontStyleName_str = raf.readLine();
                result.setTitleOffset(Integer.parseInt(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1)));
            } catch (Exception ex) {
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        Logger.debug(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Channels are fractions scaled by 256 and capped at 255, e.g. "0.5,0.25,1" gives 128, 64, 255. Fewer than three
     * parts throws and aborts the caller's parse.
     */
    private static int parseRgbArray(String[] rgbs) {
        String red = rgbs[0];
        String green = rgbs[1];
        String blue = rgbs[2];
        // The cast truncates before the cap, e.g. 0.999 * 256 = 255.74 becomes 255.
        return Color.rgb(Math.min(255, (int) (Float.parseFloat(red) * 256)), Math.min(255, (int) (Float.parseFloat(green) * 256)), Math.min(255, (int) (Float.parseFloat(blue) * 256)));
    }

    /**
     * Delegates to UiUtils.parseIntWithDefault, with DEFAULT_COLOR_LIGHT as the fallback argument.
     */
    public static int parseColor(String color) {
        return UiUtils.parseIntWithDefault(color, DEFAULT_COLOR_LIGHT);
    }

    /**
     * Fills targetScheme from the asset cfg.ini in folder index. As a side effect it stores the
     * scheme's back colour in preferences. A null target returns before any asset is opened.
     */
    private static void loadAssetScheme(ReadingScheme targetScheme, int index) {
        BufferedReader reader = null;
        if (targetScheme == null) {
            return;
        }
        try {

            String cfgPath = IMAGE_DIR_PREFIX + index + "/cfg.ini";
            // The image path is fixed per folder; the cfg.ini background line is only checked for
            // "null".
            String imagePath = IMAGE_DIR_PREFIX + index + "/image.jpg";
            reader = new BufferedReader(
                    new InputStreamReader(LocalViewCacheManager.getContext().getAssets().open(cfgPath)));
            // The first line of cfg.ini is not used.
            reader.readLine();
            String schemeName = reader.readLine();


            schemeName = schemeName.substring(schemeName.indexOf("=") + 1);
            targetScheme.setSchemeName(schemeName);

            // A value of exactly "null" makes the scheme custom with no image. Any other value
            // makes it type 1 with image.jpg from the same folder.
            String path = reader.readLine().substring(6);
            if ("null".equals(path)) {
                targetScheme.setType(ReadingScheme.TYPE_CUSTOM);
            } else {
                targetScheme.setType(ReadingScheme.TYPE_DEFAULT);
                targetScheme.setBackgroundImage(imagePath);
            }
            String backColorStr = reader.readLine();
            backColorStr = backColorStr.substring(backColorStr.indexOf("=") + 1);
            // The colour is saved under the raw scheme name. initDefaultSchemes saves under the
            // name after TextReplacer.replaceForward, so the two paths can store different keys
            // for the same asset.
            int pageColor = "null".equals(backColorStr) ? DEFAULT_COLOR_LIGHT : parseColor(backColorStr);
            saveBackColor(schemeName, pageColor);

            String textColorStr = reader.readLine();
            textColorStr = textColorStr.substring(textColorStr.indexOf("=") + 1);
            // The text colour and background colour lines each need three comma-separated
            // fractions. These are converted by parseRgbArray, e.g. "0.5,0.25,1".
            int rgbs = parseRgbArray(textColorStr.split(","));
            targetScheme.setTextColor(rgbs);
            String backgroundColorStr = reader.readLine();
            backgroundColorStr = backgroundColorStr.substring(backgroundColorStr.indexOf("=") + 1);
            rgbs = parseRgbArray(backgroundColorStr.split(","));
            targetScheme.setBackgroundColor(rgbs);
            String fontSize = reader.readLine();
            fontSize = fontSize.substring(fontSize.indexOf("=") + 1);
            targetScheme.setFontSize(Integer.parseInt(fontSize));
            String lineSpacing = reader.readLine();
            lineSpacing = lineSpacing.substring(lineSpacing.indexOf("=") + 1);
            targetScheme.setLineSpacing(Integer.parseInt(lineSpacing));
            String marginTop = reader.readLine();
            marginTop = marginTop.substring(marginTop.indexOf("=") + 1);
            targetScheme.setMarginTop(Integer.parseInt(marginTop));
            String marginBottom = reader.readLine();
            marginBottom = marginBottom.substring(marginBottom.indexOf("=") + 1);
            targetScheme.setMarginBottom(Integer.parseInt(marginBottom));
            // No ISO-8859-1 round trip is needed here because InputStreamReader decodes with the
            // platform default charset, which is UTF-8 on Android.
            String name = reader.readLine().substring(9);
            if (!name.equals("null")) {
                targetScheme.setFontName(name);
            } else {
                targetScheme.setFontName(null);
            }
            name = reader.readLine().substring(14);
            if (!name.equals("null")) {
                targetScheme.setFontFile(name);
            } else {
                targetScheme.setFontFile(null);
            }
            name = reader.readLine().substring(11);
            if (!name.equals("null")) {
                targetScheme.setFontFamily(name);
            } else {
                targetScheme.setFontFamily(null);
            }
            targetScheme.setLastModified(Long.parseLong(reader.readLine().substring(11)));

            // All four of these lines go through parseRgbArray. Each therefore needs three
            // comma-separated numbers, and each stored int is the packed colour that parseRgbArray
            // returns.
            String checkout_fontStyleName_str = reader.readLine();
            int rgbss = parseRgbArray(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1).split(","));
            targetScheme.setShadowColor(rgbss);
            checkout_fontStyleName_str = reader.readLine();
            int rgbsss = parseRgbArray(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1).split(","));
            targetScheme.setSource(rgbsss);
            checkout_fontStyleName_str = reader.readLine();
            int rgbssss = parseRgbArray(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1).split(","));
            targetScheme.setTitleSize(rgbssss);
            checkout_fontStyleName_str = reader.readLine();
            int titleOffset = parseRgbArray(checkout_fontStyleName_str.substring(checkout_fontStyleName_str.indexOf("=") + 1).split(","));
            targetScheme.setTitleOffset(titleOffset);

            checkout_fontStyleName_str = reader.readLine();
            // The font style line is optional. When present, its first 14 characters are dropped
            // without checking that they match "fontStyleName=".
            if(checkout_fontStyleName_str != null){
                targetScheme.setFontStyleName(checkout_fontStyleName_str.substring("fontStyleName=".length()));
            }
        } catch (Exception ex) {
            // A failure is logged, and fields set before it stay on the scheme.
            Logger.error(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.verbose(e);
                }
            }
        }
    }

    public static void saveBackColor(String schemeName, int pageColor) {
        Logger.debug("%%  >>> schemeName: " + schemeName + ", color: " + pageColor);
        // commit writes synchronously, so the colour is stored when this returns.
        LocalViewCacheManager.getContext().getSharedPreferences(PREF_BACK_PAGE_COLOR, Context.MODE_PRIVATE).edit().putInt(schemeName, pageColor).commit();
    }

    public static void markInitialized() {
        LocalViewCacheManager.getContext().getSharedPreferences(PREF_BACK_PAGE_COLOR, Context.MODE_PRIVATE).edit().putInt(PREF_COLOR_INIT_FLAG, 1).commit();
    }

    /**
     * Seeds the back colour of each bundled scheme once, without building ReadingScheme objects.
     * It reads only the first four lines of each cfg.ini.
     */
    public static void initDefaultSchemes() {
        SharedPreferences pre = LocalViewCacheManager.getContext().getSharedPreferences(PREF_BACK_PAGE_COLOR, Context.MODE_PRIVATE);
        // The lookup default is not 1, so a missing flag counts as not yet initialised.
        if (pre.getInt(PREF_COLOR_INIT_FLAG, DEFAULT_COLOR_LIGHT) != 1) {
            BufferedReader reader = null;
            SharedPreferences.Editor editor = pre.edit();
            for (int i = 1; i <= SCHEME_COUNT; i++) {
                // Each folder has its own try block, so one unreadable cfg.ini is logged and the
                // loop moves on to the next folder.
                try {
                    String cfgPath = IMAGE_DIR_PREFIX + i + "/cfg.ini";
                    reader = new BufferedReader(
                            new InputStreamReader(LocalViewCacheManager.getContext().getAssets().open(cfgPath)));
                    reader.readLine();
                    String schemeName = reader.readLine();
                    schemeName = schemeName.substring(schemeName.indexOf("=") + 1);
                    // The key is the name after TextReplacer.replaceForward, not the raw text from
                    // the file.
                    schemeName = TextReplacer.getInstance().replaceForward(schemeName);
                    // skip the background image line
                    reader.readLine();
                    String backColorStr = reader.readLine();
                    backColorStr = backColorStr.substring(backColorStr.indexOf("=") + 1);
                    int pageColor = "null".equals(backColorStr) ? DEFAULT_COLOR_LIGHT : parseColor(backColorStr);
                    editor.putInt(schemeName, pageColor);
                } catch (Exception ex) {
                    Logger.error(ex);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            Logger.verbose(e);
                        }
                    }
                }
            }
            // The flag is set even if some folders failed, and all the colours plus the flag are
            // saved in one commit.
            editor.putInt(PREF_COLOR_INIT_FLAG, 1);
            editor.commit();
        }
    }

    /**
     * Returns the page back colour for the current scheme. A type-1 scheme takes its colour from
     * preferences. A missing or custom scheme takes the ReadSettings colour with its alpha forced
     * to 0xa0.
     */
    public static int getCurrentBackColor() {
        int pageColor = ReadSettings.getInstance().getBackgroundColor();
        String schemeName = ReadSettings.getInstance().getSchemeName();
        // A name that UiUtils marks as a custom colour label is looked up under the current theme
        // label instead. The preference read below still uses the original name.
        ReadingScheme sch = loadSchemeByName(UiUtils.isCustomColorLabel(schemeName) ? UiUtils.currentThemeLabel() : schemeName);
        // loadSchemeByName returns null when no folder exists, and that leads to the alpha branch.
        // A folder whose scheme.ini cannot be read still reports type 1.
        if (sch != null && sch.getType() == ReadingScheme.TYPE_DEFAULT) {
            // A missing key falls back to the light or the dark default, chosen by the day mode
            // setting. Getting either default is logged as an error.
            pageColor = LocalViewCacheManager.getContext().getSharedPreferences(SchemeManager.PREF_BACK_PAGE_COLOR, Context.MODE_PRIVATE).getInt(schemeName, ReadSettings.getInstance().isDayMode() ? SchemeManager.DEFAULT_COLOR_LIGHT
                    : SchemeManager.DEFAULT_COLOR_DARK);
            if (pageColor == SchemeManager.DEFAULT_COLOR_LIGHT || pageColor == SchemeManager.DEFAULT_COLOR_DARK) {
                Logger.error("%%  *** topic: default back page color by '" + schemeName + "'!!! ***");
            }
        } else {
            // Keeps the RGB bits and replaces the alpha, e.g. 0xff336699 becomes 0xa0336699.
            pageColor = ((pageColor & 0x00ffFfFf) | 0xa0000000);
        }
        Logger.error("%%  *** schemeName: " + pageColor);
        return pageColor;
    }

    /**
     * Same result as readSchemeFile, including null for a missing folder.
     */
    public static ReadingScheme loadSchemeFromFile(File schemeDir) {
        return readSchemeFile(schemeDir);
    }
}
