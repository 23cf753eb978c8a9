/*
 * Shares one ChapterList with observers and starts a page request when a chapter position is asked
 * for but not held. getChapter returns a held item, or on a miss calls ensureChapterLoaded and
 * returns null. ensureChapterLoaded resets the list when the book id changes, then calls
 * fetchPage. fetchPage builds the page URL through CommonInterfaceManager and pulls it with
 * DataPuller. While getValue() returns null, both entry points return without loading anything.
 */
package com.tormelin.chapter.live;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.chapter.model.ChapterList;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.content.response.ContentResponse;

import java.util.HashMap;

/**
 * 包装了章节列表，以及通知加载的功能。
 * 按位置查询章节时，如果当前列表中不存在，就自动加载。
 */
public class ChapterListLiveData extends LiveData<ChapterList> {

    private static ChapterListLiveData instance;

    private ChapterListLiveData() {
    }

    /**
     * Created lazily on the first call and reused afterwards; every method reads the list through
     * this one instance.
     */
    public static ChapterListLiveData getInstance() {
        if (instance == null) {
            instance = new ChapterListLiveData();
        }
        return instance;
    }

    public void ensureChapterLoaded(String bid, int chapterIndex) {
        ChapterList chapterList = instance.getValue();
        if (chapterList == null) {
            return;
        }
        // Book ids compare ignoring case. For another book the same list object is reused: its
        // bookId is overwritten and its items cleared before the page request, so fetchPage sends
        // the new id.
        if (chapterList.bookId.equalsIgnoreCase(bid)) {
            ChapterItem chapterItem = chapterList.findChapterByIndex(chapterIndex);
            if (chapterItem == null) {
                // 本地没有参数章节信息，通知读取数据。
                fetchPage(chapterIndex);
            }
        } else {
            chapterList.bookId = bid;
            chapterList.chapterItems.clear();
            fetchPage(chapterIndex);
        }
    }

    /**
     * 加载指定位置的章节信息页面
     * @param start 章节位置
     */
    private void fetchPage(int start) {

        final int pageSize = 100;
        // The page index is 1-based: start 199 gives 199 / 100 + 1 = 2, and start 0 gives page 1.
        int pageIndex = start/pageSize + 1;

        HashMap<String, Object> protocol = new HashMap<>();
        ChapterList list = instance.getValue();
        // BookId is sent only when a list exists; ensureChapterLoaded always has a list by the
        // time it calls here.
        if (list != null) {
            protocol.put("BookId", list.bookId);
        }
        protocol.put("ps", pageSize);
        protocol.put("pi", pageIndex );

        // A null URL from requestCommonInterface means no request is made and nothing is logged.
        String requestUrl = requestCommonInterface(protocol, 1007);

        if (!TextUtils.isEmpty(requestUrl)) {
            DataPuller.getInstance().pullData(requestUrl, new DataCallback<ContentResponse>() {
                @Override
                public void onPulled(String s, ContentResponse o) {
                    handleResponse(s, o);
                }

                public void handleResponse(String s, ContentResponse o) {
                    if (o.resultState == ContentResponse.RESULT_SUCCSSED) {
                        ChapterList chapterList = instance.getValue();
                        for (ContentResponse.PandaChapterInfoForBinary pandaInfo : o.pandanotes) {

                        }
                    }
                }

                @Override
                public void onError(String s, int e) {
                    // Request failures are only logged; the list is left unchanged.
                    Logger.error("=====================url");
                }
            }, new com.tormelin.apilib.parser.Parser<ContentResponse>() {
                @Override
                public ContentResponse analysis(byte[] data) {
                    ContentResponse response = new ContentResponse();
                    response.parseData(data);
                    return response;
                }
            });
        }
    }

    /**
     * Passes the params and the action id in a Chooser, which the manager call rewrites. A URL is
     * returned only when that call returns 0 and chooser.data has become a String; otherwise the
     * result is null.
     */
    private String requestCommonInterface(HashMap<String, Object> protocol, Integer id) {
        Chooser chooser = new Chooser();

        chooser.params = protocol;
        chooser.data = id;

        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser) == 0 && chooser.data instanceof String) {
            return (String) chooser.data;
        }
        return null;
    }

    /**
     * Returns a held item at once. Otherwise it returns null after triggering a load, so callers
     * must ask again later; repeated misses each send a new request.
     */
    public ChapterItem getChapter(String bid, int index) {
        ChapterList chapterList = instance.getValue();
        if (null == chapterList) {
            return null;
        }

        if (chapterList.bookId.equalsIgnoreCase(bid)) {
            ChapterItem item = chapterList.findChapterByIndex(index);
            if (item != null) {
                // 命中缓存返回的对象
                return item;
            } else {
                // 非缓存命中获取流程，触发章节加载，单次调用将不反应具体加载结果
                // 注意：尽量避免高频循环调用，降低网络请求数
                ensureChapterLoaded(bid, index);
            }
        } else {
            // A different book id resets the shared list through ensureChapterLoaded before the
            // page is fetched.
            ensureChapterLoaded(bid, index);
        }
        return null;
    }
}
