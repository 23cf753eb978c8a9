/*
 * Loads the rank modules, tracks which rank is selected and pages through more entries of the
 * selected rank. loadRank posts the module wrapper, then points the selection at the matching
 * object in the fresh list, or at the first rank, so later calls read current data. loadMore
 * depends on that selection: it advances the selected RankData's own pageIndex and posts the next
 * page, or null on a failed status, to moreRankLiveData.
 */
package com.tormelin.reader.viewmodel;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.beandata.rank.RankModuleWrapper;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.BaseDataRequest;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.storage.StoragePaths;

import java.util.List;

public class RankViewModel extends androidx.lifecycle.ViewModel {
    /**
     * The module list from loadRank and the extra pages from loadMore are kept in separate
     * LiveData.
     */
    private androidx.lifecycle.MutableLiveData<RankModuleWrapper> rankModuleLiveData, moreRankLiveData;
    /**
     * Holds one of the RankData objects from the latest module list; loadMore changes that
     * object's pageIndex.
     */
    private androidx.lifecycle.MutableLiveData<RankData> selectedRankLiveData;

    public androidx.lifecycle.MutableLiveData<RankModuleWrapper> getMoreRankLiveData() {
        if (moreRankLiveData == null) {
            moreRankLiveData = new androidx.lifecycle.MutableLiveData<RankModuleWrapper>();
        }
        return moreRankLiveData;
    }

    public androidx.lifecycle.MutableLiveData<RankData> getSelectedRankLiveData() {
        if (selectedRankLiveData == null) {
            selectedRankLiveData = new androidx.lifecycle.MutableLiveData<RankData>();
        }
        return selectedRankLiveData;
    }

    public androidx.lifecycle.MutableLiveData<RankModuleWrapper> getRankModuleLiveData() {
        if (rankModuleLiveData == null) {
            rankModuleLiveData = new androidx.lifecycle.MutableLiveData<RankModuleWrapper>();
        }
        return rankModuleLiveData;
    }

    public void loadRank() {
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode90081);
        // A /temp/<data path>.dat path derived from the URL is handed to the loader together with
        // true.
        String localPath = StoragePaths.getAbsolutePath(String.format("/temp/%1$s.dat", DataPuller.getLoader().getDataPath(url)));
        DataPuller.getLoader().pullData(url, new DataCallback<RankModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<RankModuleWrapper> baseData) {
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    RankModuleWrapper rankModuleWrapper = baseData.ResponseObject.get(0);
                    List<RankData> rankDataList = rankModuleWrapper.module;
                    // The wrapper is posted before the selection is updated, so module observers
                    // see the new data while the selection still points at the old object.
                    getRankModuleLiveData().setValue(rankModuleWrapper);
                    RankData selectedRankData = getSelectedRankLiveData().getValue();
                    boolean isStillExist = false;

                    if (selectedRankData != null) {
                        for (RankData rankData : rankDataList) {
                            // The selection survives a reload by id. If rank 7 was selected and
                            // the new list contains id 7, the new object for id 7 becomes the
                            // selection, bringing that object's own pageIndex.
                            if (selectedRankData.id == rankData.id) {
                                isStillExist = true;
                                getSelectedRankLiveData().setValue(rankData);
                                break;
                            }
                        }
                    }

                    // Fall back to the first rank when the selected one is gone
                    if (isStillExist == false) {
                        getSelectedRankLiveData().setValue(rankDataList.get(0));
                    }
                } else {
                    ToastUtils.showShortText(baseData.Description);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            }
        }, localPath, true, new TypedDataParser(RankModuleWrapper.class));
    }

    public void loadMore() {
        // Without a selected rank the call does nothing.
        RankData rankData = getSelectedRankLiveData().getValue();
        if (rankData != null) {
            // The counter lives on the selected RankData and is advanced before the request is
            // sent; from page 1 this call asks for page 2.
            rankData.pageIndex++;
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.putParam("id", rankData.moreId);
            urlBuilder.putParam("type", rankData.moreType);
            urlBuilder.putParam("pageIndex", rankData.pageIndex);
            urlBuilder.putParam("channel", rankData.channel);
            String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9004);
            DataPuller.getLoader().pullData(url, new DataCallback<RankModuleWrapper>() {
                @Override
                public void onData(String url, BaseData<RankModuleWrapper> baseData) {
                    if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                        // A successful page is posted as the parsed wrapper; a failed status posts
                        // null instead.
                        getMoreRankLiveData().setValue(baseData.get());
                    } else {
                        getMoreRankLiveData().setValue((RankModuleWrapper) null);
                    }
                }
            }, new BaseDataRequest<RankModuleWrapper>() {});
        }
    }
}
