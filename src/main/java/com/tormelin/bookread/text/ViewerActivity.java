/*
 * Base screen of a text reader that turns a launch request into a parsed book. onCreate, or
 * restoreState for a replaced intent, reads the path and options from saved state or intent
 * extras, derives the lower-cased extension and posts messages to a main-thread handler. Message 2
 * runs loadBook, which scans neighboring text files in the background and posts message 1 so the
 * abstract parseBook runs, finishing the activity on failure. The scan fills nextFile and
 * previousFile, which openNextFile and openPreviousFile use to launch TextViewerActivity.
 * Unhandled message codes go to the subclass through onCustomMessage.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.bookread.R;
import com.tormelin.bookread.TextReaderActivity;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.PinyinComparator;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.SettingAll;
import com.tormelin.bookread.setting.TypefaceActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ViewerActivity extends TextReaderActivity {

	protected int actualOffset;
	protected int chapterCount = 0;
	protected int chapterIndex = 0;
	protected ArrayList<String> chapterTitles;
	protected String chapterTitle;
	protected ArrayList<String> compressEntryIds = null;
	protected String compressEntryPath = null;
	protected String compressFilePath = null;
	protected boolean hasStarted;
	protected String tempPath;
	protected String fileExtension = "";
	protected String filePath;
	protected String realPath;
	protected ArrayList<String> filePathList = null;
	/**
	 * Stays -1 only when onCreate finds no extras, since Bundle.getInt yields 0 for a missing key.
	 */
	protected int filePosition = -1;
	protected ArrayList<String> intentFileList = null;
	protected ArrayList<String> fileList;
	protected Intent intent = null;
	protected boolean isJumping;
	protected boolean isPaused;
	protected boolean isResumed;
	/**
	 * Created at the end of onCreate, so it stays null when onCreate returns early for lack of a
	 * path.
	 */
	protected AtomicBoolean loadingFlag;
	protected int lastPosition = -1;
	protected String chapterName;
	protected String lastPageText;
	protected String pendingPath;
	protected Handler messageHandler;
	protected File nextFile;
	protected String nextChapterName;
	protected File previousFile;
	protected String previousChapterName;
	protected int readingMode = 0;
	protected boolean purchaseHintShown;
	protected String pendingSelection;
	protected String pendingTitle;
	protected int pendingPageIndex = -1;
	protected int pendingChapterIndex = -1;
	protected String fallbackPath;
	protected ArrayList<String> pendingFileList = null;
	protected String sourceFrom = null;
	protected String primevalUrl = null;
	protected String pageTitle = "";

	protected void onBookReady(){

	}

	protected void onOffsetChanged(long offset){

	}

	protected abstract void parseBook(boolean noCache) throws Exception;

	protected abstract void onCustomMessage(int what, Object obj, Bundle data);

	protected abstract ChapterEntry createChapterEntry();

	/**
	 * Built with the no-argument Handler constructor inside onCreate, so it runs on the main
	 * thread's looper and every parse below runs there too.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On a parse exception it shows the error with realPath and finishes; the existence
			// check comes after parseBook, so it sees whatever realPath holds once parsing
			// returns.
			case 1: // parse book
				try {
					parseBook(false);
				} catch (Exception e) {
					Logger.error(e);

					ToastUtils.showLongText(String.format(getString(R.string.parse_error), realPath));
					finish();
					break;
				}

				if (TextUtils.isEmpty(realPath) || !new File(realPath).exists()) {
					ToastUtils.showLongText(String.format(getString(R.string.parse_error), filePath));
					finish();
					break;
				}

				break;
			case 2: // parse cache or book
				loadBook();

				break;
			case MSG_REFRESH:
				loadBookFallback();
				break;
			// Used by loadBookFallback: parses with noCache true and ignores any failure, so the
			// activity stays open.
			case MSG_PARSE_AUTO: // parse book
				try {
					parseBook(true);
				} catch (Exception e) {

				}

				break;
			// Also receives MSG_DELAYED_INIT, which has no case here.
			default:
				onCustomMessage(msg.what, msg.obj, msg.getData());
			}
		}
	}

	protected Bundle extras = null;

	/**
	 * Returns the intent stored by onCreate or restoreState, so after restoreState every later
	 * read sees the replaced intent.
	 */
	@Override
	public Intent getIntent(){
		return intent != null?intent:super.getIntent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// intent is still null here, so this is the platform intent, now kept for later getIntent
		// calls.
		intent = getIntent();
		if (savedInstanceState != null) {
			// A nested Bundle under "bundle" wins: its values are merged into the intent so later
			// getIntent reads see them, and the key is removed; without it the whole saved state
			// is used as extras.
			Object bundle = savedInstanceState.getBundle("bundle");
			if (bundle != null && bundle instanceof Bundle) {
				extras = (Bundle) bundle;
				intent.putExtras(extras);
				savedInstanceState.remove("bundle");
			} else {
				extras = savedInstanceState;
			}
		}

		// Extras are still null here only when there is no saved state, so they then come from the
		// launching intent.
		if (extras == null) {
			if (savedInstanceState != null) {
				Object bundle = savedInstanceState.getBundle("bundle");
				if (bundle != null && bundle instanceof Bundle) {
					extras = (Bundle) bundle;
					intent.putExtras(extras);
					savedInstanceState.remove("bundle");
				} else {
					extras = savedInstanceState;
				}
			} else {
				extras = getIntent().getExtras();
			}
		}

		if (extras != null) {
			filePath = extras.getString(KEY_ABSOLUTE_PATH);
			realPath = filePath;
			chapterName = extras.getString(KEY_CHAPTER_NAME);
			purchaseHintShown = extras.getBoolean(KEY_PURCHASE_HINT);
			filePathList = extras.getStringArrayList("filePathList");
			filePosition = extras.getInt("filePosition");
			compressFilePath = extras.getString("compressFileAbsolutePath");
			compressEntryIds = extras.getStringArrayList("compressEntryIdList");
			sourceFrom = extras.getString("from");
			actualOffset = extras.getInt(KEY_ACTUAL_OFFSET);
		}

		// Falls back to the path part of the intent's data URI.
		if (filePath == null && getIntent().getData() != null) {
			filePath = getIntent().getData().getPath();
			realPath = filePath;
		}

		// Without a path nothing is loaded and no handler exists, which onDestroy allows for.
		if (filePath == null)
			return;

		// Lower-cased suffix from the last dot, e.g. "/sdcard/Book.TXT" gives ".txt"; with no dot
		// the previous value, "" at first, is kept.
		int dot = filePath.lastIndexOf('.');

		fileExtension = dot >= 0 ? filePath.toLowerCase().substring(dot): fileExtension;

		messageHandler = new MessageHandler();
		// The 700 ms MSG_DELAYED_INIT reaches onCustomMessage; message 2 runs loadBook once
		// onCreate has returned to the looper.
		messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MSG_DELAYED_INIT, 0), 700);
		messageHandler.sendEmptyMessage(2);

		loadingFlag = new AtomicBoolean(false);
	}

	@Override
	protected void onDestroy() {
		// Drops a still-pending delayed init so onCustomMessage is not called after destroy.
		if (messageHandler != null) {
			messageHandler.removeMessages(MSG_DELAYED_INIT);
		}

		super.onDestroy();
	}

	protected void onPreLoad() {
	}

	protected void onPostLoad() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Resolves the path, starts the sibling scan on the shared network executor, then posts
	 * message 1 to parse. The scan and the parse run at the same time, so the neighbor fields may
	 * be set after parsing begins.
	 */
	protected void loadBook() {

		if (filePath == null) {
			filePath = getIntent().getDataString();
			realPath = filePath;
		} else if (isFileType(R.array.fileEndingText)) {
			realPath = filePath;
		}

		if (filePath == null) {
			return;
		}

		// 后台扫描本地文档
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object... params) {
				scanSiblingFiles(true);
				return null;
			}
		}.executeOnExecutor(NetExecutors.getExecutor());

		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(1);

			// hasStarted is set only when a handler exists to carry the parse request.
			hasStarted = true;
		}
	}

	/**
	 * Unlike loadBook, the sibling scan runs on the calling thread before the parse is posted, and
	 * the parse goes through MSG_PARSE_AUTO, which passes noCache true and swallows errors.
	 */
	protected void loadBookFallback() {
		if (filePath == null) {
			filePath = getIntent().getDataString();
			fallbackPath = filePath;
		} else if (isFileType(R.array.fileEndingText)) {
		}

		if (filePath == null) {
			return;
		}

		scanSiblingFiles(true);

		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(MSG_PARSE_AUTO);
			hasStarted = true;
		}
	}

	/**
	 * Reads the "chapterIndex" extra, mapping a missing or negative value to 0.
	 */
	private int acquirePower() {
		int index = getIntent().getIntExtra("chapterIndex", -1);
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	/**
	 * Exact match against the lower-cased dotted extension, so callers pass forms like ".txt".
	 */
	public boolean hasExtension(String extension){
		return fileExtension.equals(extension);
	}

	/**
	 * Checks the stored extension against the suffixes in a string-array resource.
	 */
	protected boolean isFileType(int endswithId) {
		return matchesFormat(fileExtension, endswithId);
	}

	protected boolean endsWithSuffix(String path, String suffix) {
		return path.endsWith(suffix);
	}

	protected boolean matchesFormat(String path, int arrayId) {
		return UiUtils.endsWithAnyFromArray(path, arrayId);
	}

	private boolean matchesAnyFormat(String path, int[] arrayIds) {
		for (int i = 0; i < arrayIds.length; i++) {
			if (matchesFormat(path, arrayIds[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * With a pending path the neighbors are cleared. Otherwise, only for text formats, the list
	 * comes from the "fileList" extra or from the parent directory's text files sorted with
	 * PinyinComparator, and the neighbors are the entries either side of filePath. Example: list
	 * [a, b, c] with filePath b gives previous a and next c; with filePath a, previous is null and
	 * next is b. If filePath is not in the list the neighbors keep their old values. Any exception
	 * is only logged.
	 */
	private void scanSiblingFiles(boolean force) {
		try {
			// 扫描兄弟文件
			if (hasPendingPath()) {
				nextFile = null;
				previousFile = null;
				nextChapterName = null;
				previousChapterName = null;
			} else if (isFileType(R.array.fileEndingText)) {
				// When extras is null this throws, and the catch below logs it with the neighbors
				// unchanged.
				fileList = this.extras.getStringArrayList("fileList");
				if (fileList == null) {
					File parentFile = new File(filePath);
					File[] files = parentFile.getParentFile().listFiles(
							new FileFilter() {
								// Keeps regular files whose lower-cased name has a text ending.
								public boolean accept(File file) {
									if (file.isFile()) {
										String fileFullPath = file.getName()
												.toLowerCase();

										return matchesAnyFormat(fileFullPath,
												new int[] {
														R.array.fileEndingText
												});
									}
									return false;
								}
							});
					// An empty or failed listing leaves fileList empty, which the size check below
					// also treats as no neighbors.
					if (files == null || files.length == 0) {
						nextFile = null;
						previousFile = null;
					}
					PinyinComparator c = new PinyinComparator();
					if (files != null) {
						Arrays.sort(files, c);
					}
					if (fileList == null) {
						fileList = new ArrayList<String>();
					}
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							fileList.add(files[i].getAbsolutePath());
						}
					}

				}

				if (fileList.size() <= 1) {
					nextFile = null;
					previousFile = null;
				} else {
					for (int i = 0; i < fileList.size(); i++) {
						if (fileList.get(i).equals(filePath)) {
							if (i == fileList.size() - 1) {
								nextFile = null;
							} else {
								nextFile = new File(fileList.get(i + 1));
							}
							if (i == 0) {
								previousFile = null;
							} else {
								previousFile = new File(fileList.get(i - 1));
							}
						}
					}
				}

				// Chapter names are always cleared for text files, so hasNextFile and
				// hasPreviousFile stay false after a scan until those names are set elsewhere.
				nextChapterName = null;
				previousChapterName = null;
			}

		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	protected boolean hasNextFile() {
		return nextFile == null || nextChapterName == null ? false : true;
	}

	/**
	 * 打开下一个文本文件
	 */
	protected boolean openNextFile(boolean isPlayBook, int isFromBook) {
        hasExtension(".txt");
        if (nextFile != null && nextFile.isFile()) {
            String fileFullPath = nextFile.getAbsolutePath();
            if (matchesFormat(fileFullPath, R.array.fileEndingText)) {
                onBeforeOpenNext();
                startReader(fileFullPath, null, isPlayBook, 0, isFromBook);
                finish();
            }

            return true;
		}

		return false;
	}

	/**
	 * Example: no primeval URL extra with ".txt" gives false; ".epub" with no URL and reading type
	 * 0 gives true; any URL gives false. So it is true only with no URL, an extension other than
	 * ".txt" and a reading type other than 1.
	 */
	protected boolean isPrimevalFlow() {
		if (TextUtils.isEmpty(getIntent().getStringExtra(
				KEY_PRIMEVAL_URL))
				&& hasExtension(".txt")) {
			return false;
		}

		return ReadSettings.getInstance().getReadingType() != 1
				&& TextUtils.isEmpty(getIntent().getStringExtra(
						KEY_PRIMEVAL_URL));
	}

	protected void onBeforeOpenNext(){
		
	}

	protected boolean hasPreviousFile() {
		return previousFile == null || previousChapterName == null ? false : true;
	}

	/**
	 * 打开上一个文本文件
	 */
	protected boolean openPreviousFile(int isFromBook) {
		if (previousFile == null && previousChapterName == null) {
			ToastUtils.showTopResLong(R.string.textBrowser_label_isHead);
			return false;
		}

        if (hasExtension(".zip")) {
			if (previousChapterName == null) {
				return false;
			} else if (matchesFormat(previousChapterName, R.array.fileEndingText)) {
				startReader(filePath, previousChapterName, false, 0, 0);

			}
			finish();
			return true;
		}

		String fileFullPath = previousFile.getAbsolutePath();

		if (matchesFormat(fileFullPath, R.array.fileEndingText)) {
			onBeforeOpenNext();
			ToastUtils.showLongText(getString(R.string.file_head_to_pre));
			
			startReader(fileFullPath, null, false, 0, 0);
			return true;
		}

		return false;
	}

	protected void startReader(String filePath, String compressEntryPath,
							   boolean isAutoBuy, int bookInfo, int isFromBook) {
		// The isAutoBuy flag is stored under KEY_AUTO_SCROLL and bookInfo under KEY_JUMP_STATE.
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtras(buildReaderBundle(filePath, compressEntryPath));
		intent.putExtra(KEY_AUTO_SCROLL, isAutoBuy);
		intent.putExtra(KEY_AUTO_PLAYBOOK, isFromBook);
		intent.putExtra(KEY_JUMP_STATE, bookInfo);
		startActivity(intent);
	}

	protected Bundle buildReaderBundle(String filePath,
									   String compressEntryPath) {
		// Passing fileList lets the next reader's scanSiblingFiles use it instead of listing the
		// directory again; chapter titles go along only for ".epub".
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", filePath);
		if (fileList != null)
			bundle.putStringArrayList("fileList", fileList);
        if (hasExtension(".epub") && chapterTitles != null) {
			bundle.putStringArrayList("cTitleList", chapterTitles);
		}

		return bundle;
	}

	protected void openSettings(boolean justTypeface) {
		// Both screens get the same two paths, and results come back with REQUEST_CODE_SETTING,
		// 1655.
		if (justTypeface) {
			Intent intent = new Intent(this, TypefaceActivity.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("real_path", realPath);
			startActivityForResult(intent, REQUEST_CODE_SETTING);
		} else {
			Intent intent = new Intent(this, SettingAll.class);
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("real_path", realPath);
			startActivityForResult(intent, REQUEST_CODE_SETTING);
		}
	}

	/**
	 * Builds and starts an intent for a text entry inside the archive, and updates chapterName.
	 */
	protected void openCompressedEntry(boolean isPlayBook, int jumpState, int isFromBook) {
		// For a ".zip" archive the chapter name is the entry name after the last "/", e.g.
		// "books/ch1.txt" gives "ch1.txt"; for other archives it is the whole entry path. Only
		// entries with a text ending start a viewer, and this activity is not finished.
		if (compressFilePath == null) {
			return;
		} else if (compressEntryPath != null) {
			if (compressFilePath.endsWith(".zip")) {
				chapterName = compressEntryPath.substring(compressEntryPath.lastIndexOf("/") + 1);
			} else {
				chapterName = compressEntryPath;
			}

			if (matchesFormat(compressEntryPath, R.array.fileEndingText)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean(KEY_AUTO_SCROLL, isPlayBook);
				bundle.putInt(KEY_AUTO_PLAYBOOK, isFromBook);
				bundle.putInt(KEY_JUMP_STATE, jumpState);
				bundle.putString("absolutePath", compressFilePath);
				bundle.putString("chapterName", chapterName);
				if ((isFromBook != 0) || isPlayBook) {
					bundle.putStringArrayList("filePathList", filePathList);
				} else {
					bundle.putStringArrayList("filePathList", filePathList);
				}
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath",
						compressFilePath);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList",
						compressEntryIds);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		return;
	}

	protected boolean hasPendingPath(){
		return !TextUtils.isEmpty(pendingPath);
	}

	protected String getBookIdFromQuery(String queryString) { 
		// Splits on "&" and returns the value of the first parameter whose key matches "bookid="
		// in any case, keeping the value's case: "a=1&BookId=42" gives "42". Null, empty or no
		// match gives "".
		if (queryString == null || queryString.equals(""))
			return "";

		// 判断下超链接是否合法
		if (TextUtils.isEmpty(queryString)) {
			return "";
		}

		String[] params = queryString.split("&");
		
		for (String param : params) {
			if (param.toLowerCase().startsWith("bookid=")) {
				return param.substring("bookid=".length());
			}
		}
		
		return "";
	}

	protected void resetProgress(){
		selectProgressCounter(false);
	}

	protected void selectProgressCounter(boolean showDisplay){
		if(showDisplay){
			int count = chapterCount;
		}
		else{
			int index = chapterIndex;
		}
	}

	protected String getResTypeFromQuery(String queryString) {
		// Same parsing as getBookIdFromQuery, for the "restype" key.
		if (queryString == null || queryString.equals(""))
			return "";

		String[] params = queryString.split("&");
		for (String param : params) {
			if (param.toLowerCase().startsWith("restype=")) {
				return param.substring("restype=".length());
			}
		}

		return "";
	}

	public void restoreState(Bundle savedInstanceState, Intent intentOld){
		// Replaces the intent and reloads the same fields as onCreate, plus the primeval URL and
		// the intent's file list. It needs messageHandler, which exists only if onCreate found a
		// path, and then posts the same delayed init and load messages.
		intent = intentOld;
		extras = getIntent().getExtras();
		if (extras != null) {
			filePath = extras.getString("absolutePath");
			realPath = filePath;
			chapterName = extras.getString("chapterName");
			purchaseHintShown = extras.getBoolean(KEY_PURCHASE_HINT);
			filePathList = extras.getStringArrayList("filePathList");
			filePosition = extras.getInt("filePosition");
			compressFilePath = extras.getString("compressFileAbsolutePath");
			compressEntryIds = extras.getStringArrayList("compressEntryIdList");
			primevalUrl = extras.getString(KEY_PRIMEVAL_URL);
			sourceFrom = extras.getString("from");
			actualOffset = extras.getInt(KEY_ACTUAL_OFFSET);
			intentFileList = extras.getStringArrayList("fileList");

		}

		if (filePath == null && getIntent().getData() != null) {
			filePath = getIntent().getData().getPath();
			realPath = filePath;
		}

		// An empty path keeps the previous extension.
		if (!TextUtils.isEmpty(filePath)) {
			int dot = filePath.lastIndexOf('.');
			fileExtension = dot >= 0 ? filePath.toLowerCase().substring(dot) : fileExtension;
		}

		messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
				MSG_DELAYED_INIT, 0), 700);
		messageHandler.sendEmptyMessage(2);
	}

	protected void applyPower() {
		pendingSelection = "";
	}


	/**
	 * Static, so the last click time is shared by every instance in the process.
	 */
	static protected long lastClickTime = 0;

	/**
	 * 快速多次点击判断
	 * 
	 * @param fastTime
	 *            两次点击间隔时间（毫秒）
	 * @return 上次调用距今超过fastTime时返回true；否则false
	 */
	public boolean isThrottled(long fastTime) {
		// The first call ever returns false, as lastClickTime is still 0. Calls at 1000 and then
		// 1600 ms with fastTime 500 return true, since 600 > 500; a second call at 1300 would
		// return false. Each call stores its own time.
		long currentTime = System.currentTimeMillis();
		boolean ok = (lastClickTime > 0) && ((currentTime - lastClickTime) > fastTime);
		lastClickTime = currentTime;
		return ok;
	}

	/**
	 * Plain holder pairing a chapter title with its offset, progress, index and chapter info;
	 * instances come from the abstract createChapterEntry.
	 */
	protected static class ChapterEntry {
		public long offset;
		public String title;
		public float progress;
		public int index;
		public BookChapterInfo chapterInfo;

		public ChapterEntry(String title, long offset, float progress, int index, BookChapterInfo chapterInfo) {
			this.title = title;
			this.offset = offset;
			this.progress = progress;
			this.index = index;
			this.chapterInfo = chapterInfo;
		}
	}

	public static final int JUMP_MODE_CHAPTER = 1;

	public static final int JUMP_MODE_PAGE = 2;

	public static final int JUMP_MODE_NONE = 0;
	public static final int MSG_CUSTOM_3 = 3;

	public static final int CHUNK_SIZE = 100 * 1000;

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_DONE = 4;

	// parse book
	public static final int MSG_PARSE_BOOK = 1;

	public static final int RESULT_NOT_FOUND = -1;
	public static final int RESULT_FAILED = -2;
	public static final int RESULT_CANCELLED = -3;

	public static final int REQUEST_CODE_BASE = 1654;
	public static final int REQUEST_CODE_SETTING = REQUEST_CODE_BASE + 1;

	// parse cache or book
	public static final int MSG_INIT = 2;
	/**
	 * Has no case in MessageHandler, so it goes to onCustomMessage.
	 */
	public static final int MSG_DELAYED_INIT = 4;

	public static final int MSG_REFRESH = 5;
	public static final int MSG_PARSE_AUTO = 6;

	public static final int CODE_RESTART = 9990;
	public static final int CODE_BASE = 10000;
	public static final int CODE_SHOW_HINT = CODE_BASE + 10;
	public static final int CODE_CLOSE = CODE_BASE + 30;

	/**
	 * 字段名
	 */
	public static final String KEY_BUNDLE = "bundle";

	/**
	 * The same string as the literal "absolutePath" used when bundles are built here, so onCreate
	 * reads both through this key.
	 */
	public static final String KEY_ABSOLUTE_PATH = "absolutePath";

	public static final String KEY_REAL_PATH = "real_path";

	public static final String KEY_LOCATION = "location";

	public static final String KEY_SECT_OFFSET = "sectOffset";

	public static final String KEY_CHAPTER_NAME = "chapterName";

	public static final String KEY_ACTUAL_OFFSET = "actualOffset";

	public static final String KEY_BOOK_ID = "bookId";

	public static final String KEY_CHAPTER_INDEX = "chapterIndex";

	public static final String KEY_PREVIOUS_CHAPTER = "previous_chapter";

	public static final String KEY_NEXT_CHAPTER = "next_chapter";

	public static final String KEY_ACTION = "action";

	public static final String KEY_IS_LAST = "isLast";

	public static final String KEY_PURCHASE_HINT = "key_purchase_hint";

	public static final String KEY_END_CONTENT_LIST = "key_end_content_list";
	
	public static final String KEY_AUTO_SCROLL = "key_auto_scroll";

	public static final String KEY_AUTO_PLAYBOOK = "key_auto_playbook";

	public static final String KEY_AUTO_PLAYBOOK_FROM_BOOKSHOP = "key_auto_playbook_from_bookshop";

	public static final String KEY_JUMP_STATE = "key_jump_state";

	public static final String KEY_PRIMEVAL_URL = "key_primeval_url";

	public static final int PAGE_NONE = 0;

	public static final int PAGE_PREVIOUS = -1;

	public static final int PAGE_UNKNOWN = -2;

	public static final int PAGE_MISSING = -3;

	public static final int NO_POSITION_VALUE = -1430;

	public static String cachedPath;

}
