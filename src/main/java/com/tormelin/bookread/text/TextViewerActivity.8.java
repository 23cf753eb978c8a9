package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.ScrollSpeedPanel;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.note.NoteCache;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.note.ParagraphMarkPopup;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.tts.TtsManager;
import com.tormelin.bookread.util.UiUtils;

import java.io.File;
import java.io.FileFilter;

public class TextViewerActivity extends ViewerActivity {

    public static final int NO_POSITION = -1001;

    public static final int DEFAULT_REQUEST = 111;

    public static final int MODE_THREE = 3;
    /**
     * MODE_HORIZONTAL has the same value as MODE_THREE.
     */
    public static final int MODE_HORIZONTAL = 3;
    public static final int MODE_ARCHIVE = 2;
    private BookSource currentReader = null;
    private BookSource previousReader = null;


    private boolean scrollDirty;
    public long lastPageTurnTime;
    

    private TextDraw textDraw = null;

    private StateBannerView stateBanner;

    public boolean autoScrolling;
    private ScrollSpeedPanel autoScrollController;
    private StatePanelView statePanel;

    private ParagraphMarkPopup noteDialog;
    private long readLocation = 0;

    private volatile boolean autoScroll2 = false;

    private View jumpPanel = null;
    private Button searchButton = null;
    private EditText chapterInput = null;
    private File cacheFile = null;
    private boolean bitmapInitFree = true;
    private String lastPageText2 = null;

    /** 是否正在对文本内容进行搜索 */
    private boolean searching = false;
    /** 搜索关键词 */
    private String searchKeyword = null;
    private CharsetUtils chapterDataHolder = null;
    private int mSavedSpeed;

    private boolean jumpActive = false;
    private String chapterName4 = null;

    public static final String BUTTON_CLICK_ACTION = "com.tormelin.notifications.intent.action.ButtonClick";

    public static final String BUTTON_ID_EXTRA = "ButtonId";
    public boolean autoScroll = false;

    ReadSettings settings;

    /** 滚屏最大步长（像素） */
    int mMaxSwipeDistance;
    /** 滚屏基础延时（毫秒） */
    int mSwipeSpeed;

    public Handler chapterHandler;

    /** 当画面绘制结束的事件处理 */
    private Handler drawFinishHandler;

    Handler uiHandler;

    private Handler toolControlHandler;

    private class BooleanHolder {
        public boolean value;

        private BooleanHolder(boolean value) {
            this.value = value;
        }
    }

    /** 屏幕关闭时停止自动滚屏 */
    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction may return null for an intent with no action, and that would throw here.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                pauseAutoScroll();
            }
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == 3396 && TtsManager.getInstance().isServiceInstalled()) {
            startRobotVoice();
        }
        if (requestCode == 1654) {
            finish();
        }
        if (requestCode == 101 && this.textDraw != null) {
            this.textDraw.updateChapter(chapterIndex, chapterName);
        }

        if (requestCode == 232 && resultCode == RESULT_OK) {
            // data is read without a null check, so this result must always carry extras.
            Bundle extras = data.getExtras();
            OnlineHanderObject obj = (OnlineHanderObject) extras
                    .getSerializable("cm_chapter_handerobj");
            if (chapterHandler != null && obj != null) {
                chapterHandler.sendMessage(chapterHandler.obtainMessage(1, obj));
            }
        }
        if (requestCode == 231 && resultCode == 1) {
            // A null result returns before any of the later request checks run.
            if (data == null)
                return;
            String Path = data.getExtras().getString("absolutePath");
            // Both the path and lastChapterName read the "absolutePath" extra, so the chapter test
            // below compares the path with itself.
            String lastChapterName = data.getExtras().getString("absolutePath");
            restoreExtras = data.getExtras();
            // 如果当前章节和批注章节相同，走跳转批注
            if ((filePath.equals(Path))
                    && textDraw != null
                    && (chapterName == null || chapterName
                            .equals(lastChapterName))) {
                textDraw.getStateList().reset();
                // The restore extras give a byte location plus an offset within the section. They
                // are passed together to loadPosition.
                long readpos = restoreExtras.getLong("location");
                int sectOffset = restoreExtras.getInt("sectOffset");

                messageHandler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                    textDraw.loadPosition(readpos, sectOffset, true, false);
                }
                updateReadProgress();
                return;
            }

            filePath = data.getExtras().getString("absolutePath");
            chapterName = data.getExtras().getString("chapterName");
            // The extension keeps the dot and is lower-cased, for example ".txt". A path without a
            // dot keeps the previous extension.
            int pos = filePath.lastIndexOf('.');
            if (pos >= 0) {
                fileExtension = filePath.toLowerCase().substring(pos);
            }
            // 还原参数
            restoreExtras = data.getExtras();
            messageHandler.sendEmptyMessage(4);
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            messageHandler.sendEmptyMessage(2);
            return;
        }

        if (requestCode == 1236 && resultCode == RESULT_OK) {
            restoreState(null, data);
            return;
        }

        if (requestCode == 9990 && resultCode == RESULT_OK && data != null) {
            hideMenu();
            startActivity(data);
            finish();
            return;
        }

        if (requestCode == 1655) {
            // 背景色
            if (settings.isBackgroundChanged()) {
                updateLeftButtonBackground();
                try {
                    applyTheme();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageHandler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
            // With a live textDraw the theme result stops here. Without one it falls through to
            // the later request checks.
            if (textDraw != null)
                return;
        }
        if (requestCode == 5698) {
            messageHandler.sendEmptyMessage(4);
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            messageHandler.sendEmptyMessage(1);
            return;
        }
        // These chapter-turn results apply only to books opened with a "key_primeval_url" extra.
        // The intent must carry extras at all, or the lookup throws.
        if (requestCode == 1 && resultCode == 0
                && getIntent().getExtras().getString("key_primeval_url") != null) {
            boolean auto = false;
            int intPlay = 0;
            if (data != null) {
                auto = data.getBooleanExtra("key_auto_scroll", false);// 是否自动翻页
                intPlay = data.getIntExtra("key_auto_playbook", 0);
            }
            jumpNextChapter(auto, intPlay, false, false);
        }
        if (requestCode == -1 && resultCode == 0
                && getIntent().getExtras().getString("key_primeval_url") != null) {
            turnChapter(false, false);
        }
        if (requestCode == 1237) {
            settings.setTopWizardShown(true);
            return;
        } else if (requestCode == ParagraphMarkPopup.defaultHeight
                && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            int paraIndex = extras.getInt(ParagraphMarkActivity.KEY_PARA_INDEX);
            String chapterId = extras
                    .getString(ParagraphMarkActivity.KEY_CHAPTER_ID);
            Response_31002.PCommentEntity entity = NoteCache.getComment(
                    extras.getString(ParagraphMarkActivity.KEY_BOOK_ID),
                    chapterId, paraIndex);

            // A failure while adding to the popup is ignored, so the pages are still refreshed.
            try {
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.addComment(entity);
                }
            } catch (Throwable e) {
            }
            if (textDraw != null) {
                textDraw.refreshPages2();
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // With the menu hidden, the search key opens the search panel. With the menu shown, it
        // acts as if the search button were pressed.
        if (isMenuHidden()) {
            hideMenu();
            showSearchPanel();
        } else {
            if (searchButton != null) {
                searchButton.performClick();
            }
        }
        return true;
    }

    private void markScrollDirty(){
        // 恢复自动滚屏功能时，要重新设定滚屏模式
        this.scrollDirty = true;
    }

    private void resumeTextDraw() {
        TextDraw draw = this.textDraw;
        draw.handleBack(true);
        draw.finishPendingLoad();
    }

    private void startAutoScrollThread(){
        // 创建正文连续翻页线程
     new Thread() {
         @Override
         public void run() {
             if (textDraw != null) {
                 readLocation = (int) textDraw
                         .getNextLineOffset();
             }
             // Outside page mode 1, a -1 next-line offset means nothing is left to scroll, so the
             // thread signals the tool handler and never starts the loop.
             if (settings.getPageMode() != 1
                     && readLocation == -1) {
                 toolControlHandler.sendEmptyMessage(1);

                 return;
             }
             try {
                 int speed = settings.getScrollSpeed();

                 int scrollMode = settings.getScrollMode();

                 // 标记滚屏模式需要更新
                 scrollDirty = true;
                 
                 // 显示自动滚屏工具栏
                 runOnUiThread(new Runnable() {
                     
                     public void run() {
                         showAutoScrollBar(true);
                     }
                 });

                 int mmspeed = 1;

                 boolean redraw = true;

                 // autoScroll2 is volatile so that a stop from the UI thread is seen by this loop.
                 outer: while (autoScroll2) {
                     if (scrollDirty) {
                         // 当滚屏模式需要更新时对滚屏模式进行更新
                         speed = settings.getScrollSpeed();
                         if (scrollMode == 0) {
                             // In pixel mode the plan replaces both values: index 0 becomes the
                             // step in pixels and index 1 becomes the delay. speed is reused here
                             // as a delay in milliseconds, not as the setting value.
                             int[] state = computeScrollPlan(speed);
                             speed = state[1];
                             mmspeed = state[0];
                         } else {
                             mmspeed = 1;
                         }
                         // 更新完滚屏模式后，标记为不需要更新
                         scrollDirty = false;
                     }

                     int loop_time2 = speed / 100;
                     // Each sleep is cut into 100 ms slices so a stop or a cleared textDraw ends
                     // the thread within about 100 ms instead of after the whole delay. For speed
                     // 350 the loop sleeps three times and the line below sleeps the remaining 50
                     // ms.
                     for (int i = 0; i < loop_time2; i++) {
                         Thread.sleep(100);
                         if (textDraw == null || !autoScroll2) {
                             break outer;
                         }
                     }

                     if (speed % 100 != 0) {
                         Thread.sleep(speed % 100);
                     }
                     if (textDraw == null || !autoScroll2) {
                         break outer;
                     }

                     drawFinishHandler.sendEmptyMessage(0);

                     switch (scrollMode) {
                     case 0: {
                         redraw = textDraw.handleScroll((float) mmspeed);
                         break;
                     }
                     case 1: {
                         int offset = (int) textDraw.getNextLineOffset();
                         // A zero offset keeps the previous line height, so a frame with no
                         // measured next line still advances. A -1 offset means the end of the
                         // text has been reached.
                         if (offset != 0) {
                             mmspeed = offset;
                         }
                         if (mmspeed == -1) {
                             // 已经滚动到文章底部
                             redraw = false;
                             toolControlHandler.sendEmptyMessage(1);
                         } else {
                             // Line mode splits one line height into three moves with short pauses
                             // between them. For mmspeed 90, scaledOffset is 1800 and the first
                             // two moves are both 40. The last move is 90 - 40 - 40 = 10, so the
                             // three add up to the line height. A first move under 5 is raised to
                             // 5, and the last move then shrinks to keep the total.
                             int scaledOffset = mmspeed * 20;
                             int sleepCount = scaledOffset / 45;
                             if (sleepCount < 5) {
                                 sleepCount = 5;
                             }
                             int restOffset = mmspeed - sleepCount
                                     - scaledOffset / 45;

                             if (textDraw.moveOffset((float) sleepCount)) {
                                 Thread.sleep(120);
                                 if (textDraw
                                         .moveOffset((float) (scaledOffset / 45))) {
                                     Thread.sleep(100);
                                     redraw = textDraw.handleScroll((float) restOffset);
                                 } else {
                                     redraw = false;
                                 }
                             } else {
                                 redraw = false;
                             }
                         }
                         break;
                     }
                     case 2: {
                         redraw = textDraw.isAtPageEnd();
                         Thread.sleep(100);
                         break;
                     }
                     case 3:
                         redraw = textDraw.handleBack(false);
                         Thread.sleep(100);
                         break;
                     default:
                         // An unknown scroll mode stops the loop after this pass instead of
                         // spinning without moving.
                         autoScroll2 = false;
                         break;
                     }

                     // A false result from any mode ends the loop, and the finally block then
                     // hides the toolbar.
                     if (!redraw) { // 不需要重绘时跳出循环
                         break;
                     }
                 }
             } catch (Exception e) {
                 Logger.error(e);
             } finally {
                 // Runs on every exit, including stop, an error or the end of the text, so the
                 // flag and the toolbar always return to their idle state.
                 autoScrolling = false;
                 // 关闭自动滚屏工具栏
                 runOnUiThread(new Runnable() {
                     public void run() {
                         showAutoScrollBar(false);
                     }
                 });
             }
         }
     }.start();
    }

    /**
     * 重新启动自动滚屏功能，用于滚屏参数变化后通知自动滚屏功能更改滚屏参数
     */
    private synchronized void restartAutoScroll() {

            if (textDraw != null) {
                textDraw.resetScroll();
            }

            //记录调整滚屏模式之前的模式
            mSavedSpeed = settings
                    .getScrollMode();
            // Page mode 1 is switched to MODE_THREE before scrolling starts. The mode is then read
            // again below, so the branch for mode 1 is reached only if setPageMode keeps the value
            // at 1.
            if (settings.getPageMode() == 1) {
                settings.setPageMode(MODE_THREE);
            }

            int speed = settings.getAutoPageSpeed();
            if (textDraw != null) {
                textDraw.setSpeed(speed);
                textDraw.setSupport(isVoiceEnabled()
                        ? ReadSettings.getCurrent().ttsSupport : false);

                if (settings.getPageMode() != 1) {
                    startAutoScrollThread();
                } else {
                    // Resumes a paused draw state when one exists, rather than starting a second
                    // scroll thread.
                    if (textDraw.canResume()) {
                        resumeTextDraw();
                    } else {
                        startAutoScrollThread();
                    }
                }
            }
    }

    /**
     * 计算滚屏计划，返回的数组表示（依次1，2）： <br>
     * 滚屏一次移动的像素个数 ， 延时单位:毫秒（ms）
     *
     * @return int[2] 计划数据
     */
    private int[] computeScrollPlan(int speed) {
        int mSwipeSpeed2 = mSwipeSpeed;
        int maxSwipeDistance = mMaxSwipeDistance;

        int[] state = new int[2];

        state[0] = 1;
        // 0<bt<=100 calc step
        if (speed == 100) {
            state[0] = 1;
        } else {
            // The step grows as the speed setting falls. With maxSwipeDistance 10 and speed 50 it
            // is rint(50 * 0.01 * 9 + 1) = rint(5.5) = 6 pixels. At speed 100 it is always 1.
            state[0] = (int) Math.rint((double) (100 - speed) * 0.01D
                    * (double) (maxSwipeDistance - 1) + 1.0D);
        }
        // Clamps the step so it can never exceed the maximum step. Speeds below 0 would otherwise
        // push it past the maximum.
        state[0] = Math.min(state[0], maxSwipeDistance);
        // The delay lies between one and two times the base delay. With mSwipeSpeed 20 and speed
        // 50 it is 20 * 1.5 = 30 ms.
        state[1] = (int) ((double) mSwipeSpeed2 * ((double) speed * 0.01D + 1.0D));

        Logger.error("scroll time " + state[1] + " scroll pilex state[0] "
                + state[0]);
        return state;
    }

    
    private void stopAutoScroll(boolean hideTool) {
        autoScroll2 = false;
        if (autoScrollController != null) {
           autoScrollController.dismiss(hideTool);
        }
    }

    /**
     * 跳转到指定进度
     *
     * @param site
     *            当前进度的百分比
     */
    private void jumpToProgress(float site) {

        if (textDraw == null) {
            return;
        }
        if (textDraw.isTurning()) {
            // Only one caller waits for a page turn. A second caller that arrives during the wait
            // returns at once.
            if (!bitmapInitFree) { // 对bitmap已经开始初始化则不再进行其他操作
                return;
            } else {
                bitmapInitFree = false;
                int count = 0;
                // Waits at most 17 slices of 100 ms for the turn to finish. After more than 12
                // slices the jump is dropped rather than loading over a slow turn.
                while (count <= 16 && textDraw.isTurning()) {
                    try {
                        count++;
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                bitmapInitFree = true;

                if (count > 12) {
                    Logger.info("Page bitmap init too long ...");
                    return;
                }
            }
        }

        long offset = 0;
        try {
            // 设置跳转位置
            offset = (long) ((previousReader != null ? previousReader.getSize()
                    : currentReader.getSize()) * site);
            // 章节跳转时最后一个页面流程时，可能会超出
            if (site == 1 && offset > 40L) {
                offset -= 40L;
            }
        } catch (Exception e1) {
            Logger.error(e1);
        }

        textDraw.loadPosition(offset, 0, false, true);
        Logger.info("jump to" +offset + "," + site);
        updateReadProgress();

        return;
    }

    /*******************************************************************************************************
     *
     * Class: TextFileFilter
     *
     ********************************************************************************************************/
    public class TextFileFilter implements FileFilter {

        @Override
        public boolean accept(File paramFile) {
            if (matchesFormat(paramFile.getName(), R.array.fileEndingText)) {
                return true;
            }
            return false;
        }

    }

    /** 释放资源 */
    private void releaseMarkController() {
        // Runs only while search data is held, so calling it twice is harmless. Clearing the
        // keywords and redrawing removes the search highlights from the current pages.
        if (chapterDataHolder != null) {
            chapterDataHolder.release();
            chapterDataHolder = null;
            searchKeyword = null;
            chapterName4 = null;
            searching = false;
            if (textDraw != null) {
                textDraw.clearKeywords();
                textDraw.refreshPages2();
                textDraw.invalidate();
            }
        }
    }
    
    /** 隐藏虚拟键盘，并同时清除输入框的焦点 */
    private void clearInputFocus() {
        // Focus is moved to the placeholder view before the input field is cleared, so the field
        // does not take focus straight back.
        if (this.chapterInput != null && this.chapterInput.isFocusable()) {
            UiUtils.hideKeyboard(this.chapterInput);
            View view = findViewById(R.id.view_focus);
            if (view != null) {
                view.requestFocus();
                view.requestFocusFromTouch();
            }
            chapterInput.clearFocus();
            if (textDraw!=null) {
                textDraw.setKeyWorkRequest(false);
            }
        }
    }

    /**
     * @param i 1:next, otherwise pre
     */
    private void showJumpPanel(int i) {
        try {
            // 点击底部的滚动条和点击屏幕弹起菜单时，不会再弹出章节选择界面
            if (this.jumpPanel.getVisibility() == View.VISIBLE) {
                hideMenu();
            }
            if (isMenuVisible())
                return;
            if (jumpActive)
                return;
            
            // 自动翻页中手动进入下一章 ：停止自动翻页、直接进入下一章、停止
            if (this.autoScroll2 && i == 1) {
                stopAutoScroll(false);
                turnPage(true, false, 0, true, false);
                return;
            }
            // jumpActive stays set from here on, and this method never clears it.
            jumpActive = true;
            // 在电子书中，前后翻章:
            if (hasExtension(".zip") || hasExtension(".rar")) {
                if (i == 1) {
                    statePanel.setPercent(1f);
                    // The last entry has no next article, so the label falls back to "none".
                    if (filePosition + 1 < filePathList.size()) {
                        String filePath2 = filePathList.get(filePosition + 1);
                        if (filePath2.contains("\\")) {
                            lastPageText2 = filePath2.substring(filePath2.lastIndexOf("\\") + 1);
                        } else {
                            lastPageText2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
                        }
                    } else {
                        lastPageText2 = null;
                    }
                    ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                            R.string.back_to_lib));
                    ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                            R.string.next_article));

                    if (lastPageText2 != null) {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(lastPageText2);
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                    }
                    cancelJump();
                } else {
                    // The first entry, at position 0, has no previous article.
                    if (filePosition < 1) {
                        lastPageText2 = null;
                    } else {
                        String filePath2 = filePathList.get(filePosition - 1);
                        if (filePath2.contains("\\")) {
                            lastPageText2 = filePath2.substring(filePath2.lastIndexOf("\\") + 1);
                        } else {
                            lastPageText2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
                        }
                    }
                    ((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(
                            R.string.back_to_lib));
                    ((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(
                            R.string.pre_article));

                    if (lastPageText2 != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(lastPageText2);
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                    }
                    showJumpTop();
                    applyJumpMode(5);
                }
            } else {
                // 在非电子书中前后翻章
                if (i == 1) {
                    // The progress bars are set to 100 percent only when no pending path is set.
                    if (!hasPendingPath()) {
                        if (statePanel != null) {
                            statePanel.setPercent(1f);
                        }
                        if (stateBanner != null) {
                            stateBanner.setPercent(1f);
                        }
                    }
                    Logger.info("show Jump_end");

                    if (hasExtension(".txt")) {
                            findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                    }
                    if (this.sourceFrom != null && this.sourceFrom.equals("RARBrowser")) {
                        // 从压缩文件跳转来的，不显示跳转内容书名
                        findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
                        ((TextView) (findViewById(R.id.jumplabel_end))).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                                R.string.next_article));

                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                                R.string.common_button_return));
                    } else if (hasPendingPath()
                            && getIntent().getExtras().getString("key_primeval_url") != null) {
                        // Online chapters are looked up by index plus one. An empty result with no
                        // network leaves the label blank.
                        String str = resolveFilePath(pendingPath, chapterIndex + 1);
                        if (str != null && !str.equals("")) {
                            ((TextView) findViewById(R.id.jumpgoal_end)).setText(str);
                        } else {
                            if (isNetworkAvailable()) {
                                int offset = (chapterIndex + 1) / 20;
                            } else {
                                ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                            }
                        }
                        ((TextView) (findViewById(R.id.jumplabel_end))).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                                R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                                R.string.common_button_return));
                    } else {
                        findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
                        cacheFile = nextFile;
                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
                                R.string.common_button_return));
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
                                R.string.next_article));
                        if (getIntent().getStringExtra("nextName") != null) {
                            ((TextView) (findViewById(R.id.jumpgoal_end))).setText(getIntent().getStringExtra("nextName"));
                        } else if (nextFile != null) {
                            ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName());
                        } else {
                            ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                        }
                    }
                    cancelJump();
                } else {
                    Logger.info("show Jump_pre");
                    cacheFile = previousFile;
                    ((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(
                            R.string.common_button_return));
                    ((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(
                            R.string.pre_article));

                    ((TextView) findViewById(R.id.jumplabel_head)).setTextSize(20);
                    if (getIntent().getStringExtra("preName") != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
                    } else {
                        if (previousFile != null) {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText(previousFile.getName());
                        } else {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                        }
                    }
                    if (hasPendingPath()
                            && getIntent().getExtras().getString("key_primeval_url") != null) {
                    	String str = resolveFilePath(pendingPath, chapterIndex - 1);
                        if (str != null && !str.equals("")) {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText(str);
                        } else if (isNetworkAvailable()) {
                            // Chapter index 0 has no previous chapter.
                            if (chapterIndex - 1 < 0) {
                                ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                            } else {
                                int offset = (chapterIndex - 1) / 20;

                                if (pendingFileList != null && !pendingFileList.isEmpty()) {
                                    // pendingFileList seems to hold one block of 20 chapter names,
                                    // and the name is picked by the position inside that block.
                                    // Index 45, for example, picks entry 5. An index beyond the
                                    // list shows "none".
                                    int offset2 = (chapterIndex - 1) % 20;
                                    if (offset2 <= pendingFileList.size() - 1) {
                                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(pendingFileList.get(offset2));
                                    } else {
                                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                                    }
                                } else {
                                    ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                                }
                            }
                        } else {
                            ((TextView) (findViewById(R.id.jumpgoal_head))).setText("");
                        }
                    }
                    if (this.sourceFrom != null && this.sourceFrom.equals("RARBrowser")) {
                        // 从压缩文件跳转来的，不显示跳转内容书名
                        findViewById(R.id.jumpgoal_head).setVisibility(View.GONE);
                    }
                    showJumpTop();
                    this.applyJumpMode(5);
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void applyJumpMode(int mode) {

        // Only mode 5 has an effect, and it needs textDraw to be set or it throws.
        if (mode == 5) {
            this.textDraw.setHEshow(true);
        }

    }

}
