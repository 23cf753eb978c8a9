/*
 * Static helpers that the reader's UI code calls directly: unit conversion, number parsing,
 * keyboard and view-layer control through reflection, bitmap scaling with rounded corners, MD5
 * hashing, small SharedPreferences accessors, and string and time formatting. Most helpers take
 * their Context from LocalViewCacheManager.getContext() rather than from a parameter, so they work
 * only once that context is set. dipToPx and spToPxOrDefault instead return their input unchanged
 * when it is null. The public scrollModel field is the only state, and none of these methods reads
 * or writes it.
 */
package com.tormelin.bookread.util;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.utils.AppMetaUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UiUtils {
    public static int scrollModel;

    /**
     * Adding 0.5 before truncation rounds positive values half up. For example, 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5. Without a context, dipToPx returns the dp value
     * itself, so the result is just the rounded input.
     */
    public static int roundDipToPx(float dip) {
        return (int) (dipToPx(dip) + 0.5f);
    }

    /**
     * Unlike spToPx, this returns the sp value unscaled when no context is available instead of
     * throwing.
     */
    public static float spToPxOrDefault(float sp) {
        Context context = LocalViewCacheManager.getContext();
        return context != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) : sp;
    }

    /**
     * A null context from LocalViewCacheManager makes the chained getResources call throw
     * NullPointerException.
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Parses hexadecimal, not decimal, through parseIntWithDefault: "10" gives 16, and unparsable
     * text gives 0.
     */
    public static int parseIntOrZero(String str) {
        return parseIntWithDefault(str, 0);
    }

    /**
     * With radix 16, "0x1A" and "1A" both give 26. BigInteger.intValue keeps only the low 32 bits,
     * so larger values wrap. Null or invalid text yields defaultValue.
     */
    public static int parseIntWithDefault(String str, int defaultValue) {
        return parseNumberRadix(str, defaultValue, 16).intValue();
    }

    /**
     * Returns current itself when it is already long enough. Otherwise it allocates twice min and
     * copies the old values, leaving the tail zero: length 4 with min 6 gives a new array of 12. A
     * null array gets exactly min, without doubling.
     */
    public static float[] growFloatArray(float[] current, int min) {
        if (current == null) {
            return new float[min];
        }
        if (current.length >= min) {
            return current;
        }
        float[] newArray = new float[min * 2];
        for (int i = 0, len = current.length; i < len; ++i) {
            newArray[i] = current[i];
        }
        return newArray;
    }

    /**
     * unit is one of the TypedValue.COMPLEX_UNIT_* constants, scaled by the shared context's
     * display metrics.
     */
    public static float dimensionToPx(int unit, float value) {
        return TypedValue.applyDimension(unit, value, LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
    }

    public static final boolean matchesPair(int actualPairType, int testPairType) {
        return AppMetaUtils.matchesMask(actualPairType, testPairType);
    }

    /**
     * Returns defaultValueIfEmpty unless str parses in the given radix. Only radixes 3 to 35 are
     * attempted, so radix 2 or 36 always return the default. A null default throws
     * NumberFormatException before any parsing.
     */
    private static Number parseNumberRadix(String str, Number defaultValueIfEmpty, int radix) {
        Number result = null;
        if (defaultValueIfEmpty == null)
            throw new NumberFormatException();
        else {
            result = defaultValueIfEmpty;
        }
        // pre test to check defaults, then handle non-defaults.
        if (radix > 2 && radix < 36 && str != null) {
            try {
                // test strings to see if it declares the radix or not, also
                // drop any leading identifiers
                if ((radix == 16 && str.startsWith("0x")) || str.startsWith("0X")) {
                    str = str.substring(2);
                } else if (radix == 8 && str.startsWith("0")) {
                    str = str.substring(1);
                }
                result = new BigInteger(str, radix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Clears focus before hiding the soft keyboard. The InputMethodManager here comes from the
     * shared context, whereas showKeyboard and hideKeyboardIfActive use the view's own context.
     */
    public static void hideKeyboard(View v) {
        if (v != null) {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) LocalViewCacheManager
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is forced open only when the input method is already accepting text;
            // otherwise nothing happens.
            if (imm.isAcceptingText()) {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void hideKeyboardIfActive(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive())
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up View.isHardwareAccelerated by reflection on HONEYCOMB and later. A null view, an
     * older platform or any reflection failure yields false.
     */
    public static boolean isHardwareAccelerated(View v) {
        boolean hardwareAccelerated = false;
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    Method m = View.class.getMethod("isHardwareAccelerated");
                    hardwareAccelerated = (Boolean) m.invoke(v);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    hardwareAccelerated = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    hardwareAccelerated = false;
                }
            } else {
                hardwareAccelerated = false;
            }
        }

        return hardwareAccelerated;
    }

    public static void setLayerType(View v, int layerType) {
        setLayerTypeWithPaint(v, layerType, null);
    }

    /**
     * Calls View.setLayerType(int, Paint) by reflection on HONEYCOMB and later; setLayerType
     * passes a null paint. On older platforms, for a null view, or when the call fails, the view
     * keeps its current layer type.
     */
    public static void setLayerTypeWithPaint(View v, int layerType, Paint paint) {
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    Method m = View.class.getMethod("setLayerType", new Class<?>[]{int.class, Paint.class});
                    m.invoke(v, layerType, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks three ways in turn: a case-insensitive match in the installed package list, then
     * getPackageInfo with GET_UNINSTALLED_PACKAGES, then with GET_ACTIVITIES. Any exception ends
     * the check with the value found so far.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                    installed = true;
                    break;
                }
            }
            // getPackageInfo throws when the package is unknown, which ends the check with false
            if (!installed && pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null) {
                installed = true;
            }
            if (!installed && pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    public static final boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Index 0 is the width and index 1 the height, in pixels, from the shared context's current
     * display metrics.
     */
    public static int[] getScreenSize() {
        int[] screenSize = new int[2];
        DisplayMetrics dm;
        dm = LocalViewCacheManager.getContext().getResources().getDisplayMetrics();
        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        return screenSize;
    }

    /**
     * Without a context, dip is returned unchanged. With one, 2 dp at density 3 gives 6.0 px.
     */
    public static float dipToPx(float dip) {
        Context context = LocalViewCacheManager.getContext();
        return context != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) : dip;
    }

    /**
     * Scales by density alone and rounds by adding 0.5 before truncation: 3 dp at density 1.5
     * gives 4.5 + 0.5, which becomes 5. Unlike dipToPx, it needs a non-null context.
     */
    public static int densityDipToPx(float dip) {
        final float scale = LocalViewCacheManager.getContext()
                .getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static Bitmap scaleBitmap(Bitmap srcImage, int targetWidth,
                                     int targetHeight) {
        return scaleAndProcessBitmap(srcImage, targetWidth, targetHeight, 0);
    }

    /**
     * Scales srcImage to the target size unless it already matches or a target dimension is zero
     * or negative, then rounds its corners. corner 0 selects BitmapUtils.roundCornersDp; any other
     * value is passed to BitmapUtils.roundCorners. The scaled intermediate is recycled only before
     * HONEYCOMB_MR1, or before ICE_CREAM_SANDWICH when sameAs reports that it differs from the
     * source.
     */
    @SuppressLint("NewApi")
    public static Bitmap scaleAndProcessBitmap(Bitmap srcImage, int targetWidth,
                                                 int targetHeight, int corner) {
        Bitmap dstBitmap = null;
        Bitmap scaledBitmap = srcImage;
        boolean autoRecycleScaledBitmap = false;
        if ((srcImage.getHeight() == targetHeight && srcImage.getWidth() == targetWidth)
                || targetWidth <= 0 || targetHeight <= 0) {
            scaledBitmap = srcImage;
            autoRecycleScaledBitmap = false;
        } else {  //scale
            scaledBitmap = Bitmap.createScaledBitmap(srcImage, targetWidth, targetHeight, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                if (!scaledBitmap.sameAs(srcImage) && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    autoRecycleScaledBitmap = true;
                } else {
                    autoRecycleScaledBitmap = false;
                }
            } else {
                autoRecycleScaledBitmap = true;
            }
        }

        try {
            dstBitmap = corner == 0 ? BitmapUtils.roundCornersDp(scaledBitmap) : BitmapUtils.roundCorners(scaledBitmap, corner);
        } catch (OutOfMemoryError error) {
            // On OutOfMemoryError, dstBitmap stays null and a garbage collection is requested, so
            // callers must handle a null result.
            error.printStackTrace();
            System.gc();
        }

        // The scaled intermediate is recycled only after the rounding call has read it.
        if (autoRecycleScaledBitmap && !BitmapUtils.isNullOrRecycled(scaledBitmap)) {
            scaledBitmap.recycle();
        }

        return dstBitmap;
    }

    /**
     * Sets a private int field of ProgressBar by name through reflection. An unknown name or an
     * inaccessible field is ignored without any report.
     */
    public static void setProgressBarField(ProgressBar progressBar, String key, int value) {
        if (progressBar != null) {
            try {
                Field field = ProgressBar.class.getDeclaredField(key);
                if (field != null) {
                    field.setAccessible(true);
                    field.setInt(progressBar, value);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when label equals the custom colour string on its own, or that string prefixed with the
     * day or night label and an underscore, the same form currentThemeLabel builds.
     */
    public static boolean isCustomColorLabel(String label) {
        if (label != null) {
            String customColor = LocalViewCacheManager.getContext().getString(R.string.custom_color);
            String label1 = LocalViewCacheManager.getContext().getString(R.string.set_label_day) + "_" + customColor;
            String label2 = LocalViewCacheManager.getContext().getString(R.string.set_label_night) + "_" + customColor;
            return label.equals(customColor) || label.equals(label1) || label.equals(label2);
        }
        return false;
    }

    /**
     * Lower-cases before hashing, so strings differing only in case share a hash. Null or empty
     * input gives an empty string rather than a hash.
     */
    public static String md5OfLower(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        return md5Hex(str.toLowerCase());
    }
    /**
     * Hashes str's bytes in the platform default charset and returns 32 lowercase hex digits. It
     * returns null only when MD5 is unavailable.
     */
    public static final String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private static String bytesToHex(byte[] b) {
        String s = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps a negative byte into 0–255, and single digits are
            // zero-padded: byte 10 becomes "0a" and -1 becomes "ff".
            String hex = Integer.toHexString(b[n] & 0x000000FF);
            s += hex.length() == 1 ? "0" + hex : hex;
        }
        return s;
    }

    public static final boolean isKeyguardLocked(Context context) {
        KeyguardManager kManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return kManager.inKeyguardRestrictedInputMode();
    }

    public static String convertText(String text) {
        return AppUtils.trimWhitespace(text);
    }

    /**
     * Parses decimal, unlike parseIntWithDefault, which reads hexadecimal. Null, empty or invalid
     * text returns defaultValue.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null, empty or unparsable text gives defaultValue: "1.5" gives 1.5, and "abc" gives the
     * default.
     */
    public static double parseDoubleOrDefault(String str, double defaultValue) {
        double result = defaultValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Double.parseDouble(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static double parseDoubleOrZero(String str) {
        return parseDoubleOrDefault(str, 0);
    }

    /**
     * Picks the day or night label from ReadSettings.isDayMode and joins it to the custom colour
     * string with an underscore; isCustomColorLabel accepts this form.
     */
    public static String currentThemeLabel() {
        return LocalViewCacheManager.getContext().getString(
                ReadSettings.getInstance().isDayMode() ? R.string.set_label_day
                        : R.string.set_label_night)
                + "_"
                + LocalViewCacheManager.getContext().getString(
                R.string.custom_color);
    }

    /**
     * Removes every occurrence of : * ? < > | and then trims surrounding whitespace. A null name
     * throws NullPointerException from the matcher.
     */
    public static String sanitizeFileName(String name) throws PatternSyntaxException {
        Pattern p = Pattern.compile("[:*?<>|]");
        Matcher m = p.matcher(name);
        String s = m.replaceAll("");
        return s.trim();
    }

    // 判断字符串str（转为小写后）是否以suffixResId 对应的String数组中的某一项结尾。
    public static boolean endsWithAnyFromArray(String str, int suffixResId) {
        if (null == str) {
            return false;
        }
        String[] suffixSet = LocalViewCacheManager.getContext().getResources().getStringArray(suffixResId);
        for (String endStr : suffixSet) {
            // Only str is lower-cased, so suffixes in the array must already be lower-case to
            // match.
            if (str.toLowerCase().endsWith(endStr)) {
                return true;
            }
        }
        return false;
    }

    public static String classTag(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "]";
    }

    /**
     * Reads the "setting" preferences that saveScrollModel writes, defaulting to 1 when nothing
     * has been saved; the key string must match saveScrollModel's exactly.
     */
    public static int getSavedScrollModel() {
        return LocalViewCacheManager.getContext()
                .getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getInt("croll_model", 1);
    }

    public static void saveScrollModel(int model) {
        SharedPreferences.Editor editor = LocalViewCacheManager.getContext()
                .getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt("croll_model", model);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit();
    }

    // 若字符串strOrg的前4个字符可解析为整数且第5个字符是空格，则去掉开头的4个字符。
    public static String stripLeadingDigits(String strOrg) {
        // Strings of five characters or fewer are returned as is. "0012 Title" becomes " Title",
        // keeping the space, while "12ab Title" is unchanged because "12ab" does not parse.
        if (strOrg.length() <= 5)
            return strOrg;

        boolean isNumeric = true;
        String prefix = strOrg.substring(0, 5);
        try {
            Integer.valueOf(prefix.substring(0, 4));
        } catch (Throwable t) {
            isNumeric = false;
        }

        if (prefix.charAt(4) == ' ' && isNumeric) {
            return strOrg.substring(4);
        }
        return strOrg;
    }

    /**
     * Cuts at the last dot, so "a.b.txt" gives "a.b" and ".txt" gives an empty string.
     */
    public static String stripFileExtension(String fileName) {
        int pos = fileName.lastIndexOf('.');
        if (pos >= 0)
            return fileName.substring(0, pos);
        else
            return fileName;
    }

    /**
     * Defaults to true for a book with no stored entry; each book has its own key, built from
     * "purchasehint" and the id, which setPurchaseHintShown writes.
     */
    public static boolean isPurchaseHintShown(long bookId) {
        return LocalViewCacheManager
                .getContext()
                .getSharedPreferences("USERDATA", Context.MODE_PRIVATE)
                .getBoolean("purchasehint" + bookId, true);
    }

    public static void setPurchaseHintShown(long bookId, boolean value) {
        LocalViewCacheManager
                .getContext()
                .getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit()
                .putBoolean("purchasehint" + bookId, value).commit();
    }

    /**
     * Calls TelecomManager.isInCall by reflection on M and later. Earlier platforms, a non-Boolean
     * result or any Throwable leave the result false.
     */
    public static boolean isInCall() {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Object object = LocalViewCacheManager.getContext()
                        .getSystemService(Context.TELECOM_SERVICE);
                Method method = object.getClass().getDeclaredMethod("isInCall");
                method.setAccessible(true);
                Object o = method.invoke(object);
                if (o instanceof Boolean) {
                    result = (boolean) o;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    // 格式化时间
    public static String formatTime(long time, String format) {
        // Uses the default locale and time zone, and builds a new SimpleDateFormat on each call.
        // An invalid pattern throws IllegalArgumentException.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        SimpleDateFormat sdf1 = new SimpleDateFormat(format);
        return sdf1.format(cal.getTime());
    }

    // 显示时间
    public static String formatDateTime(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Decodes with default options. A resource that cannot be decoded, or any exception, yields
     * null.
     */
    public static Bitmap decodeBitmapResource(int resId) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bmp = BitmapFactory.decodeResource(LocalViewCacheManager.getContext().getResources(), resId, options);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件大小格式化
     */
    public static String formatFileSize(float size) {
        // size is in bytes. Below 1 MiB it prints kilobytes with a floor of 0.01, so 0 bytes reads
        // "0.01 KB" and 1536 bytes gives "1.50 KB"; 3145728 bytes gives "3.00 MB". String.format
        // uses the default locale, so the decimal separator can vary.
        if (size < 1024 * 1024) {
            return String.format("%.2f KB", Math.max(0.01f, size / 1024));
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", size / (1024 * 1024));
        } else {
            return String.format("%.2f GB", size / (1024 * 1024 * 1024));
        }
    }

}
