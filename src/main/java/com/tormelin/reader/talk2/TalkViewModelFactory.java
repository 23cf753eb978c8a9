/*
 * Builds one ChatViewModel for a conversation between the current user and another party, and
 * reuses it for every create call whatever class is requested. The constructor turns the user info
 * into a TalkEntry and substitutes a system entry when no partner entry is given.
 */
package com.tormelin.reader.talk2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.reader.message.data.MsgUtils;
import com.tormelin.reader.viewmodel.ChatViewModel;

public class TalkViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private TalkEntry talkEntry;
    private TalkEntry userTalkEntry;
    private ChatViewModel chatViewModel;

    /**
     * userInfo must be non-null, because its fields are read directly.
     */
    public TalkViewModelFactory(UserInfoData userInfo, TalkEntry talkEntry) {
        this.talkEntry = talkEntry;
        if (talkEntry == null)
            this.talkEntry = MsgUtils.createSystemEntry();

        userTalkEntry = new TalkEntry();
        userTalkEntry.uid = String.valueOf(userInfo.userId);
        userTalkEntry.nickName = userInfo.nickName;
        userTalkEntry.headUrl = userInfo.userHeadImg;
        // The boolean isVip is stored as 1 or 0.
        userTalkEntry.isVip = userInfo.isVip ? 1 : 0;
    }

    public TalkEntry getUserTalkEntry() {
        return userTalkEntry;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (chatViewModel == null)
            chatViewModel = new ChatViewModel(userTalkEntry, talkEntry);
        return (T) chatViewModel;
    }
}
