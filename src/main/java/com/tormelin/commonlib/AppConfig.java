/*
 * Holds process-wide static settings: storage paths, third-party app ids and secrets read from
 * resources, and the distribution channel. init stores the application context, derives the root
 * path, loads the ids, and pre-initializes Umeng and the analytics provider. initUmeng finishes
 * the Umeng setup later, using the channel found during init.
 */
package com.tormelin.commonlib;

import android.content.Context;

import com.tormelin.commonlib.analytics.AnalyticsProvider;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

/**
 * Process-wide static settings. init must run before loadAppIds or initUmeng, since both read
 * appContext.
 */
public class AppConfig {
	public static boolean debugEnabled;
	public static Context appContext;
	/**
	 * Stays "/" until init replaces it with the separator plus the root_path string, so "books"
	 * becomes "/books".
	 */
	private static String rootPath="/";
	private static String packageName;
	private static String dataDir;
	
	public static String getRootPath() {
		return rootPath;
	}

	public static void setRootPath(String rootPath) {
		AppConfig.rootPath = rootPath;
	}
	
	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String packageName) {
		AppConfig.packageName = packageName;
	}
	
	public static String getDataDir() {
		return dataDir;
	}

	public static void setDataDir(String dataDir) {
		AppConfig.dataDir = dataDir;
	}

	private static String tempDir;
	public static String getTempDir() {
		return tempDir;
	}

	public static void setTempDir(String tempDir) {
		AppConfig.tempDir = tempDir;
	}

	private static String downloadDir;
	public static String getDownloadDir() {
		return downloadDir;
	}

	public static void setDownloadDir(String downloadDir) {
		AppConfig.downloadDir = downloadDir;
	}

	/**
	 * Overwritten from resources by loadAppIds, as are the other ids below except channel.
	 */
	public static String wxAppId = "YOUR_WX_APP_ID";
	public static String wxAppSecret = "";
	public static String qqAppId;
	public static String qqAppSecret;
	public static int payAppId;
	public static String clientProId;
	public static String channel;
	
	// 配置文件否已经加载完成
	public static boolean configLoaded;
	
	public static void loadAppIds(){
		wxAppId = appContext.getResources().getString(R.string.wx_pay_app_id);
		wxAppSecret = appContext.getResources().getString(R.string.wx_app_scret);
		qqAppId = appContext.getResources().getString(R.string.qq_app_id);
		qqAppSecret = appContext.getResources().getString(R.string.qq_app_scret);
		payAppId = appContext.getResources().getInteger(R.integer.PAY_APP_ID);
		// The client_proid integer is kept as its decimal text; for example, 12 becomes "12".
		clientProId = String.valueOf(appContext.getResources().getInteger(R.integer.client_proid));
	}

	/**
	 * 初始化配置文件数据
	 * @param context
	 */
	public static void init(Context context){
		// Compared by identity: a repeat call with the same context does nothing, so Umeng
		// pre-init and analytics init run once per context. A different context reruns every step.
		if(appContext == context)
			return;
		appContext = context;
		rootPath = File.separator + appContext.getResources().getString(R.string.root_path);
		setPackageName(appContext.getPackageName());
		loadAppIds();

		String umeng_app_key = appContext.getResources().getString(R.string.umeng_app_key);
		// Stored here because initUmeng passes the same channel to UMConfigure.init.
		channel = CommonUtils.getChannel(appContext);
		UMConfigure.preInit(appContext, umeng_app_key, channel);
		UMConfigure.setLogEnabled(false);

		LocaleUtils.wrapContext(appContext);
		
		AnalyticsProvider.getInstance().init(context);
	}

	public static void initUmeng() {
		// Any failure, including init not having run, is only logged and leaves analytics
		// uninitialized.
		try {
			String umeng_message_secret = "";
			// The message secret is read only when use_google is false; otherwise the empty
			// initial value goes to UMConfigure.init.
			boolean use_google = appContext.getResources().getBoolean(R.bool.use_google);
			if(!use_google) {
				umeng_message_secret = appContext.getResources().getString(R.string.umeng_message_secret);
			}
			String umeng_app_key = appContext.getResources().getString(R.string.umeng_app_key);
			UMConfigure.init(appContext,umeng_app_key, channel, UMConfigure.DEVICE_TYPE_PHONE, umeng_message_secret);
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
