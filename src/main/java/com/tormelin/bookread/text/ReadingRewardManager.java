/*
 * Measures reading time for one book and offers per-chapter reward pop-ups. The book open is
 * reported once from the constructor. After that, resume starts a timer and each scheduleCheck
 * reports the seconds read and posts a reward check 3 seconds later on the decor view. Pause
 * cancels that check and reports again. The check requests action 3907 for the current chapter and
 * shows a ReadingRewardPopupWindow when told to. It then records the chapter so the pop-up is not
 * shown again while the chapter stays among the 30 most recent entries.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.SystemClock;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.newwelfare.Response_3907;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.AppMetaUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadingRewardManager {

    /**
     * 12 hours in milliseconds (12 × 60 × 60 × 1000 = 43,200,000); longer spans are not reported.
     */
    public static final long MAX_READ_INTERVAL = (12L * 60L * 60L * 1000L);
    public static final int REWARD_INTERFACE_ID = 50043;

    private static final String SEPARATOR = ",";

    private String bookId;
    private Activity activity;
    /**
     * Stays 0 until resume runs, which makes reportReadTime a no-op before the first resume.
     */
    long startTime;
    private ReadingRewardPopupWindow rewardPopup;

    private int chapterIndex = 0;

    /**
     * Insertion-ordered map capped at 30: the 31st chapter added evicts the oldest, so that
     * chapter can get its pop-up again.
     */
    private LinkedHashMap shownChapters = new LinkedHashMap() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 30;
        }
    };

    public ReadingRewardManager(Activity activity, String bookId) {
        this.bookId = bookId == null ? "" : bookId;
        this.activity = activity;

        // The raw argument is passed, not the defaulted field; uploadBookOpen itself skips a null
        // or empty id.
        uploadBookOpen(bookId);
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void resume() {
        startTime = SystemClock.elapsedRealtime();
        scheduleCheck();
    }

    public void scheduleCheck() {
        reportReadTime();
        // Removing before posting keeps at most one pending check, however often scheduleCheck is
        // called.
        activity.getWindow().getDecorView().removeCallbacks(checkRewardTask);
        activity.getWindow().getDecorView().postDelayed(checkRewardTask, 3000);
    }

    private void reportReadTime() {
        if (startTime <= 0) return;

        long interval = SystemClock.elapsedRealtime() - startTime;
        // A span over 12 hours is dropped and startTime is left as it was.
        if (interval > MAX_READ_INTERVAL) return;

        // Whole seconds, truncated: 95,400 ms is sent as 95.
        int time = (int) (interval / 1000);
        try {
            uploadReadTime(bookId, time);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    public void pause() {
        // Cancel first so no check fires after pause; the time read so far is still reported.
        activity.getWindow().getDecorView().removeCallbacks(checkRewardTask);
        reportReadTime();
    }

    public void dismissPopup() {
        if (rewardPopup != null) {
            rewardPopup.dismiss();
            rewardPopup = null;
        }
    }

    private Runnable checkRewardTask = new Runnable() {
        @Override
        public void run() {
            // chapterIndex is boxed to Integer, matching the keys put below, so a chapter already
            // shown is skipped without a request.
            if (shownChapters.containsKey(chapterIndex)) {
                return;
            }
            UrlBuilder builder = new UrlBuilder();
            builder.putParam("ChapterIndex", chapterIndex);
            String url = builder.buildUrlWithAction(3907);
            DataPuller.getInstance().pullData(url, new DataCallback<Response_3907>() {
                @Override
                public void onData(String url, BaseData<Response_3907> data) {
                    if (BaseData.SUCCESS_CODE == data.StatusCode) {
                        Response_3907 response = data.get();
                        if (response != null && response.isShow) {
                            // Any pop-up still on screen is closed before the new one replaces it.
                            if (rewardPopup != null && rewardPopup.isShowing()) {
                                rewardPopup.dismiss();
                                rewardPopup = null;
                            }
                            rewardPopup = new ReadingRewardPopupWindow(activity, response);
                            rewardPopup.setOutsideTouchable(false);
                            rewardPopup.setFocusable(false);
                            rewardPopup.showPopup();
                            // Recorded only after a pop-up is actually shown, so chapters whose
                            // response says not to show are checked again next time.
                            shownChapters.put(chapterIndex, 1);
                        }
                    }
                }

                @Override
                public void onError(String url, int code) {
                }
            }, new TypedDataParser(Response_3907.class));
        }
    };

    private void uploadReadTime(String bookId, int time) {

        // The upload runs only when AppMetaUtils.matchesMask accepts these arguments; otherwise
        // the time is silently not sent.
        if (!AppMetaUtils.matchesMask(789789, 1500)) return;

        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        // The same seconds value is sent under both keys.
        params.put("Times", time);
        params.put("Time", time);

        Chooser chooser = new Chooser();
        chooser.params = params;
        chooser.result = 50043;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, chooser);
        if (chooser.result instanceof String) {
            String url = (String) chooser.result;
            DataPuller.getInstance().pullData(url, new DataCallback<Void>() {
                @Override
                public void onData(String url, BaseData<Void> data) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        // On success the timer restarts from now, so the next report counts only
                        // new time; after a failure the same span is included again in the next
                        // report.
                        startTime = SystemClock.elapsedRealtime();
                    }
                }
            }, new TypedDataParser(Void.class));
        }
    }

    private void uploadBookOpen(String bookId) {
        if (StringUtil.isEmpty(bookId))
            return;

        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        Chooser chooser = new Chooser();
        chooser.params = params;
        chooser.result = 50051;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, chooser);
        if (chooser.result instanceof String) {
            String url = (String) chooser.result;
            // Sent with no callback and no parser, so the result is not handled.
            DataPuller.getInstance().pullData(url, null, null);
        }
    }
}
