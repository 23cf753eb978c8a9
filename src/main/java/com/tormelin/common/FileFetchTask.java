/*
 * Fetches one file off the main thread. A cached local copy is returned when BuyHintStore finds
 * one; otherwise the file is downloaded to localPath. For .zip names with unzip set, the result is
 * replaced by what ZipFileHelper.unzipFirstEntry returns. onPostExecute routes an empty or null
 * result to callback.removeFile and any other result to onComplete, both with the tag and position
 * given at construction.
 */
package com.tormelin.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.apilib.data.DataLoader;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.stat.StatCodes;
import com.tormelin.commonlib.stat.StatReporter;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;

public class FileFetchTask extends AsyncTask<Void, Void, String> {

	private DataLoader downloader;

	private ResultCallback callback;

	private String url;
	private String fileName;
	private String localPath;
	private boolean unzip;
	private String tag;
	private int position;
	private String ZIP_SUFFIX = ".zip";

	@Override
	protected String doInBackground(Void... params) {
		return fetchFile(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onResult(result);
	}

	public FileFetchTask(String url, String fileName, String tag, int position,
			boolean unzip, boolean absoluteLocalPath) {
		this.url = url;
		this.fileName = fileName;
		this.tag = tag;
		// With absoluteLocalPath set, the name is used unchanged as the target path; otherwise it
		// is resolved through StoragePaths.getStoragePath.
		this.localPath = absoluteLocalPath ? fileName : StoragePaths
				.getStoragePath(fileName, 20 * 1024 * 1024);// 最大20M

		this.unzip = unzip;
		this.position = position;
		downloader = DataPuller.getInstance();
	}

	public FileFetchTask(String url, String fileName) {
		// Resolves to the five-argument overload whose boolean is absoluteLocalPath, so this form
		// still unzips and uses a storage-resolved path.
		this(url, fileName, "", 0, false);
	}

	public FileFetchTask(String url, String fileName, String tag, int position) {
		this(url, fileName, tag, position, true, false);
	}

	public FileFetchTask(String url, String fileName, String tag, int position,
			boolean absoluteLocalPath) {
		this(url, fileName, tag, position, true, absoluteLocalPath);
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	protected String fetchFile(Void... params) {
		String result = null;
		// 文件如果在本地已有可用版文件，则从本地取
		result = BuyHintStore.findCachedFile(fileName);
		if (!TextUtils.isEmpty(result)) {
			return result;
		}

		boolean ok = downloader.getDownloadFile(url, localPath, true, -1);
		if (ok) {
			// Without unzip, or for names not ending in .zip, the downloaded localPath itself is
			// the result.
			result = localPath;
			if (unzip) {
				if (fileName.endsWith(ZIP_SUFFIX)) {
					// zip压缩包,解压
					result = ZipFileHelper.unzipFirstEntry(fileName, tag);
					// An empty unzip result counts as failure: the downloaded zip is deleted, and
					// the empty result leads onResult to removeFile.
					if (TextUtils.isEmpty(result)) {
						// 解压失败，删除zip
						try {
							new File(localPath).delete();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return result;

	}

	protected void onResult(String result) {
		super.onPostExecute(result);
		if (callback != null) {
			if (TextUtils.isEmpty(result)) {
				callback.removeFile(result, tag, position);
			} else {
				callback.onComplete(result, tag, position);
			}
		}
	}

	public static abstract class ResultCallback {
		public abstract void onComplete(String localFile, String tag,
				int position);

		/**
		 * Ignores its text and only reports codeYd000 through StatReporter.
		 */
		public void showError(String errorText) {
			StatReporter.reportEvent(StatCodes.codeYd000);
		}

		public void removeFile(String localFile, String tag, int position) {
			File file;
			// Renames an existing file to its absolute path plus "tmp", then calls delete on the
			// original File; any Throwable is only printed.
			try {
				file = new File(localFile);
				if (file.exists()) {
					file.renameTo(new File(file.getAbsoluteFile() + "tmp"));
					file.delete();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
