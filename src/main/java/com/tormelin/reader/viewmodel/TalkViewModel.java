/*
 * Reads the current user's stored conversations from a TalkCache keyed by that user's id and
 * publishes them as a LiveData list. loadTalks passes the loaded entries through
 * MsgDataHelper.updateXmlMsgTranform before posting them. countTalks asks the same cache for a
 * count by key.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.cache.TalkCache;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.reader.message.data.MsgDataHelper;

import java.util.List;

public class TalkViewModel extends ViewModel {

    private MutableLiveData<List<TalkEntry>> talkLiveData;

    public MutableLiveData<List<TalkEntry>> getTalkLiveData() {
        if (talkLiveData == null) {
            talkLiveData = new MutableLiveData<>();
        }

        return talkLiveData;
    }

    public void loadTalks() {
        try {
            // The user id becomes the cache key by string concatenation. Any exception thrown
            // while creating the cache or starting the load is printed and swallowed, which leaves
            // the LiveData unchanged.
            new TalkCache(UserInfoManager.getInstance().getUserInfo().userId + "").loadAllMessages(new Callback<List<TalkEntry>>() {
                @Override
                public void onResult(List<TalkEntry> res) {
                    MsgDataHelper.updateXmlMsgTranform(res);
                    // postValue can be called from any thread, so the result is delivered
                    // whichever thread the cache callback runs on.
                    getTalkLiveData().postValue(res);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void countTalks(String key) {
        new TalkCache(UserInfoManager.getInstance().getUserInfo().userId + "").countByKey(key, new Callback<Integer>() {
            @Override
            public void onResult(Integer res) {
                res.intValue();
            }
        });
    }
}
