package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.common.view.CommonDialog;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.listen.AutoPlayListener;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.listen.PlaySettings;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.MessageState;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.tts.TtsManager;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.common.ToastUtils;

import java.io.File;
import java.io.FileFilter;

// This file holds one section of the TextViewerActivity class. The section covers the
// jump and listen panels, the dialogs, scroll style handling, text search, and the
// moves between pages and chapters.
// Members declared elsewhere in the class that this section calls:
// protected boolean acquirePower()
// private void ensureBookId()
// private void clearLocalViewCache()
// public void restoreState(Bundle bundle, Intent intent)
// protected void applyPower()
// protected void saveReadingState()
// public boolean switchChapter(int chapterCount)
// private final void stopAutoScroll()
// private void stopAutoScroll(boolean stop)
// private synchronized void restartAutoScroll()
// private void waitForTextIdle()
// private void hideListenPanel()
// private void toggleListenMode(boolean on)
// private void startAutoPlay(boolean on)
// private void prepareAudioFile()
// protected void onBookReady()
// private void setSchemeIndex(int index)
public class TextViewerActivity extends ViewerActivity {
	public static final int MODE_ARCHIVE = 2;
	/**
	 * 页面刷新
	 */
	public static final int MSG_PAGE_REFRESH = 100012;

	private boolean chapterReady = true;
	
	private static final int MSG_CHECK_STATE = 100001;

	private String bookPath = null;
	private String bookName = null;

	private int listenFlag;

	private TextDraw textDraw = null;

	private volatile boolean autoScroll2 = false;// 自动翻页标识
	
	private Button searchButton = null;
	
	public static final int MSG_SHOW_TOOLBAR = 10;

	/**
	 * 顶部跳转提示
	 */
	private View hintHeadView = null;
	/**
	 * 底部跳转提示
	 */
	private View hintEndView = null;
	
	private boolean searching = false;
	private String searchKeyword = null;
	private CharsetUtils chapterDataHolder = null;
	public static final int ACTION_JUMP_BOTTOM = 1;
	public static final int ACTION_JUMP_TOP = 5;
	public static final int ACTION_JUMP_END = 11;
	private boolean jumpActive = false;
	private int mSearchIndex = 0;
	private long searchLocation = 0;
	private String chapterName4 = null;
	private int mSearchStartIndex = 0;
	private int scrollStyle = 0;
	
	public static final int CODE_EXIT = -12;
	protected int cleanupMode;
	boolean firstLoad = true;
	ReadSettings settings;
	public static final int CODE_SCROLL_PAGE = -5;

	AutoPlayListener bookStateTracker;
	Handler handler;
	private ReaderViewModelFactory bookLoader;
	private ScrollSpeedPanel autoScrollController;

	private void showJumpTop(){
		if (hintHeadView.getVisibility() != View.VISIBLE){
			hintHeadView.setVisibility(View.VISIBLE);
			findViewById(R.id.jumpother_head).setEnabled(true);
			findViewById(R.id.jumpi_head).setEnabled(true);
			
			Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);

			// The text panels slide down by 70 density units to make room for the top hint;
			// hideJumpTop slides them back by the same distance.
			TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, 70*settings.getDensity());
			slideDown.setDuration(300);
			slideDown.setFillAfter(true);

			statePanel.startAnimation(slideDown);
			textDraw.startAnimation(slideDown);
			hintHeadView.startAnimation(topAnim);
		}
	}
	
	private void hideJumpTop(){
		if (hintHeadView == null || hintHeadView.getVisibility() != View.VISIBLE) {
			return;
		}
		Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
	
		TranslateAnimation slideUp = new TranslateAnimation(0, 0, 70*settings.getDensity(), 0);
		slideUp.setDuration(300);
		slideUp.setFillAfter(true);
		// The view is hidden before the hide animation starts, so the visibility check at the top
		// keeps a second call from running the animation again.
		hintHeadView.setVisibility(View.GONE);
		
		findViewById(R.id.jumpother_head).setEnabled(false);
		findViewById(R.id.jumpi_head).setEnabled(false);

		hintHeadView.startAnimation(topAnim);
		textDraw.startAnimation(slideUp);
		statePanel.startAnimation(slideUp);
		
		// The listener is attached after start, but the animation still reports its end, which
		// clears jumpActive and the header flag only once the slide is done.
		slideUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpActive = false;
				textDraw.clearAnimation();
				textDraw.setHEshow(false);
			}
		});
	}
	
	/**
	 * 取消向上跳转章节
	 */
	private void cancelJump(){
		jumpActive = false;
		setSchemeIndex(-1);
	}
	
	private void hideJumpBottom(){
		if (hintEndView.getVisibility() != View.VISIBLE)
			return;
		Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);	
		Animation panelAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);	
		panelAnim.setFillAfter(true);

		hintEndView.setVisibility(View.GONE);
		
		findViewById(R.id.jumpother_end).setEnabled(false);
		findViewById(R.id.jumpi_end).setEnabled(false);
		hintEndView.startAnimation(bottomAnim);
		textDraw.startAnimation(panelAnim);
		statePanel.startAnimation(panelAnim);

		panelAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpActive = false;
				textDraw.clearAnimation();
				textDraw.setHEshow(false);
			}
		});
	}

	private class FlagHolder{
		public boolean flag;
		
		private FlagHolder(boolean flag){
			this.flag = flag;
		}
	}
	
	private class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				stopAutoScroll();
			}
		}
	}

	public class TextFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
        	
			if (matchesFormat(pathname.getName(), R.array.fileEndingText)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * States 1 and 2, or a locked keyguard, keep navigation inside this activity by restarting it
	 * with a new intent instead of finishing it.
	 */
	public boolean isTextMode(int playState){
		return playState == 1 || playState == 2 || UiUtils.isKeyguardLocked(this);
	}

	@Override
	protected Dialog onCreateDialog(final int mode) {
		Dialog dialog = null;
		switch (mode) {
		case 456: {
			// 屏幕方向选项与设置值之间错开一位
			int checkedItem = (settings.getOrientation() + 1) % 3;
			dialog = new CommonDialog.Builder(this).setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option, checkedItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Inverse of the shift used for the checked row: (which + 2) % 3 maps
							// row 1 back to 0 and row 0 back to 2, so reopening the dialog shows
							// the same choice.
							cleanupMode = (which + 2) % 3;
							acquirePower();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			break;
		}
		case 457:
		case 458:
			CommonDialog.Builder builder = new CommonDialog.Builder(this);
				builder.setTitle(R.string.title_listen_dialog);
				ScrollView scrollView = new ScrollView(this);
				TextView message = new TextView(this);
				message.setTextColor(getResources().getColor(R.color.common_black));
				message.setTextSize(20);
				message.setPadding(10, 10, 10, 10);
				message.setText(getString(R.string.hint_other_audio_palying));
				message.setScrollContainer(true);
				scrollView.addView(message);
				builder.setView(scrollView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (mode) {
						case 457:
							if (ttsPlayer == null) {
								prepareAudioFile();
								ttsPlayer = new ListenController(TextViewerActivity.this, textDraw, bookStateTracker, bookPath, bookName, listenFlag);
								ttsPlayer.showListenPanel();
								ttsPlayer.startPlayback(false);
							}
							
							if (settings.getReadMode() == 0){
								if (!textDraw.canScroll()){
									// In scroll mode (read mode 0) the view is moved to the first
									// line's offset before listening starts, so reading begins at
									// a line boundary.
									textDraw.handleScroll((float) (int)textDraw.getFirstLineOffset());
								}
							}
							
							// If playback cannot start, the controller is dropped so the next
							// confirm builds a fresh one through the null check above instead of
							// reusing a half-started player.
							if (!ttsPlayer.startPlay(false, false)){
								ttsPlayer.quitListenMode();
								ttsPlayer = null;
								return;
							}
							
							cleanupMode = 0;
							acquirePower();
							hideListenPanel();
							break;
						case 458:
							if (ttsPlayer != null)
								ttsPlayer.resumePlayback();
							hideListenPanel();
							break;
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				dialog = builder.create();
				break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * 关闭当前阅读器
	 */
	private void closeTextReader() {
		finishIfFromBrowser(0);
	}
	
	private void finishIfFromBrowser(int type) {
		// Only .txt books from the file browser or a chapter screen close here; other sources stay
		// open.
		if (hasExtension(".txt")) {
			if (sourceFrom != null && sourceFrom.equals("filebrowser")) {
				finish();
				return;
			}else if (sourceFrom != null && sourceFrom.endsWith("chapteractivity")) {
				finish();
			}
		}
	}
	
	/**
	 * 保存阅读位置
	 */
	private void saveReadLocation(ReadPosition position) {
		if (textDraw == null)
			return;

		// Page mode saves the horizontal location and index; scroll mode and any other mode save
		// the vertical ones.
		switch (settings.getReadMode()) {
		case 0:
			position.setOffset(textDraw.getReadLocation());
			position.setIndex(textDraw.getIndex());
			break;
		case 1:
			position.setOffset(textDraw.getShowLocation_h());
			position.setIndex(textDraw.getIndex_h());
			break;
		default:
			position.setOffset(textDraw.getReadLocation());
			position.setIndex(textDraw.getIndex());
			break;
		}
		position.setActualOffset(textDraw.getActualOffset());
	}
	
	public int displayMode = 0;
	private MessageState mPendingMessageHolder = null;
	
	public void startListening(){
		PlaySettings.setSimulateType(1);
		
		if (TtsManager.getInstance().isServiceInstalled()){
			if (ttsPlayer == null){
				prepareAudioFile();
				ttsPlayer = new ListenController(this, textDraw, bookStateTracker, bookPath, bookName, listenFlag);
				ttsPlayer.showListenPanel();
				ttsPlayer.startPlayback(false);
			}else
				ttsPlayer.startPlayback(false);
			
			startAutoPlay(true);
			if(autoScroll) {
				toggleListenMode(false);
			}
		}else{
			String path = PlaySettings.getIflytekApkPath();
			File file = new File(path);
			
			if (file.exists() && file.isFile() && file.length() > 0){
				AppUtils.installApk(this, path);
			}else{
				TtsManager.downloadComponent(TextViewerActivity.this, TtsManager.getInstance().getComponentInfo().url, path);
			}
		}
	}

	/**
	 * With no controller the state is 3, which isTextMode treats as not text mode unless the
	 * keyguard is locked.
	 */
	private int getListenState() {
		if (ttsPlayer != null) {
			return ttsPlayer.getPlayState();
		} else {
			return 3;
		}
	}

	private void initReader(boolean showToolbar,boolean autoPlayListen,boolean anim,boolean keepContent) {
		chapterReady = false;

		// 清除页面缓存
		clearLocalViewCache();

		// 停止自动滚动
		boolean autoScroll = false;
		if (autoScroll2) {
			autoScroll = true;
			stopAutoScroll(false);
		}

		// 等待排版完毕
		waitForTextIdle();

		if (hasPendingPath()) {
			mPendingMessageHolder = new MessageState(null);
			mPendingMessageHolder.setVisible(autoScroll);
		

			turnChapter(anim,keepContent);
			return;
		}
	}
	
	private void jumpToPage(final boolean showToolbar,final boolean autoPlayListen,final int index, final boolean showHint,final boolean keepContent) {
		chapterReady = false;
		switchChapter(chapterCount);
	}
	
	private void turnPage(boolean showToolbar, boolean autoPlayListen, int index, final boolean showHint, final boolean keepContent) {
		int direction = 0;
		chapterReady = false;
		// 清除页面缓存
		clearLocalViewCache();

		if (autoScroll2) {
			stopAutoScroll(false);
		}

		// 等待排版完毕
		waitForTextIdle();

		// 恢复上次挂起的翻页状态
		if(mPendingMessageHolder!=null){
			showToolbar = mPendingMessageHolder.isVisible();
			autoPlayListen = mPendingMessageHolder.isLocked();
			index = mPendingMessageHolder.getPosition();
		}

		if (hasPendingPath()) {
			jumpNextChapter(showToolbar, index, showHint, keepContent);
			return;
		}

		if (sourceFrom != null && sourceFrom.equals("RARBrowser")) {
			// At the last archive entry there is nothing further to open, so only the scheme index
			// is reset.
			if (filePosition == filePathList.size() - 1) {
				setSchemeIndex(-1);
				return;
			}

			// While the first request is shown as a hint, the call is parked in
			// mPendingMessageHolder and the view is set to index 2; the next call restores these
			// arguments before continuing.
			if (!isTextMode(index) && textDraw!=null && textDraw.isPageModeNormal() && showHint){
				mPendingMessageHolder = new MessageState(null);
				mPendingMessageHolder.setPosition(index);
				mPendingMessageHolder.setVisible(showToolbar);
				mPendingMessageHolder.setLocked(autoPlayListen);

				textDraw.setCurrentIndex(2);
				return;
			}

			filePosition = filePosition + 1;
			if(compressEntryIds!=null){
				// Entry ids are kept in step with filePathList by position, so both are read with
				// the same filePosition.
				chapterIndex = Integer.parseInt(compressEntryIds.get(filePosition));
        		applyPower();
			}
			compressEntryPath = filePathList.get(filePosition);

			openCompressedEntry(showToolbar, showHint ? -2 : direction, index);
			if(isTextMode(index))
				return;
			
			// Outside text mode the archive entry opens in another reader, so this one finishes
			// with a slide-left transition.
			finish();
			overridePageTransition(R.anim.in_from_right, R.anim.out_to_left);
		}else if (hasExtension(".ndb") || hasExtension(".umd")){
			if (settings.getReadMode() == 1){
				textDraw.getShowLocation_h();
				textDraw.getIndex_h();
			}else{
				textDraw.getReadLocation();
				textDraw.getIndex();
			}
			
			setSchemeIndex(-1);
		}else if (getIntent().getStringExtra("key_primeval_url") != null){
				
				jumpNextChapter(showToolbar, index, showHint, false );
			return;
		}else{
			if(!hasExtension(".txt") && !isTextMode(index) && hasNextFile() && (textDraw!=null && textDraw.isPageModeNormal()&& showHint))
			{
				
				mPendingMessageHolder = new MessageState(null);
				mPendingMessageHolder.setPosition(index);
				mPendingMessageHolder.setVisible(showToolbar);
				mPendingMessageHolder.setLocked(autoPlayListen);
				textDraw.setCurrentIndex(2);
				
				return;
			}
			
			// When no next file opens, the chapter switch in the view is reset so it does not stay
			// in its turning state.
			if (!openNextFile(showToolbar, index)) {
				textDraw.resetChapterSwitch();
				return;
			}
			
			overridePageTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 加载下一页
	 */
	private boolean tryPreloadNext() {
		ensureBookId();
		if (!TextUtils.isEmpty(pendingPath)) {
			preloadNextChapter();
			return true;
		}
		return false;
	}
	
	private void preloadNextChapter() {
		if(loadingFlag!=null){
			// A load already in progress is not started twice; the later request is only logged.
			if(loadingFlag.get()){
				Log.e("turnOnlinePreLoadNextPage", "processing");
				return;
			}else{
				loadingFlag.compareAndSet(true, true);
			}
		}
		
		// The next chapter is always chapterIndex + 1, worked out from the current index rather
		// than the previous count.
		chapterCount = chapterIndex;
		++chapterCount;
		getViewModel(ChapterBuyViewModel.class, bookLoader).loadChapterWithRetry(chapterCount);
	}
	
	
	/**
	 * 跳转到本地的下一个文档
	 */
	@Override
	protected boolean openNextFile(final boolean autoScroll,final int mode) {
		if(isTextMode(mode)){
			// With neither a next file nor a next chapter name, the book is treated as finished
			// and no state is saved.
			if (nextFile == null && nextChapterName == null) {
				onBookReady();
				return false;
			}
			if(textDraw!=null){
				// The actual offset is copied before saveReadingState so the saved position
				// matches what is on screen.
				actualOffset=(int) textDraw.getActualOffset();
			}
			
			saveReadingState();

			if (nextFile == null) {
				ToastUtils.showTopResLong(R.string.textBrowser_label_isEnd);
				onBookReady();
				return false;
			}

			// Only text-format files are reopened here; any other next file still returns true
			// without opening anything.
			if (matchesFormat(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
				startReader(nextFile.getAbsolutePath(), null, autoScroll, 0, mode);
			}
			return true;
		}else
			return super.openNextFile(autoScroll,mode);
	}

	/**
	 * 启动阅读器
	 */
	@Override
	protected void startReader(final String path, final String chapterName, final boolean autoScroll, final int bytePos,final int playstate) {
		if(isTextMode(playstate)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtras(buildReaderBundle(path, chapterName));
			intent.putExtra("key_auto_scroll", autoScroll);
			intent.putExtra("key_auto_playbook", playstate);
			intent.putExtra("key_jump_state", bytePos);
			// In text mode the new intent is fed to restoreState so the current activity reloads
			// in place instead of starting a new one.
			restoreState(null, intent);
		} else {
			super.startReader(path, chapterName, autoScroll, bytePos, playstate);
			finish();
		}
	}

	/**
	 * 本地压缩包文件打开
	 */
	@Override
	protected void openCompressedEntry(final boolean autoScroll,final int direction,final int playstate) {
		// Without an archive path nothing can open, in either mode.
		if (compressFilePath == null) {
			return;
		}

		if(!isTextMode(playstate)){
			super.openCompressedEntry(autoScroll, direction, playstate);
			return;
		}

		if (compressEntryPath != null) {
			chapterName = compressEntryPath;

			if (matchesFormat(compressEntryPath, R.array.fileEndingText)) {
				Intent intent = new Intent(this, TextViewerActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", autoScroll);
				bundle.putInt("key_auto_playbook", playstate);
				bundle.putInt("key_jump_state", direction);
				bundle.putString("absolutePath", compressFilePath);
				bundle.putString("chapterName", chapterName);
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath", compressFilePath);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList",
						compressEntryIds);

				intent.putExtras(bundle);
				restoreState(null, intent);
				return;
			}
		}
	}
	
	private void applyScrollStyle() {
		if (settings.getReadMode() == 0){
			scrollStyle = settings.getScrollStyle();
						
			String scrollStyleArray[] = {getResources().getString(R.string.otherSetting_label_scrollByPels), getResources().getString(R.string.otherSetting_label_scrollByLine), getResources().getString(R.string.otherSetting_label_scrollByPage)};
		}else{
			scrollStyle = 0;
			String[] scrollStyleArray = {getResources().getString(R.string.otherSetting_label_scrollByPage)};
		}
		
		// Page mode (read mode 1) always stores scroll style 3; only scroll mode keeps the chosen
		// style.
		if(settings.getReadMode() == 0)
			settings.setScrollStyle(scrollStyle);
		else
			settings.setScrollStyle(3);

		this.scanSiblingFiles(true);
		autoScroll2 = true;
		restartAutoScroll();
		
		if (autoScrollController != null)
			autoScrollController.show(false);		
	}
	
	private void showScrollStyleDialog(){
		String[] scrollStyleArray = {getResources().getString(R.string.lr_scrollByLine), getResources().getString(R.string.otherSetting_label_scrollByPage)};
		// The dialog lists two styles, so a stored style outside 0..1 resets to 0 to keep the
		// checked row valid.
		if (scrollStyle > scrollStyleArray.length - 1 || scrollStyle < 0)
			scrollStyle = 0;
		
		CommonDialog.Builder builder = new CommonDialog.Builder(TextViewerActivity.this, R.style.new_dialog, true);
		builder.setTitle(R.string.otherSetting_label_scrollStyle)
		.setSingleChoiceItems(scrollStyleArray, scrollStyle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				scrollStyle = which;
				if(scrollStyle==0){
					ReadSettings.getInstance().scrollByLine = true;
                   scanSiblingFiles(true);
					
				}
				else{
					ReadSettings.getInstance().scrollByLine = false;
					scanSiblingFiles(true);
				}

				autoScroll2 = true;
				if (autoScrollController != null)
					autoScrollController.show(false);
				restartAutoScroll();
				
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ReadSettings.getInstance().scrollByLine = false;
				autoScroll2 = false;
			}
		}).show();
				
	}
	
	public void scanSiblingFiles(final boolean showToolbar) {
		int pageMode = settings.getScrollStyle();
		int type = -1;
		// Page mode shows the toast as style 2 whatever the stored style; every style shows the
		// same start or end message.
		if(settings.getReadMode() == 1){
			type = 2;
		}else{
			type = pageMode;
		}
		switch (type) {
		case 0: //像素滚动
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		case 1: //整行滚动
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		case 2://整页模式
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		case 3://翻页模式
			ToastUtils.showTopResLong(showToolbar?R.string.start_scroll:R.string.end_scroll);
			break;
		default:
			break;
		}
	}
	
	private void startSearch() {
		if (searchButton != null)
			searchButton.setEnabled(false);

			messageHandler.sendEmptyMessage(4);
		
		if (textDraw != null)
			textDraw.setWaiting(true);
		
		// The search runs off the UI thread and reports only through messageHandler; the button is
		// disabled and textDraw set waiting beforehand so no second search starts meanwhile.
		new Thread(){
			public void run(){
				while (searching){
					try{
				if (mSearchStartIndex < 0 || chapterName4 == null || mSearchStartIndex >= chapterName4.length()){
					// The location is read before readText so it marks where the returned chunk
					// starts; the hit message pairs it with the index inside that chunk.
					searchLocation = chapterDataHolder.getLocation();
					chapterName4 = chapterDataHolder.readText();
					
					mSearchStartIndex = 0;
					
					// A null chunk means the text is exhausted, so the search ends with message
					// 100003 and without the 100004 cleanup below.
					if (chapterName4 == null){
						messageHandler.sendEmptyMessage(100003);
						return;
					}
				}

				// indexOf continues from the end of the previous hit, so repeated searches step
				// through every match in the chunk; a negative result falls into the reload branch
				// on the next loop and pulls the next text chunk.
				mSearchStartIndex = chapterName4.indexOf(searchKeyword, mSearchStartIndex);

				if (mSearchStartIndex >= 0){
					mSearchIndex++;
                    Logger.info("find:"+mSearchStartIndex+","+searchLocation);
					Bundle bundle = new Bundle();
					bundle.putLong("location", searchLocation);
					bundle.putInt("index", mSearchStartIndex);
					Message msg = messageHandler.obtainMessage();
					msg.what = 100002;
					msg.setData(bundle);
					msg.sendToTarget();
					
					// Advancing past the whole keyword keeps a match from being found again; for a
					// 3-character keyword found at 10 the next search starts at 13.
					mSearchStartIndex = mSearchStartIndex + searchKeyword.length();
					return;
				}
					}catch(Exception e){
						searching = false;
						Logger.error(e);
					}
				}

				if (!searching){
					chapterName4 = null;
					messageHandler.sendEmptyMessage(100004);
				}
				
			}
		}.start();
	}

	private LinearLayout.LayoutParams weightParams = null;

	private LinearLayout.LayoutParams getWeightedParams(){
		// Built once and shared, so every caller gets the same fill-parent, weight 1 params
		// object.
		if (weightParams == null){
			weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			weightParams.weight = 1;
		}
		
		return weightParams;
	}
	
	private ListenController ttsPlayer = null;
	
	public boolean autoScroll = false;
	
	private StatePanelView statePanel;
	
	/**
	 * Always returns false; the tag is cleared whether or not it held a FlagHolder.
	 */
	private boolean clearViewTag(int id) {
		View view = findViewById(id);
		if(view!=null){
			Object tag = view.getTag();
			if(tag!=null&&tag instanceof FlagHolder){
				boolean flag = ((FlagHolder) tag).flag;
			}
			view.setTag(null);
		}
		return false;
	}
}
