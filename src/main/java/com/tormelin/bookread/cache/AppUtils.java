/*
 * Static helpers for the reader: string cleanup and parsing, file-name sanitising, APK
 * installation through a view intent, package lookup, a persisted exit flag, and dip-to-pixel
 * conversion. The methods are mostly independent. Both install entry points build their intent
 * through buildInstallIntent, and hasExitListener and setExitListener share one preferences file
 * and key. dipToPixelsInt rounds the result of dipToPixels. The preference helpers and dipToPixels
 * take their context from LocalViewCacheManager instead of a parameter.
 */
package com.tormelin.bookread.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AppUtils {
	public static final String purchaseNoHintKey = "ro_purchasenohint";

	public static String getStoreName() {
		return StoragePaths.getInstance().getStoreName();
	}

	/**
	 * Any parse failure yields defaultLong, including null, surrounding spaces or a value beyond
	 * the long range; "42" gives 42, while " 42" gives the default.
	 */
	public static long parseLongOrDefault(String value, long defaultLong) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return defaultLong;
		}
	}

	private AppUtils() {
	}

	// remove characters not allowed in file names
	public static String stripIllegalFileChars(String value)
			throws java.util.regex.PatternSyntaxException {
		// Removes each of : * ? < > | and then trims the ends, so "a:b?.txt " becomes "ab.txt".
		Pattern p = Pattern.compile("[:*?<>|]");
		Matcher m = p.matcher(value);

		return m.replaceAll("").trim();
	}

	/**
	 * Trims only ASCII spaces and U+3000 (12288, the ideographic space) from both ends, so tabs
	 * and newlines stay, unlike String.trim. It returns the same instance when nothing is trimmed
	 * and "" when every character is such a space; null input throws.
	 */
	public static String trimWhitespace(String data) {
		int begin = 0;
		int end = data.length() - 1;

		while (begin <= data.length() - 1
				&& (data.charAt(begin) == ' ' || data.charAt(begin) == 12288)) {
			begin++;
		}

		if (begin >= data.length()) {
			return "";
		}

		while (end >= begin
				&& (data.charAt(end) == ' ' || data.charAt(end) == 12288)) {
			end--;
		}

		if (end < begin) {
			return "";
		}

		if (begin == 0 && end == data.length() - 1) {
			return data;
		}

		return data.substring(begin, end + 1);
	}

	/**
	 * True when both 《 and 》 appear anywhere in any order, so "》x《" also counts.
	 */
	public static boolean hasBookTitleMark(String data) {
		if (data.contains("《") && data.contains("》")) {
			return true;
		}

		return false;
	}

	/**
	 * 判断一个字符串是不是以特定的字符串结尾
	 */
	public static boolean endsWithAny(String data, String[] appendixes) {
		if (data == null) {
			return false;
		}

		// Only data is lowercased, so suffixes must be given in lower case: "BOOK.TXT" matches
		// ".txt" but never ".TXT". An empty array gives false.
		for (String extName : appendixes) {
			if (data.toLowerCase().endsWith(extName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获得屏幕大小
	 */
	public static int[] getScreenSize(Activity ctx) {
		return CommonUtils.getScreenSize(ctx);
	}

	public static String getCpuAbi() {
		String cpuAbi = "";
		// Prefers the first SUPPORTED_ABIS entry on Lollipop and later; the older CPU_ABI field is
		// the fallback on earlier versions or when that entry is empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length>0) {
			cpuAbi = Build.SUPPORTED_ABIS[0];
		}
		if (StringUtil.isEmpty(cpuAbi)) {
			cpuAbi = Build.CPU_ABI;
		}
		return cpuAbi;
	}

	public static void installApk(Context ctx, String apkPath) {
		if (ctx == null) {
			return;
		}

		// A null context does nothing, and a failure to start the installer, such as no activity
		// handling the intent, is only printed.
		Intent intent = buildInstallIntent(ctx, apkPath);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void installApkForResult(Activity activity, String apkPath,int requestCode) {
		if (activity == null) {
			return;
		}

		Intent intent = buildInstallIntent(activity, apkPath);
		try {
			// requestCode is handed back to the caller's onActivityResult when the installer
			// returns.
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Intent buildInstallIntent(Context ctx,String apkPath){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		Uri data = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			data = FileProvider.getUriForFile(ctx,
					ctx.getPackageName() + ".fileProvider", new File(apkPath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			data = Uri.parse("file://" + apkPath);
			// The raw file URI branch also adds FLAG_ACTIVITY_NEW_TASK, which startActivity needs
			// when it is called from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(data, type);
		return intent;
	}

	/**
	 * Check if package is installed.
	 */
	public static boolean isPackageInstalled(Context ctx, String packageName) {
		boolean result = false;
		PackageManager pm = ctx.getPackageManager();

		// Three checks run in turn: a case-insensitive scan of installed packages, then direct
		// lookups with GET_UNINSTALLED_PACKAGES and GET_ACTIVITIES. getPackageInfo throws
		// NameNotFoundException for an unknown name, and the catch turns that into false, so each
		// lookup either confirms the package or ends the search.
		try {
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			int countPacks = packageInfos.size();

			for (int i = 0; i < countPacks; i++) {
				PackageInfo packInfo = packageInfos.get(i);
				String appName = packInfo.packageName;

				if (appName.equalsIgnoreCase(packageName)) {
					result = true;
					break;
				}
			}

			if (!result) {
				PackageInfo packageInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (packageInfo != null) {
					result = true;
				}
			}

			if (!result) {
				PackageInfo packageInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					result = true;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return result;
	}

	public static boolean hasExitListener() {
		// Both exit-listener methods use the "setting" preferences and the "exit_listener" key,
		// which defaults to false. setExitListener only ever sets it to true, through an
		// asynchronous apply.
		SharedPreferences sp = LocalViewCacheManager.getContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("exit_listener", false);
	}

	public static void setExitListener() {
		SharedPreferences sp = LocalViewCacheManager.getContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean("exit_listener", true).apply();
	}

	public static void ignoreActivityMessage(BaseActivity activity,
			String string) {
	}

	/**
	 * Converts dip to pixels; returns the value unchanged when no context is available.
	 */
	public static float dipToPixels(float dip) {
		// Scales by the display density, so at density 2.0, 10 dip gives 20 pixels. Without a
		// context the input comes back as if the density were 1.
		if (LocalViewCacheManager.getContext() != null) {
			return TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							dip,
							LocalViewCacheManager.getContext().getResources()
									.getDisplayMetrics());
		}
		return dip;
	}

	public static int dipToPixelsInt(float dip) {
		// Adding 0.5 before the cast rounds non-negative values to the nearest integer (4.5
		// becomes 5, 4.4 becomes 4); for negatives the cast truncates toward zero.
		return (int) (dipToPixels(dip) + 0.5f);
	}
}
