/*
 * Carries the result of a storage lookup: the path chosen for use, which is null when neither
 * storage had room, plus the external and internal candidate paths, their existence flags and a
 * validity flag. The query methods derive writability and the existing location from these fields,
 * and the alias getters return the same values under other names.
 */
package com.tormelin.commonlib.storage;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件下载结果
 * path：文件下载路径。可能为null, 表明还未确定要文件存放位置或者未有可用空间用于缓存文件
 * 
 */
public class DownloadResult {

	private String path;
	public String writablePath; // 外置SD卡目录路径
	public String fallbackPath; // 是内置存储目录路径
	public boolean valid = false; // 结果是否有效
	public boolean firstExists = false; // 外置SD卡目录是否存在
	public boolean secondExists = false; // 内置存储目录是否存在

	public DownloadResult(String path, String writablePath, String fallbackPath,
			boolean firstExists, boolean secondExists, boolean valid) {
		this.path = path;
		this.writablePath = writablePath;
		this.fallbackPath = fallbackPath;
		this.firstExists = firstExists;
		this.secondExists = secondExists;
		this.valid = valid;
	}

	/**
	 * 获取应该使用的路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 获取外置存储路径
	 */
	public String getWritablePath(){
		return writablePath;
	}

	public String getFallbackPath() {
		return fallbackPath;
	}

	/**
	 * 判断外置存储是否当前可写
     */
	public boolean isWritable() {
		// Checked against the filesystem on every call: requires the existence flag and a
		// non-empty external path, then File.canWrite.
		if (firstExists && !TextUtils.isEmpty(writablePath)) {
			File file = new File(writablePath);
			return file.canWrite();
		} else {
			return false;
		}
	}

	/**
	 * 判断内置存储作为备用路径是否存在
    */
	public boolean isSecondExists() {
		return secondExists;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isSuccess() {
		return isValid();
	}

	public boolean isPrimaryAvailable() {
		return isWritable();
	}

	public String getPrimaryPath() {
		return getWritablePath();
	}

	public String getSecondaryPath() {
		return getFallbackPath();
	}

	public String getTargetPath() {
		return getPath();
	}

	/**
	 * 文件是否已存在于外置或内置存储
	 */
	public boolean isExist() {
		// The external copy counts whenever its flag is set and its path is non-empty, even if not
		// writable; the internal copy counts by its flag alone.
		return (firstExists && !TextUtils.isEmpty(writablePath)) || isSecondExists();
	}

	/**
	 * 已存在的文件路径，外置优先
	 */
	public String getExistPath() {
		// Falls back to fallbackPath even when secondExists is false, so it can return null.
		return (firstExists && !TextUtils.isEmpty(writablePath)) ? getWritablePath() : getFallbackPath();
	}
}
