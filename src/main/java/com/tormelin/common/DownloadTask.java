/*
 * Downloads a batch of items in the background, processing the items added before execute in list
 * order. Each item is skipped when a cached copy exists; otherwise it is downloaded, and on
 * success it is passed to ZipFileHelper.unzipFirstEntry. After every item, done is incremented and
 * publishProgress triggers reportProgress on the main thread, which reports done/total to the
 * progress listener.
 */
package com.tormelin.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.apilib.data.DataLoader;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.storage.StoragePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadTask extends AsyncTask<Void, Void, Void> {

	/**
	 * URL_KEY, NAME_KEY and FILE_PATH_KEY name the entries downloadAll reads from each item map.
	 */
	public static String URL_KEY = "url";
	public static String NAME_KEY = "name";
	public static String FILE_PATH_KEY = "filePath";
	public static String INDEX_KEY = "index";

	private ProgressCallback progressListener;
	private ItemCallback itemListener;

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private int total = 0;
	private int done = 0;
	private DataLoader downloader = DataPuller.getInstance();

	@Override
	protected Void doInBackground(Void... params) {
		return downloadAll(params);
	}

	protected void onProgressUpdate(Void... values) {
		reportProgress(values);
	}

	public void setItemListener(ItemCallback callback) {
		itemListener = callback;
	}

	public void setProgressListener(ProgressCallback callback) {
		progressListener = callback;
	}

	public void addItems(List<Map<String, String>> newItem) {
		this.items.addAll(newItem);
		// total is recomputed from the whole list and is the divisor for progress; with two items
		// added before execute, the listener sees 0.5 and then 1.0.
		total = items.size();
	}

	protected Void downloadAll(Void... params) {
		String url = "";
		String name = "";
		String filePath = "";

		for (Map<String, String> item : items) {

			url = item.get(URL_KEY);
			if (itemListener != null) {
				// The item listener sees each map before its download starts, on the background
				// thread.
				itemListener.onItem(item);
			}
			filePath = item.get(FILE_PATH_KEY);
			name = item.get(NAME_KEY);

			boolean flag = true;

			String fullFilePath = StoragePaths.getStoragePath(filePath,
					20 * 1024 * 1024);

			// The cache check goes through findCachedFile with filePath, separate from the
			// fullFilePath download target; a cache hit sets flag to false, so nothing is unzipped
			// either.
			if (!TextUtils.isEmpty(BuyHintStore.findCachedFile(filePath))) {
				// 本地文件已存在
				flag = false;
			} else {
				flag = downloader.getDownloadFile(url, fullFilePath, true, -1);
			}

			if (flag) {
				ZipFileHelper.unzipFirstEntry(filePath, name);
			}
			// Counted whether the item was cached, downloaded or failed, so done equals total
			// after the last item.
			done++;
			publishProgress();
		}

		return null;
	}

	protected void reportProgress(Void... values) {
		super.onProgressUpdate(values);
		if (progressListener != null) {
			progressListener.onProgress((float) done / total);
		}
	}

	public interface ItemCallback {
		public void onItem(Map<String, String> item);
	}

	public interface ProgressCallback {
		public void onProgress(float progress);
	}

	public interface FileCallback {
		public void onFile(String path);
	}
}
