package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.tormelin.bookread.R;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.StatusViewHelper;
import com.tormelin.bookread.common.TopMenu;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.core.listen.ListenEngine;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.core.reader.TextReader;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.menu.BottomMenuHelper;
import com.tormelin.bookread.text.note.NotePopupWindow;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.content.ContentReadActivity;
import com.tormelin.content.response.BookBasicInfo;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class TextViewerActivity extends ViewerActivity {
    public static final int INVALID_INDEX = -2;
    public static final int MODE_DEFAULT = 4;
    public static final int MSG_END_JUMP = -8;
    public static final int REQUEST_CODE_CHAPTER = 100009;
    public static final String BUTTON_CLICK_ACTION = "com.tormelin.notifications.intent.action.ButtonClick";
    public static final String BUTTON_ID_EXTRA = "ButtonId";
    public static final int MODE_VERTICAL = 2;
    public static final int LANDSCAPE_MODE = 3;
    public static Bundle autoScrollBundle = null;
    public long lastPageTurnTime;
    public TextViewerActivity.ReaderCallback readerCallback;
    public boolean autoScrolling;
    public int autoPlayMode;
    private FrameLayout contentFrame;
    private ImageView revokeButton;
    private StatusViewHelper mStatusViewHelper;
    private BrightnessRegulator brightnessHelper;
    private JumpPanelHelper jumpPanelHelper;
    private StatePanelView statePanel;
    private NotePopupWindow notePopup;
    private View bottomBar2;
    private TopMenu bookLoaderHelper;
    private MenuGridAdapter menuAdapter;
    private TextReader currentReader = null;
    private TextDraw textDraw = null;
    private int readIndex = 0;
    private long readLocation = 0L;
    private volatile boolean autoScroll2 = false;
    private RangeSeekBar progressSeekBar = null;
    private EditText dialogInput = null;
    private View bottomBar = null;
    private TextView percentText = null;
    private TextView chapterText = null;
    private View jumpPanel = null;
    private View loadingView = null;
    private View bottomMenuView = null;
    private View mMainMenu = null;
    private Button searchButton = null;
    private EditText chapterInput = null;
    private float progressPercent = 0.0F;
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    private Animation showLeftAnimation = null;
    private Animation hideLeftAnimation = null;
    private Animation showRightAnimation = null;
    private Animation hideRightAnimation = null;
    private View hintHeadView = null;
    private View hintEndView = null;
    private boolean initialLoad = true;
    private ListenController ttsPlayer = null;
    public int autoScrollTick = 0;
    private Boolean chapterSwitchPending = false;
    private boolean autoPlaying = false;
    private TextReplacer chapterTracker = new TextReplacer();
    public boolean autoScroll = false;
    private boolean firstRun = true;
    ReadSettings settings;
    ReadController readController;
    Handler mHandler;
    View.OnClickListener mTrackClickListener;
    int savedIndex;
    int savedOffset;
    private Handler mJumpHandler;
    private TextWatcher keywordWatcher;
    private View.OnClickListener mSearchClickListener;
    private View.OnClickListener backClickListener;
    public Handler chapterHandler;
    private Handler hideMessageHandler;
    ListenEngine listenEngine;

    public class classFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (matchesFormat(pathname.getName(), R.array.fileEndingText))
                return true;
            return false;
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                pauseReading();
            }
        }
    }

    private void initJumpAndSearchViews() {
        progressSeekBar = (RangeSeekBar) jumpPanel.findViewById(R.id.seek);

        jumpPanel.findViewById(R.id.panel_jump).setVisibility(View.VISIBLE);

        bottomBar = jumpPanel.findViewById(R.id.jump_panel);
        percentText = (TextView) jumpPanel.findViewById(R.id.tv_percent_text);
        chapterText = (TextView) jumpPanel.findViewById(R.id.tv_percent_chapter);
        // These touch listeners consume every touch on the jump panel and its children, so taps on
        // the panel never reach the page underneath and never turn it.
        jumpPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        jumpPanel.findViewById(R.id.panel_jump).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        bottomBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        percentText.setText(progressPercent + "%");
        chapterText.setText(tempPath);
        percentText.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                View dialog = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.jump_percent, null);

                dialogInput = (EditText) dialog.findViewById(R.id.input_percent);
                String text = percentText.getText().toString();
                // The hint is the current percent text with its trailing "%" removed, so "37.5%"
                // gives a hint of "37.5".
                dialogInput.setHint(text.substring(0, text.length() - 1));

                dialogInput.setHintTextColor(getResources().getColor(R.color.alpha_gray));
                dialogInput.setSelection(0);
                if(dialogInput.getText() instanceof Spannable){
                    Selection.setSelection(dialogInput.getText(), dialogInput.getText().toString().length());
                }
                dialogInput.addTextChangedListener(keywordWatcher);
                dialogInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any of these editor actions only closes the keyboard; the typed value is
                        // handled by the text watcher.
                        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_GO) {
                            UiUtils.hideKeyboard(dialogInput);
                            return true;
                        }
                        return false;
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }});
        // The seek bar works in tenths of a percent: 37.5% is set as progress 375, so the bar
        // spans 0 to 1000.
        progressSeekBar.setProgress(Math.round(progressPercent*10));
        progressSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Converts the bar's raw value back to a percent with two decimals, e.g. 375 shows
                // "37.50%".
                percentText.setText(String.format("%.2f", view.getLeftSeekBar().H() / 10f) + "%");
                chapterText.setText(textDraw.getChapterTitle());
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (textDraw != null) {
                    textDraw.refreshNoteHighlights();
                }

                // Before a drag starts, the current position is pushed onto the history so the
                // revoke button can return to it; a position is pushed only when the history is
                // empty or has entries after the current one.
                if (textDraw != null && textDraw.getStateList() != null) {
                    PositionHistory stateList = textDraw.getStateList();
                    if (stateList.isEmpty() || stateList.hasNext()) {
                        ReadPosition state = new ReadPosition();

                        saveReadLocation(state);

                        stateList.push(state);

                        updateRevokeButton();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Dividing by 1000 turns the raw value into a fraction of the book, e.g. 375
                // becomes 0.375.
                jumpToProgress(view.getLeftSeekBar().H() / 1000f);

                if (textDraw != null
                        && textDraw.getStateList() != null) {
                    // The delayed message lets the jump finish before the handler acts on the
                    // position history.
                    mJumpHandler.sendEmptyMessageDelayed(3326, 300);
                }
            }
        });
        mMainMenu = findViewById(R.id.search_panel);
        searchButton = (Button) findViewById(R.id.search_start_button);
        searchButton.setOnClickListener(mSearchClickListener);
        chapterInput = (EditText) findViewById(R.id.keyword_text);

        chapterInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && textDraw != null) {
                    textDraw.setKeyWorkRequest(true);
                }
            }
        });
        findViewById(R.id.top_title_back).setOnClickListener(backClickListener);

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        hideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_left_anim);
        showLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.show_left_anim);
        hideAnimation.setDuration(200);
        showAnimation.setDuration(200);
        hideLeftAnimation.setDuration(200);
        showLeftAnimation.setDuration(200);
        showRightAnimation = AnimationUtils.loadAnimation(this, R.anim.show_right_anim);
        hideRightAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_right_anim);
        showRightAnimation.setDuration(200);
        hideRightAnimation.setDuration(200);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are always consumed so the system volume does not change when the
        // same keys turn pages.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // While auto play runs, the menu key is swallowed so the menu cannot open over it.
        if(keyCode==KeyEvent.KEYCODE_MENU&&autoPlaying){
            return true;
        }
        
        // Returning false lets the headset hook key go to the media handling instead of the
        // reader.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return false;
        }
        // The listen player sees keys first; if it handles one, nothing below runs.
        if (ttsPlayer != null && ttsPlayer.handleKeyEvent(keyCode, event)) {
            return true;
        }
        // Any key other than volume stops auto play mode, tells the user, and clears the resumed
        // flag.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && !chapterSwitchPending && autoPlayMode != 0) {
            ToastUtils.showTopResLong(R.string.display_end_listening);
            autoPlayMode = 0;
            isResumed = false;
        }
        // Until the first load finishes, every remaining key is swallowed.
        if (initialLoad) {
            return true;
        }
        // When the head or end hint is showing, a key in its direction acts as a click on it; any
        // other key just hides the hint and then goes on to normal handling.
        if (hintHeadView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                View head = findViewById(R.id.jumpi_head);
                if (head != null) {
                    head.performClick();
                }
                hideJumpTop();
                return true;
            } else {
                hideJumpTop();
            }
        } else if (hintEndView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                View end = findViewById(R.id.jumpi_end);
                if (end != null) {
                    end.performClick();
                }
                hideJumpBottom();
                return true;
            } else {
                hideJumpBottom();
            }
        } else if ((autoScroll2 || autoScrolling) && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            stopAutoScroll(true);
            return true;
        }
        // The menu key closes the topmost open panel, checked in this order, and opens the menu
        // only when none is open.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                return true;
            }
            if (brightnessHelper != null && brightnessHelper.isPanelShowing()) {
                brightnessHelper.hide();
            } else if (null != notePopup && notePopup.isShowing()) {
                notePopup.dismiss();
                textDraw.setPopWndShowing(false);
                return true;
            }
            if (dismissNoteDialog()) {
                return true;
            }
            if (jumpPanel.getVisibility() == View.VISIBLE || bottomMenuView.getVisibility() == View.VISIBLE) {
                hideMenu();
            } else if (isMenuVisible()) {
                hideSearchPanel();
            } else if (bottomBar2.getVisibility() == View.VISIBLE) {
                hideSettingPanel();
            } else if (findViewById(R.id.LinearLayoutListener) != null && findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenPanel();
            } else {
                showMenu();
            }
            return true;
        } else if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) || textDraw == null || !textDraw.isSelecting()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // If volume key paging is turned off, returning false lets the system change the
                // volume.
                if (!ReadSettings.getInstance().isVolumeKeyPageTurn()) {
                    return false;
                }
                if (textDraw != null && textDraw.isSelecting()) {
                    return true;
                }
                // Volume paging runs only when a chapter switch is pending and the reader is not
                // resumed; otherwise the key is consumed without turning a page.
                if (!chapterSwitchPending) {
                    return true;
                }
                if (isResumed) {
                    return true;
                }
                if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                    return true;
                }
                if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
                if (dismissNoteDialog()) {
                    return true;
                }
                if (jumpPanel.getVisibility() != View.VISIBLE) {
                    try {
                        long currentTime = System.currentTimeMillis();
                        // Page turns closer than 200 ms apart are dropped so a held or repeating
                        // key does not skip pages.
                        if (currentTime - lastPageTurnTime > 200) {
                            lastPageTurnTime = currentTime;
                            // Page turn mode 0 uses prevPage; other modes use the animated turn,
                            // which is not tried on the first page.
                            if (settings.getPageTurnMode() == 0) {
                                textDraw.prevPage();//pre page
                            } else {
                                if (!textDraw.isFirstPage()) {
                                    textDraw.turnToPrevPage();
                                }
                            }
                        }
                    } catch (IOException e) {
                        Logger.e(e);
                    }
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (!ReadSettings.getInstance().isVolumeKeyPageTurn()) {
                    return false;
                }
                if (textDraw != null && textDraw.isSelecting()) {
                    return true;
                }
                if (!chapterSwitchPending) {
                    return true;
                }
                if (isResumed) {
                    return true;
                }
                if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                    return true;
                }
                if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
                if (dismissNoteDialog()) {
                    return true;
                }
                if (jumpPanel.getVisibility() != View.VISIBLE) {
                    try {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastPageTurnTime > 200) {
                            lastPageTurnTime = currentTime;
                            // Same rules as volume up: mode 0 uses nextPage, and other modes do
                            // not turn past the last page.
                            if (settings.getPageTurnMode() == 0) {
                                textDraw.nextPage();//next page
                            } else {
                                if (!textDraw.isLastPage()) {
                                    textDraw.turnToNextPage(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    return true;
                }
            }
            // Unlike the left key, the right key does not return here and falls through to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && jumpPanel.getVisibility() != View.VISIBLE) {
                // A D-pad turn clears the jump history, so undo cannot return to a position saved
                // before it.
                textDraw.getStateList().clear();
                if (settings.getPageTurnMode() == 0) {
                    textDraw.nextPage();
                } else {
                    textDraw.turnToNextPage(false);
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && jumpPanel.getVisibility() != View.VISIBLE) {
                textDraw.getStateList().clear();
                try {
                    if (settings.getPageTurnMode() == 0) {
                        textDraw.prevPage();
                    } else {
                        textDraw.turnToPrevPage();
                    }
                } catch (IOException e) {
                    Logger.e(e);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出阅读界面
                if (ttsPlayer != null && ttsPlayer.unlockScreen()) {
                    return true;
                }
                if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
                if (dismissNoteDialog()) {
                    return true;
                }
                // Back closes the topmost panel first, in the same order as the menu key, and
                // leaves the reader only when no panel is open.
                if (brightnessHelper != null && brightnessHelper.isPanelShowing()) {
                    brightnessHelper.hide();
                } else if (jumpPanel.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else if (isMenuVisible()) {
                    hideSearchPanel();
                } else if (bottomBar2.getVisibility() == View.VISIBLE) {
                    hideSettingPanel();
                } else if (findViewById(R.id.LinearLayoutListener) != null && findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                    hideListenPanel();
                } else // 非干扰面板状态：直接退出
                if (isThrottled(800)) {
                    // On this device model the window is first forced out of full screen, and the
                    // exit is left to the handler message 50 ms later.
                    if (Build.MODEL.equals("HTC One X")) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        mHandler.sendEmptyMessageDelayed(0, 50);
                    } else {
                        exitReader();
                    }
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitReader() {
        // If scroll model is positive and the chapter index is still below it on the first run, a
        // dialog is shown instead of finishing.
        if (UiUtils.scrollModel > 0 && chapterIndex < UiUtils.scrollModel && firstRun) {
            showDialog(462);
        } else {
            finishReading();
        }
    }

    private void finishReading() {
        // Clearing the static bundle keeps old auto scroll state from carrying over to the next
        // reader instance.
        autoScrollBundle = null;
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { 
        return super.onTouchEvent(event);
    }

    /**
     * 字号限制在 12 到 30 之间
     */
    private int formatFontSize(float fontSize) {
        int size= Math.round(fontSize);
        if (size > 30)
            size = 30;
        else if (size < 12)
            size = 12;
        return size;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While auto play runs, all touches are swallowed.
        if(autoPlaying){
            return true;
        }
        if(ttsPlayer!=null&&ttsPlayer.handleTouch(ev)){
            return true;
        }
        // The superclass always gets the event, but this method always returns false; the touching
        // flag is cleared only on a finger lift while the page is still.
        super.dispatchTouchEvent(ev);
        
        if (textDraw != null && !textDraw.isAnimating() && !textDraw.isScrolling() && !textDraw.isFlinging()) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                settings.setTouching(false);
                break;
            default:
                break;
            }
            return false;
        }

        return false;

    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Trackball input goes to the text view only when no page animation is running.
        if (null != textDraw && !textDraw.isAnimating() ) {
            return textDraw.onTrackballEvent(ev);
        }
        return false;
    }

    private void openContentReader() {
        ensureBookId();
        // Does nothing if the book info has not been loaded yet.
        BookBasicInfo bookInfo = (BookBasicInfo) getViewModel(ChapterBuyViewModel.class).getBookBasicInfo().getValue();
        if (bookInfo != null) {
            ContentReadActivity.startForResult(this, 1236, chapterIndex, pendingPath, bookInfo.bookName, bookInfo.authorName,
                    bookInfo.imgUrl, true);
        }
    }

    /**
     * 显示跳转面板
     */
    private void showMenu() {
        if (progressSeekBar != null && textDraw != null) {
            try {
                // Progress is the offset as a share of the reader size, e.g. offset 2500 of 10000
                // gives 25%. Any error here is ignored and the old value kept.
                progressPercent = (float) textDraw.getActualOffset() / currentReader.getSize() * 100.0F;
                progressSeekBar.setProgress(Math.round(progressPercent*10));
            } catch (Exception e) {
            }
        }

        // The menu never opens during auto play or when the text view refuses it.
        if (autoPlaying || (textDraw != null && !textDraw.canShowMenu())) {
            return;
        }
        // A pending hide message means a hide is still in progress, so the menu is not shown.
        if (hideMessageHandler.hasMessages(0)) {
            return;
        }
        // The menu opens only in listen state 3; in any other state, with auto scroll on, listen
        // mode is toggled instead.
        if (getListenState() != 3) {
            if(autoScroll){
                toggleListenMode(true);
            }
            return;
        }
        View panel = findViewById(R.id.ll_btn_left);
        if(panel!=null){
            panel.setVisibility(View.GONE);
            if(null!=showRightAnimation)panel.startAnimation(showRightAnimation);
        }
        View rightPanel=findViewById(R.id.btn_right);
        if(rightPanel!=null&&!TextUtils.isEmpty(pendingPath)){
            rightPanel.setVisibility(View.GONE);
            if(null!=showLeftAnimation)rightPanel.startAnimation(showLeftAnimation);
        }
        bottomMenuView.setOnClickListener(mTrackClickListener);
        String chapterName = "";
        if (statePanel != null) {
            chapterName = statePanel.getChapterName();
        }
        if (chapterTracker != null) {
            chapterTracker.replaceForward(chapterName);
        }
        if (jumpPanel != null) {
            jumpPanel.setVisibility(View.VISIBLE);
            jumpPanel.startAnimation(showAnimation);
        }
        if (textDraw != null) {
            textDraw.setMenuShow(true);
        }

        if (mStatusViewHelper != null) {
            mStatusViewHelper.showViews(settings.isFullScreen());
        }
        
        //  更新操作导航
        if (isBottomWizardShown())
            setBottomWizardShown(false);
        
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideMenuPanels(false);
                exitReader();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 隐藏跳转面板
     */
    private void hideMenu() {
        hideMenuPanels(true);
    }

    private void hideMenuPanels(boolean isShowAnim) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        
        View panel=findViewById(R.id.ll_btn_left);
        if(panel!=null){
            panel.setVisibility(View.GONE);
            if(isShowAnim&&null!=hideRightAnimation)panel.startAnimation(hideRightAnimation);
        }
        panel=findViewById(R.id.btn_right);
        if(panel!=null&&!TextUtils.isEmpty(pendingPath)){
            panel.setVisibility(View.GONE);
            if(isShowAnim&&null!=hideLeftAnimation)panel.startAnimation(hideLeftAnimation);
        }
        
        jumpPanel.clearFocus();
        contentFrame.requestLayout();
        jumpPanel.setVisibility(View.INVISIBLE);
        if (this.textDraw != null) {
            this.textDraw.setAction(true);
        }

        if (isShowAnim && null != hideAnimation){
            jumpPanel.startAnimation(hideAnimation);
        }
        if (this.textDraw != null) {
            this.textDraw.setMenuShow(false);
        }

        if (mStatusViewHelper != null) {
            boolean isHideListenBtn = findViewById(R.id.LinearLayoutListener) == null || findViewById(R.id.LinearLayoutListener).getVisibility() != View.VISIBLE;
            mStatusViewHelper.updateStatusBarAndViews(isHideListenBtn, settings.isFullScreen(), isShowAnim);
        }
        
        // The top menu is created when first needed, so the visibility check that follows never
        // sees null.
        if(bookLoaderHelper==null){
            createTopMenu();
        }
        if (bookLoaderHelper.isVisible()) {
            bookLoaderHelper.hide(this);
        }
    }

    private void showSearchPanel() {
        // The search panel opens only in listen state 3 with the search button ready.
        if (getListenState() != 3 || searchButton == null) {
            return;
        }
        if (searchButton != null) {
            searchButton.setEnabled(true);
        }

        if (mMainMenu != null) {
            mMainMenu.setVisibility(View.VISIBLE);
            mMainMenu.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    return true;
                }
            });
        }

        if (chapterInput != null) {
            chapterInput.requestFocus();
            UiUtils.showKeyboard(chapterInput);
        }
        if (textDraw != null) {
            textDraw.setSearchPanelShow(true);
        }
    }

    private void refreshSeekBarState() {
        // Only chapter items can be listening; while listening, seeking and the listen menu item
        // are disabled.
        if (currentReader instanceof ChapterItem) {
            boolean isListening = ((ChapterItem) currentReader).isListening();
            progressSeekBar.setEnabled(!isListening);
            BottomMenuHelper.setListenItemEnabled(menuAdapter, !isListening);
        }
    }

    private void hideSearchPanel() {
        mMainMenu.setVisibility(View.GONE);
        mMainMenu.setOnTouchListener(null);
        releaseMarkController();
        if (textDraw != null) {
            textDraw.setSearchPanelShow(false);
        }
        UiUtils.hideKeyboardIfActive(chapterInput);
    }

    private void showJumpPanel() {
        bottomBar.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        if (jumpPanelHelper != null) {
            jumpPanelHelper.onShow();
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        animation.setDuration(150);
        bottomBar.startAnimation(animation);
        if (textDraw != null) {
            try {
                // Mode 0 reads the vertical position and mode 1 the horizontal one; other modes
                // keep the previous values.
                switch (settings.getPageTurnMode()) {
                case 0:
                    readLocation = textDraw.getReadLocation();
                    readIndex = textDraw.getIndex();
                    break;
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    readIndex = textDraw.getIndex_h();
                    break;
                default:
                    break;
                }
                try {
                    progressPercent = (float) textDraw.getActualOffset() / currentReader.getSize() * 100.0F;
                    // Rounds to two decimals, e.g. 37.456 becomes 37.46, and the next check caps
                    // it at 100.
                    progressPercent = Math.round(progressPercent * 100.0F) / 100.0F;
                } catch (Throwable e) {
                }
                if (progressPercent > 100.0F) {
                    progressPercent = 100.0F;
                }
                progressSeekBar.setProgress(Math.round(progressPercent * 10));
                percentText.setText(progressPercent + "%");
                // Revoke is enabled only when the history can undo; its selected state marks the
                // opposite.
                revokeButton.setEnabled(textDraw.getStateList().canUndo());
                revokeButton.setSelected(!textDraw.getStateList().canUndo());
            } catch (Exception e) {
                Logger.e(e);
            }
            // After the jump bar is set up, the main menu panels are hidden.
            hideMenu();
        }
    }
}
