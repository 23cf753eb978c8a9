/*
 * Loads one paged book list from the server and publishes each page's items through bookList.
 * Every loadBooks or loadMore call advances a shared page counter before building the request,
 * sends the list id, type and page, and on success replaces bookList with that page's items,
 * reports to an optional ActionCallback and toasts the server's description.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.list.ListBookData;
import com.tormelin.beandata.list.ListModuleData;
import com.tormelin.beandata.list.ListModuleWrapper;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.reader.ApplicationReader;

import java.util.List;

public class BookListViewModel extends ViewModel {
    private MutableLiveData<List<ListBookData>> bookList;

    /**
     * Starts at 0 and is incremented before each request, so the first request asks for page 1;
     * nothing resets it, so each call on this instance moves one page further.
     */
    private int pageIndex = 0;

    public MutableLiveData<List<ListBookData>> getBookList() {
        if (bookList == null) {
            bookList = new MutableLiveData<>();
        }
        return bookList;

    }

    /**
     * The url argument is passed through as the list id.
     */
    public void loadBooks(final String url, final String type, final int itemCount) {
        loadBooks(url, type, itemCount, null);
    }

    /**
     * The next page of the same list; pageIndex already points past the last page asked for.
     */
    public void loadMore(final String typeId, final String type, final int itemCount) {
        loadBooks(typeId, type, itemCount, null);
    }


    /**
     * itemCount is sent as channel only when nonzero, and each page replaces bookList rather than
     * appending to it.
     */
    public void loadBooks(final String typeId, final String type, final int itemCount, final ActionCallback callback) {

        pageIndex++;
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("id", typeId);
        urlBuilder.putParam("type", type);
        urlBuilder.putParam("pageIndex", pageIndex);
        if (itemCount != 0) {
            urlBuilder.putParam("channel", itemCount);
        }
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode9004);
        DataPuller.getInstance().pullData(url, new DataCallback<ListModuleWrapper>() {
            @Override
            public void onData(String url, BaseData<ListModuleWrapper> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    ListModuleData module = data.ResponseObject.get(0).module;
                    getBookList().setValue(module.itemList);

                    if (callback != null) {
                        callback.onSuccess();
                    }


                } else if (callback != null) {
                    callback.onFailed(data.Description);
                }

                // The description toast runs after both the success and the failure status branch.
                ToastUtils.showShortText(data.Description);
            }

            // Network errors toast a fixed message and pass the same text to onFailed, leaving
            // bookList unchanged.
            @Override
            public void onError(String url, int error) {
                String err = ApplicationReader.appContext.getString(R.string.net_error);
                ToastUtils.showShortText(err);
                if (callback != null) {
                    callback.onFailed(err);
                }
            }
        }, new TypedDataParser<>(ListModuleWrapper.class));
    }


}
