/*
 * Caches a book's chapter directory: base URLs, whole-book flag and price, pagination, and a
 * bounded list of ChapterItem entries. update copies a ContentResponse page's metadata.
 * mergeChapters adds items, and setBookId wipes the book-specific fields when the book changes.
 * getChapterUrl builds a download URL: free chapters join baseUrl, paid ones go through
 * CommonInterfaceManager with vipBaseUrl. Lookups by index or id are linear scans returning the
 * first match.
 */
package com.tormelin.chapter.model;

import android.text.TextUtils;

import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.content.response.ContentResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 章节目录缓存。
 */
public class ChapterList {

    /**
     * mergeChapters compares the merged size against this limit; reaching it drops everything held
     * before.
     */
    private int maxChapterCount = 300;
    public  String             bookId        = "";
    public  String             baseUrl;
    public  String             vipBaseUrl;
    public  List<ChapterItem>  chapterItems  = new ArrayList<ChapterItem>();
    public  String             fullFlag;
    public int fullPrice;

    public ArrayList<ContentResponse.MulityWMLInfo> wmlInfoList;

    private ContentResponse.Pagination pagination;

    public ChapterList(String bid) {
        this.bookId = bid;
    }

    /**
     * update must run first, since pagination is only assigned there.
     */
    public int getRecordCount() {
        return pagination.recordNum;
    }

    public void update(ContentResponse response) {
        this.vipBaseUrl = response.vipBaseUrl;
        this.baseUrl = response.normalBaseUrl;
        this.pagination = response.pageinfo;
        this.fullFlag = response.isfull;
        this.fullPrice = response.fullPrice;
        // wmlInfoList is kept from the first response that supplies a non-empty one; later updates
        // leave it as it is.
        if (this.wmlInfoList == null || this.wmlInfoList.isEmpty()) {
            this.wmlInfoList = response.pandaMulityWMLInfoList;
        }
    }

    public boolean isFullBook() {
        // True only for fullFlag "3", ignoring case. fullFlag must be non-null, so update or
        // setBookId has to run first.
        return fullFlag.equalsIgnoreCase("3");
    }

    public void setBookId(String newBookId) {
        // 如果设置了新的bookid需要清空
        if (!newBookId.equalsIgnoreCase(bookId)) {
            bookId = newBookId;
            baseUrl = "";
            vipBaseUrl = "";
            fullFlag = "";
            fullPrice = 0;
            chapterItems.clear();
        }
    }

    public void mergeChapters(List<ChapterItem> chapterItemList) {
        List<ChapterItem> newChapterItemList = new ArrayList<>(this.chapterItems);
        newChapterItemList.addAll(chapterItemList);
        // The set removes duplicates through ChapterItem equals and hashCode; its iteration order
        // replaces the previous list order.
        HashSet<ChapterItem>  setItems = new HashSet<>(newChapterItemList);
        this.chapterItems.clear();
        this.chapterItems.addAll(setItems);

        // 合并章节数量超过最大值时，则重置为本次添加的章节
        if (this.chapterItems.size() >= maxChapterCount) {
            this.chapterItems.clear();
            this.chapterItems.addAll(chapterItemList);
        }
    }

    /**
     * getChapterUrl:获取章节下载url.
     */
    public String getChapterUrl(ChapterItem chapterItem) {
        return getChapterUrl(chapterItem, false);
    }

    /**
     * getChapterUrl:获取章节下载url.
     */
    public String getChapterUrl(ChapterItem chapterItem, boolean isNext) {
        if (chapterItem != null && chapterItem.chapterInfo != null) {
            if (chapterItem.chapterInfo.isFree()) {
                if (TextUtils.isEmpty(baseUrl)) {
                    return "";
                }
                return baseUrl + chapterItem.chapterInfo.url;
            } else {
                if (TextUtils.isEmpty(vipBaseUrl)) {
                    return "";
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("BookId", bookId);
                params.put("ChapterId", chapterItem.chapterInfo.id);
                // IsContinue is 1 when the following chapter is being requested, else 0.
                params.put("IsContinue", isNext ? 1 : 0);
                // Can yield null when the manager call fails, so paid chapters get "", a URL or
                // null.
                return requestUrl(params, vipBaseUrl);
            }
        }
        return "";
    }

    private String requestUrl(HashMap<String, Object> params, String relativeUrl) {
        Chooser chooser = new Chooser();

        chooser.params = params;
        chooser.data = relativeUrl;

        // The URL is used only when the call returns 0 and chooser.data has been replaced by a
        // String.
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser) == 0 && chooser.data instanceof String) {
            return (String) chooser.data;
        }
        return null;
    }

    public ChapterItem findChapterByIndex(int chapterIndex) {
        for (ChapterItem chapterItem : chapterItems) {
            if (chapterItem.index == chapterIndex) {
                return chapterItem;
            }
        }
        return null;
    }

    public ChapterItem findChapterById(String chapterID) {
        for (ChapterItem chapterItem : chapterItems) {
            // The argument is trimmed but stored ids are not, and a null chapterID throws.
            if (chapterItem.chapterInfo.id.equalsIgnoreCase(chapterID.trim())) {
                return chapterItem;
            }
        }
        return null;
    }
}
