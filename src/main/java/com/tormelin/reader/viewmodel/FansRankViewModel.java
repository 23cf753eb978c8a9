/*
 * Loads a book's fan ranking page by page with action 400141 and accumulates the pages into one
 * adapter list. On the first page, the leading three entries become a single podium item, padded
 * with empty entries when fewer exist, and the remaining entries become one item each. Later pages
 * contribute one item per entry. Each successful page also refreshes aboutUrl and rewardAction and
 * posts whether more pages remain, and the first page publishes the current user's own fan record.
 * setBookId must run before loading; reload restarts from page 1 after emptying the list.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.fans.CurrentUserFans;
import com.tormelin.beandata.fans.FansRankAdapterData;
import com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse;
import com.tormelin.beandata.fans.Response_400141;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;

import java.util.ArrayList;
import java.util.List;

public class FansRankViewModel extends ViewModel {

    private String bookId;
    /**
     * Pages are 1-based, and pageIndex starts on the first page.
     */
    private int firstPage = 1;
    private int pageIndex = firstPage;
    private int pageSize = 20;
    private MutableLiveData<List<FansRankAdapterData>> fansRankLiveData;
    private MutableLiveData<CurrentUserFans> currentUserFansLiveData;
    private MutableLiveData<Boolean> hasMoreLiveData;

    /**
     * Both public fields are overwritten by every successful page. They stay null before the first
     * response.
     */
    public String aboutUrl;
    public String rewardAction;

    public MutableLiveData<CurrentUserFans> getCurrentUserFansLiveData() {
        if (currentUserFansLiveData == null) {
            currentUserFansLiveData = new MutableLiveData<>();
        }
        return currentUserFansLiveData;
    }

    public MutableLiveData<Boolean> getHasMoreLiveData() {
        if (hasMoreLiveData == null) {
            hasMoreLiveData = new MutableLiveData<>();
        }
        return hasMoreLiveData;
    }

    public MutableLiveData<List<FansRankAdapterData>> getFansRankLiveData() {
        if (fansRankLiveData == null) {
            fansRankLiveData = new MutableLiveData<>();
        }
        return fansRankLiveData;
    }

    public void setBookId(String id) {
        this.bookId = id;
    }

    /**
     * Clears the existing list in place instead of replacing it, so observers are not notified of
     * the clear. The next success appends to that same emptied list.
     */
    public void reload() {
        if (getFansRankLiveData().getValue() != null) {
            getFansRankLiveData().getValue().clear();
        }

        pageIndex = firstPage;

        loadFans(false);
    }

    /**
     * When next is true, pageIndex advances before the request; when false, the current index is
     * requested again, which reload uses for page 1. The index is not rolled back if the request
     * fails.
     */
    public void loadFans(boolean next) {
        if (next) {
            pageIndex++;
        }
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", bookId);
        builder.putParam("Pi", pageIndex);
        builder.putParam("Ps", pageSize);
        String url = builder.buildUrlWithAction(400141);

        DataPuller.getInstance().pullData(url, new DataCallback<Response_400141>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onData(String url, BaseData<Response_400141> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Response_400141 response = data.get();

                    aboutUrl = response.aboutFansRankUrl;
                    rewardAction = response.rewardNdaction;

                    List<FansRankResponse> rawList = response.fansRank;

                    // A short or missing page marks the end; a full page posts true.
                    if (rawList == null || rawList.size() < pageSize) {
                        getHasMoreLiveData().setValue(false);
                    } else {
                        getHasMoreLiveData().setValue(true);
                    }

                    List<FansRankAdapterData> result = new ArrayList<>();

                    // Example: a first page of 5 entries yields one podium item holding entries 1
                    // to 3, plus single items for entries 4 and 5. With only 2 entries, the
                    // podium's third slot is an empty FansRankResponse and no single items follow.
                    if (pageIndex == firstPage) {
                        getCurrentUserFansLiveData().setValue(response.currentUserFans);

                        FansRankAdapterData top3 = new FansRankAdapterData();

                        for (int i = 0; i < 3; i++) {
                            if (rawList != null && rawList.size() > i) {
                                top3.tops.add(rawList.get(i));
                            } else {
                                top3.tops.add(new FansRankResponse());
                            }
                        }
                        result.add(top3);

                        if (rawList != null) {
                            // Removes the podium entries from rawList so the loop below does not
                            // list them a second time.
                            rawList.removeAll(top3.tops);
                        }
                    }

                    if (rawList != null) {
                        for (FansRankResponse fansRankResponse : rawList) {
                            FansRankAdapterData data2 = new FansRankAdapterData();
                            data2.simple = fansRankResponse;
                            result.add(data2);
                        }
                    }

                    // New items are appended to the current list, and the same list object is set
                    // again so observers see it grow.
                    List<FansRankAdapterData> existList = getFansRankLiveData().getValue();

                    if (existList == null) {
                        existList = new ArrayList<>();
                    }

                    existList.addAll(result);
                    getFansRankLiveData().setValue(existList);
                }
            }
        }, new TypedDataParser<>(Response_400141.class));
    }

}
