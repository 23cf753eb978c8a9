/*
 * Serves search screens with tag suggestions, saved history, keyword tips and paged keyword
 * results. search sets the requesting flag and stores the keyword, which loadNextPage reuses with
 * the next pageIndex and the custom parser uses to highlight book names. Each page of results is
 * appended to the list in bookLiveData until clearResults resets the page and empties that list.
 * searchTips clears the flag, and its replies are dropped once search has set it again. Tag,
 * search and tip requests add IsVipArea=1 when setVipArea(true) was called first.
 */
package com.tormelin.reader.viewmodel;

import android.text.TextUtils;

import com.fenberen.pay.base.R;
import com.tormelin.apilib.data.DataLoader;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.beandata.search.SearchModuleWrapper;
import com.tormelin.beandata.search.SearchTagData;
import com.tormelin.beandata.search.SearchTipData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.TextHighlighter;
import com.tormelin.reader.ApplicationReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchViewModel extends androidx.lifecycle.ViewModel {
    private androidx.lifecycle.MutableLiveData<List<String>> historyLiveData;
    private androidx.lifecycle.MutableLiveData<List<SearchTagData>> tagLiveData;
    private androidx.lifecycle.MutableLiveData<List<SearchBookData>> bookLiveData;
    private androidx.lifecycle.MutableLiveData<List<CharSequence>> tipLiveData;

    /**
     * The 1-based page that search asks for next; loadNextPage raises it and clearResults sets it
     * back to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 40;
    /**
     * Set by search and cleared by searchTips; a tip reply is posted only while it is false.
     */
    private AtomicBoolean requesting = new AtomicBoolean();
    private String keyword;
    /**
     * When true, tag, search and tip requests all carry IsVipArea=1.
     */
    private boolean vipArea = false;

    public androidx.lifecycle.MutableLiveData<List<CharSequence>> getTipLiveData() {
        if (tipLiveData == null) {
            tipLiveData = new androidx.lifecycle.MutableLiveData<List<CharSequence>>();
        }
        return tipLiveData;
    }

    public androidx.lifecycle.MutableLiveData<List<SearchBookData>> getBookLiveData() {
        if (bookLiveData == null) {
            bookLiveData = new androidx.lifecycle.MutableLiveData<List<SearchBookData>>();
        }
        return bookLiveData;
    }

    public androidx.lifecycle.MutableLiveData<List<String>> getHistoryLiveData() {
        if (historyLiveData == null) {
            historyLiveData = new androidx.lifecycle.MutableLiveData<List<String>>();
        }
        return historyLiveData;
    }

    public androidx.lifecycle.MutableLiveData<List<SearchTagData>> getTagLiveData() {
        if (tagLiveData == null) {
            tagLiveData = new androidx.lifecycle.MutableLiveData<List<SearchTagData>>();
        }
        return tagLiveData;
    }

    public void setVipArea(boolean vipArea) {
        this.vipArea = vipArea;
    }

    public void loadTags() {
        String url = null;
        UrlBuilder urlBuilder = new UrlBuilder();
        if (vipArea) {
            urlBuilder.putParam("IsVipArea", 1);
        }
        url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9014);
        DataLoader loader = DataPuller.getLoader();
        String dataPath = DataPuller.getLoader().getDataPath(url);
        // The /temp/<data path>.dat path is passed only while AppConfig.configLoaded is false;
        // once it is true the loader gets null instead.
        String localPath = !AppConfig.configLoaded ? StoragePaths.getAbsolutePath(String.format("/temp/%1$s.dat", dataPath)) : null;
        loader.pullData(url, new DataCallback<SearchModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<SearchModuleWrapper> baseData) {
                // A null reply is ignored, and a reply without a wrapper, module or tagBookList
                // leaves the tags unchanged.
                if (baseData == null)
                    return;
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    SearchModuleWrapper searchModuleWrapper = baseData.ResponseObject.get(0);
                    if (searchModuleWrapper != null && searchModuleWrapper.module != null) {
                        List<SearchTagData> searchTagDataList = searchModuleWrapper.module.tagBookList;
                        if (searchTagDataList != null) {
                            getTagLiveData().setValue(searchTagDataList);
                        }
                    }
                } else {
                    ToastUtils.showShortText(baseData.Description);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            }
        }, localPath, true, new TypedDataParser(SearchModuleWrapper.class));
    }

    public void loadHistory() {
        String history = AppConfigStore.getInstance().getHistory();
        // The stored history is one comma-separated string. Empty pieces are dropped, so ",a,,b"
        // gives [a, b].
        String[] historyArr = history.split(",");
        List<String> historyList = new ArrayList<>();
        for (String hist : historyArr) {
            if (!TextUtils.isEmpty(hist)) {
                historyList.add(hist);
            }
        }
        getHistoryLiveData().setValue(historyList);
    }

    public void loadNextPage() {
        // Reuses the last keyword with the next page and a null callback, so failures of this
        // request reach no callback.
        pageIndex++;
        search(keyword, null);
    }

    public void search(String k, ActionCallback callback) {
        // Setting the flag makes any tip reply that arrives from now on be discarded.
        requesting.set(true);
        this.keyword = k;
        String url = null;
        UrlBuilder urlBuilder = new UrlBuilder(ApplicationReader.appContext);
        urlBuilder.putParam("keyword", keyword);
        urlBuilder.putParam("pageIndex", pageIndex);
        urlBuilder.putParam("pageSize", pageSize);
        if (vipArea) {
            urlBuilder.putParam("IsVipArea", 1);
        }
        url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9014);
        DataPuller.getLoader().pullData(url, new DataCallback<SearchModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<SearchModuleWrapper> baseData) {
                if (baseData == null)
                    return;
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    SearchModuleWrapper wrapper = baseData.ResponseObject.get(0);
                    // A missing wrapper or module returns without posting, leaving the loaded list
                    // as it is.
                    if (wrapper == null || wrapper.module == null)
                        return;
                    List<SearchBookData> bookList = wrapper.module.bookList;
                    if (bookList != null) {
                        // Results of further pages are appended to the ones already loaded
                        List<SearchBookData> data = getBookLiveData().getValue();
                        if (data == null) {
                            data = new ArrayList<>();
                        }
                        // The existing list is changed in place and then posted again so observers
                        // are notified. With page 1 holding 40 books and page 2 returning 40, the
                        // list grows to 80.
                        data.addAll(bookList);
                        getBookLiveData().setValue(data);
                    } else {
                        // A reply without a book list posts null, which replaces everything loaded
                        // so far.
                        getBookLiveData().setValue((List<SearchBookData>) null);
                    }
                } else {
                    // Failures go to the caller's callback instead of a toast; with a null
                    // callback they are dropped.
                    if (callback != null) {
                        callback.onFailed(baseData.Description);
                    }
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }
            }
        }, new TypedDataParser(SearchModuleWrapper.class) {
            @Override
            public Object analysis(byte[] xml) {
                // analysis is routed through parse so the highlighting below also applies to calls
                // of analysis.
                return this.parse(xml);
            }

            @Override
            public BaseData<SearchModuleWrapper> parse(byte[] xml) {
                BaseData<SearchModuleWrapper> baseData = super.parse(xml);
                if (baseData != null && baseData.get() != null && baseData.get().module != null && baseData.get().module.bookList != null) {
                    for (SearchBookData data : baseData.get().module.bookList) {
                        // The keyword field is read when the reply is parsed, so names are
                        // highlighted with the latest keyword stored by search. The plain name
                        // stays in name and the highlighted text goes to _name.
                        data._name = TextHighlighter.highlightKeyword(data.name, keyword);
                    }
                }
                return baseData;
            }
        });
    }

    public void searchTips(final String keyword) {
        // Clearing the flag lets this request's reply be shown unless search is called before it
        // arrives.
        requesting.set(false);
        String url = null;
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("keyword", keyword);
        if (vipArea) {
            urlBuilder.putParam("IsVipArea", 1);
        }
        url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode90144);

        DataPuller.getLoader().pullData(url, new DataCallback<SearchTipData>() {
            @Override
            public void onData(String url, BaseData<SearchTipData> baseData) {
                // Tips arriving after a full search has started are dropped
                if (requesting.get() || baseData == null)
                    return;
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    SearchTipData tipData = baseData.ResponseObject.get(0);
                    ArrayList<CharSequence> tips = new ArrayList<>();
                    // Each tip name is highlighted with this method's keyword argument, not with
                    // the keyword field.
                    for (String name : tipData.names) {
                        tips.add(TextHighlighter.highlightKeyword(name, keyword));
                    }
                    getTipLiveData().setValue(tips);
                }
            }

            @Override
            public void onError(String url, int errorCode) {

            }
        }, new TypedDataParser(SearchTipData.class));
    }

    public void clearResults() {
        pageIndex = 1;
        // The list is emptied in place without a new post, so observers are not notified until the
        // next post.
        List<SearchBookData> data = getBookLiveData().getValue();
        if (data != null) {
            data.clear();
        }
    }
}
