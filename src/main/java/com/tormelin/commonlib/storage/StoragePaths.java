/*
 * Maps relative paths onto two storage roots, the external storage directory and an internal root
 * that prefers the app's external files or cache directory, each joined with a base directory name
 * kept in AppConfig. getStorageInfo is the core: it builds both candidate paths, checks existence,
 * free space and writability, and returns a DownloadResult that the resolve, hasSpace and
 * getOrCreateDir methods build on. Directory names and the clean-up broadcast action are defaulted
 * into AppConfig on first read. Most methods are static synchronized, so calls through them run
 * one at a time on the class lock.
 */
package com.tormelin.commonlib.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.tormelin.commonlib.AppConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

	/**
	 * getTempFilePath fills %1$s with a name, e.g. "a" gives "/temp/a.dat", before resolving it to
	 * a writable location.
	 */
	public static final String TEMP_FILE_PATTERN = "/temp/%1$s.dat";

	/**
	 * 文件大小 20MB
	 */
	public static final long LARGE_FILE_SIZE_LIMIT = 20 * 1048576;

	/**
	 * 清理下载临时文件夹的广播action
	 */
	public static String getCleanUpActionName() {
		// The action is kept through AppConfig's download-dir accessors; when empty it becomes the
		// package name plus ".broadcast.startCleanUp", e.g. "com.x" gives
		// "com.x.broadcast.startCleanUp".
		if (TextUtils.isEmpty(AppConfig.getDownloadDir())) {
			AppConfig.setDownloadDir(getActionPrefix() + ".broadcast.startCleanUp");
		}
		return AppConfig.getDownloadDir();
	}

	/**
	 * 获取外置sd卡物理根路径
	 */
	public static final String externalRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * 内置存储根路径
	 */
	public static String internalRoot = Environment.getDataDirectory()
			.getAbsolutePath();

	static {
		// 优先使用应用私有的外部目录
		try {
			// On KitKat and later the internal root becomes the app's external Documents
			// directory, otherwise its external cache directory; an exception from any of these
			// calls keeps the data directory path.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				internalRoot = AppConfig.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
			} else {
				internalRoot = AppConfig.appContext.getExternalCacheDir().getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 内置存储下的根目录名称，默认取根目录名
	 */
	public static String getStorageDirName() {
		if (TextUtils.isEmpty(AppConfig.getDataDir())) {
			AppConfig.setDataDir("" + getBaseDirName());
		}
		return AppConfig.getDataDir();
	}

	/**
	 * 二级目录名称
	 */
	public static String getSubDirName() {
		// Defaults to the base directory name without its leading separator, e.g. "/books" becomes
		// "books", and caches it in AppConfig.
		if (TextUtils.isEmpty(AppConfig.getTempDir())) {
			String temp = getBaseDirName();
			if (temp.startsWith(File.separator)) {
				temp = temp.substring(1);
			}
			AppConfig.setTempDir(temp);
		}
		return AppConfig.getTempDir();
	}

	public static String getActionPrefix() {
		return AppConfig.getPackageName();
	}


	/**
	 * 设置action前缀，清理广播的action以此为前缀
	 */
	public static void setActionPrefix(String prefix) {
		if (TextUtils.isEmpty(prefix)) {
			return;
		}
		AppConfig.setPackageName(prefix);
	}

	/**
	 * 设置根目录名称，不以"/"开头时自动补上
	 */
	public static void setBaseDirName(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		// A leading separator is added so that root + name forms a path, e.g. "books" becomes
		// "/books".
		if (!name.startsWith(File.separator)) {
			name = File.separator + name;
		}
		AppConfig.setRootPath(name);
	}

	public static String getBaseDirName() {
		return AppConfig.getRootPath();
	}

	/**
	 * 判断是否有足够空间存放指定大小
	 */
	public static synchronized boolean hasSpace(long length) {
		// stripRootPrefix("/") returns "/", so this probes the base directory itself; true when
		// either storage's free space plus that entry's length exceeds length.
		String fileloc = getStorageInfo(stripRootPrefix("/"), length).getPath();
		return !TextUtils.isEmpty(fileloc);
	}

	/**
	 * 判断当前路径在文件系统中是否存在或可写
	 */
	public static synchronized boolean isPathAvailable(String datloc) {
		DownloadResult result = getStorageInfo(datloc, 0);
		// Usable when the external candidate is writable or an internal copy already exists.
		return result.isWritable() || result.isSecondExists();
	}

	public static synchronized boolean isExternalWritable (){
		// File.canWrite returns false when the directory does not exist.
		File file = new File(externalRoot + getBaseDirName());
		return file.canWrite();
	}

	/**
	 * 当前媒体可用，可用才能写入内容
	 */
	public static synchronized boolean isMediaMounted(Context context) {

		String state = Environment.getExternalStorageState();

		boolean writable = state.equals(Environment.MEDIA_MOUNTED);

		return writable;
	}

	/**
	 * 判断文件是否存在，且可写
	 */
	public static synchronized boolean isWritableFile(String fileloc) {
		boolean result = false;
		if (TextUtils.isEmpty(fileloc)) {
			return result;
		}
		File file = new File(fileloc);
		if (file.exists() && file.canWrite()) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取所有挂载到系统中的SD卡设备的根物理路径
	 */
	public static String[] getVolumePaths(Context context) {
		// Calls the hidden getVolumePaths by reflection and keeps only existing directories whose
		// listing is non-null; returns null when the reflective call fails.
		String[] validPaths = null;
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method method = StorageManager.class.getMethod("getVolumePaths");
			String[] paths = (String[]) method.invoke(sm);
			List<String> lst = new ArrayList<String>(paths.length);
			for (String path : paths) {
				File dataDirectory = new File(path);
				if (dataDirectory.exists() && dataDirectory.isDirectory()) {
					String[] files = dataDirectory.list();
					if (files != null) {
						lst.add(path);
					}
				}
			}

			final int count = lst.size();
			validPaths = new String[count];
			for (int i = 0; i < count; i++) {
				validPaths[i] = lst.get(i);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return validPaths;
	}

	/**
	 * 获取外置存储可用空间
	 */
	private static long getExternalAvailableBytes() {
		long available = 0;
		try {
			// Free bytes = available blocks × block size, e.g. 1000 blocks of 4096 give 4,096,000;
			// any failure yields 0.
			StatFs backupSDCardDirStatfs = new StatFs(externalRoot);
			Long avaliableBlocks = Long.valueOf(backupSDCardDirStatfs
					.getAvailableBlocks());
			long blockSize = backupSDCardDirStatfs.getBlockSize();
			available = avaliableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return available;
	}

	/**
	 * 获取内置存储可用空间
	 */
	private static long getInternalAvailableBytes() {
		long available = 0;
		StatFs localStatFs;
		try {
			localStatFs = new StatFs(internalRoot);
		} catch (Throwable e) {
			return 0L;
		}
		// Multiplying the int block count by a Long unboxes to long arithmetic, so the product
		// does not overflow int.
		available = localStatFs.getAvailableBlocks() * new Long(localStatFs.getBlockSize());
		return available;
	}

	/**
	 * Each Runnable starts on its own new thread; none is joined.
	 */
	public static synchronized void runInThreads(Runnable... runs) {
		for (int i = 0; i < runs.length; i++) {
			new Thread(runs[i]).start();
		}
	}

	/**
	 * 围绕内外存储路径，计算文件所在实际路径
	 */
	@Deprecated
	public static synchronized String resolveLegacyPath(String filepath) {
		// Paths already under either root that contain the sub-directory name are returned as they
		// are; otherwise the result is the writable external candidate, else the existing internal
		// one, else the input if it lies under a root, else null.
		if (filepath == null || filepath.equals(""))
			return "";
		// 传入文件系统内正确的路径或只读系统路径
		if ((filepath.toLowerCase().startsWith(externalRoot.toLowerCase() + "/") ||
				filepath.toLowerCase().startsWith(internalRoot.toLowerCase() + "/")) &&
				filepath.toLowerCase().indexOf(getSubDirName().toLowerCase() + "/") >= 0)
			return filepath;

		DownloadResult result = getStorageInfo(filepath, 0);
		String resolved = null;
		if (result.isWritable()) {
			resolved = result.getWritablePath();
		} else if (result.isSecondExists()) {
			resolved = result.getFallbackPath();
		} else if (filepath.toLowerCase().startsWith(externalRoot.toLowerCase() + "/") ||
				filepath.toLowerCase().startsWith(internalRoot.toLowerCase() + "/")) {
			// 无法解析的路径直接返回，代表这个文件可能打不开
			return filepath;
		}
		return resolved;
	}

	public synchronized static String resolveWritablePath(String filepath){
		if (filepath == null) {
			return null;
		}

		if ((
				filepath.toLowerCase().startsWith(externalRoot.toLowerCase() + "/") ||
				filepath.toLowerCase().startsWith(internalRoot.toLowerCase() + "/")) &&
				filepath.toLowerCase().indexOf(getSubDirName().toLowerCase() + "/") >= 0) {
			return filepath;
		}

		// null means the path is relative and found nowhere, so it is placed under the writable
		// root, e.g. "a.txt" becomes getWritableStorageDir() + "/a.txt".
		String resolved = resolveLegacyPath(filepath);
		if (resolved == null) {
			resolved = getWritableStorageDir() + (filepath.startsWith("/") ? filepath : "/" + filepath);
		}

		if (new File(resolved).canWrite()) {
			return resolved;
		}

		// 查找默认目录
		DownloadResult result = getDefaultStorageInfo();
		String defaultPath = result.getPath() + File.separator + filepath;
		return defaultPath;
	}

	/**
	 * 根据文件所在的相对存储路径，找出实际在内部存储的路径
	 */
	public static String toInternalPath(String filepath) {
		// 已经是内部存储路径
		if (filepath.toLowerCase().startsWith(internalRoot.toLowerCase() + "/"))
			return filepath;
		else
			return internalRoot + getStorageDirName()
					+ (!filepath.startsWith("/") ? "/" + filepath : filepath);
	}

	/**
	 * 删除存储根路径及二级目录名的前缀
	 */
	public static synchronized String stripRootPrefix(String filepath){
		// Example with sub-directory "books": externalRoot + "/x/books/a.txt" becomes "/a.txt",
		// cut after the first "/books"; matching ignores case.
		if (filepath == null || filepath.length() == 0) return "";
		// 传入文件系统内正确的路径或只读系统路径
		if ((filepath.toLowerCase().startsWith(externalRoot.toLowerCase() + "/") ||
				filepath.toLowerCase().startsWith(internalRoot.toLowerCase() + "/")) &&
				filepath.toLowerCase().indexOf(getSubDirName().toLowerCase() + "/") >= 0)
			return filepath.subSequence(
		filepath.toLowerCase().indexOf("/" + getSubDirName().toLowerCase())
			+ ("/" + getSubDirName()).length(), filepath.length()).toString();
		return filepath;
	}


	/**
	 * 获取一个目录路径，如果存在优先外置，否则内置存储空间
	 */
	public synchronized static String getOrCreateDir(String filepath) {
		//先检查外部存储
		DownloadResult result = getStorageInfo(filepath,0);
		// Existing candidates are returned without creating anything; only when both are null is
		// the directory created with mkdirs, under the external root if it is writable, else under
		// the internal root.
		String dir;
		if (result.isWritable()) {
			dir = result.getWritablePath();
		} else {
			dir = result.getFallbackPath();
		}

		if (dir == null) {
			File file = new File(externalRoot);
			if (file.exists() && file.canWrite()) {
				dir = externalRoot + getBaseDirName() + (!filepath.startsWith("/") ? "/" + filepath : filepath);
				File f = new File(dir);
				f.mkdirs();
			} else {
				dir = internalRoot + getStorageDirName() + (!filepath.startsWith("/") ? "/" + filepath : filepath);
				File f = new File(dir);
				f.mkdirs();
			}
			return dir;
		}
		return dir;
	}

	/**
	 * 直接返回内部存储路径，length未使用
	 */
	public static String toInternalPathWithSize(String filepath,
			long length){
		return toInternalPath(filepath);
	}

	/**
	 * 获取可写的存储根目录，外置不可用时使用内置存储
	 *
	 * @return 存储根目录路径
	 */
	public synchronized static String getWritableStorageDir() {
		// Returns the external base directory when media is mounted and the directory was created
		// just now or already exists and is writable; otherwise returns the internal base, created
		// with a single-level mkdir if missing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(externalRoot + getBaseDirName());
			if (!file.exists()) {
				boolean created = file.mkdir();
				if (created)
					return externalRoot + getBaseDirName();
			} else if (file.canWrite())
				return externalRoot + getBaseDirName();
		}
		File file = new File(internalRoot + getStorageDirName());
		if (!file.exists()) {
			file.mkdir();
		}
		return internalRoot + getStorageDirName();
	}

    public static String getExternalBasePath(){
        return externalRoot + getBaseDirName();
    }

    public static String getInternalBasePath(){
        return internalRoot + getStorageDirName();
    }

	/**
	 * 定时发送清理广播
	 */
	public static synchronized void scheduleCleanUp(Context context){
		// ELAPSED_REALTIME counts from boot and does not wake the device; 10 * 60 * 1000 = 600,000
		// ms, and FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent before creating
		// the new one.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent();
		i.setAction(getCleanUpActionName());

		// Schedule alarm to run clean up everyday 10 minutes after boot.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				10 * 60 * 1000, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));

	}

	/**
	 * 获取默认存储信息，外置可写时使用外置，否则使用内置
	 */
	public static synchronized DownloadResult getDefaultStorageInfo() {
		// The chosen path is external when writable, else internal, and the result is always
		// marked valid even if neither directory exists.
		String externalDirWithSub = externalRoot + getBaseDirName();
		String internalDir = internalRoot + getStorageDirName();
		File extFile = new File(externalDirWithSub);
		File intFile = new File(internalDir);
		boolean extExists = extFile.exists();
		boolean intExists = intFile.exists();

		return new DownloadResult(isExternalWritable() ? externalDirWithSub : internalDir,
				(extExists && isExternalWritable()) ? externalDirWithSub : null,
				intExists ? internalDir : null,
				extExists,intExists,
				true);

	}

	/**
	 * 返回相对路径在内外存储中对应的存储信息
	 */
	public static synchronized DownloadResult getStorageInfo(String relativePath, long requireSize) {
		// A leading "/" is added when missing so each candidate is root + base name + "/" +
		// relative path.
		String extfile = externalRoot + getBaseDirName() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
		String intfile = internalRoot + getStorageDirName()
				+ (!relativePath.startsWith("/") ? "/" + relativePath : relativePath);

		File extFile = new File(extfile);
		File intFile = new File(intfile);

		boolean extExists = extFile.exists();
		boolean intExists = intFile.exists();

		// 外置存储可写且可用空间大于要求的大小时优先使用外置
		// 否则内置存储可用空间大于要求的大小时使用内置存储

		if (getExternalAvailableBytes() + extFile.length() > requireSize && isExternalWritable()) {
			return new DownloadResult(extfile, (extExists && isExternalWritable()) ? extfile : null, intExists ? intfile : null,
					extExists, intExists,
					true);
		}
		if (getInternalAvailableBytes() + intFile.length() > requireSize) {
			return new DownloadResult(intfile, (extExists &&  isExternalWritable()) ? extfile : null, intExists ? intfile : null,
					extExists, intExists,
					true);
		}
		// Neither storage had room: the path is null and valid is false, but existing candidates
		// are still reported.
		return new DownloadResult(null, (extExists &&  isExternalWritable()) ? extfile : null, intExists ? intfile : null,
				extExists, intExists,
				false);
	}

	/**
	 * 外置存储根路径，设备级配置文件放在其下
	 */
	public static final String basePath = externalRoot;

	public static final String dataRoot = externalRoot;

	/**
	 * Every member is static, so this shared instance carries no state.
	 */
	private static final StoragePaths instance = new StoragePaths();

	public static StoragePaths getInstance() {
		return instance;
	}

	/**
	 * Most methods from here on forward unchanged to one of the methods above under another name.
	 */
	public static String downloadRoot() {
		return getExternalBasePath();
	}

	public static String getRootPath() {
		return getWritableStorageDir();
	}

	public static String getRootDir() {
		return getWritableStorageDir();
	}

	public static String getBaseDir() {
		return getWritableStorageDir();
	}

	public static String getStoreName() {
		return getSubDirName();
	}

	public static String resolvePath(String filepath) {
		return resolveWritablePath(filepath);
	}

	public static DownloadResult resolvePath(String relativePath, long requireSize) {
		return getStorageInfo(relativePath, requireSize);
	}

	public static DownloadResult resolveDir(String relativePath, long requireSize) {
		return getStorageInfo(relativePath, requireSize);
	}

	public static DownloadResult checkFilePath(String relativePath, long requireSize) {
		return getStorageInfo(relativePath, requireSize);
	}

	public static String getAbsolutePath(String filepath) {
		return resolveLegacyPath(filepath);
	}

	public static String getFullPath(String filepath) {
		return resolveLegacyPath(filepath);
	}

	public static String getReadPath(String filepath) {
		return resolveLegacyPath(filepath);
	}

	public static String getFilePath(String filepath) {
		return resolveLegacyPath(filepath);
	}

	public static String getFilePath(String filepath, int requireSize) {
		return getStoragePath(filepath, requireSize);
	}

	public static String toFullPath(String filepath) {
		return resolveWritablePath(filepath);
	}

	public static String getWritePath(String filepath) {
		return resolveWritablePath(filepath);
	}

	/**
	 * 可容纳requireSize字节的存储下的完整路径
	 */
	public static String getStoragePath(String filepath, int requireSize) {
		DownloadResult result = getStorageInfo(filepath, requireSize);
		// null when neither storage can hold requireSize bytes.
		return result.isValid() ? result.getPath() : null;
	}

	public static String getPath(String filepath) {
		return getOrCreateDir(filepath);
	}

	public static String getDir(String filepath) {
		return getOrCreateDir(filepath);
	}

	public static boolean exists(String filepath) {
		String path = resolveLegacyPath(filepath);
		// resolveLegacyPath can return null, an empty string or a path; both empty forms count as
		// not existing.
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static String getTempFilePath(String name) {
		return resolveWritablePath(String.format(TEMP_FILE_PATTERN, name));
	}

	public static String toRelativePath(String filepath) {
		return stripRootPrefix(filepath);
	}
}
