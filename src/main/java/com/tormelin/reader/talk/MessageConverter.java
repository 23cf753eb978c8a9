/*
 * Converts the message records of a send-message response into TalkEntry rows, one per record in
 * list order, copying sender, text, timestamps and flags and marking each row as successfully
 * sent.
 */
package com.tormelin.reader.talk;

import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.reader.message.data.MsgUtils;
import com.tormelin.reader.net.response.SendMessageResponse;

import java.util.List;

/**
 * {@link SendMessageResponse} unpacking
 */
public class MessageConverter {

    public static TalkEntry[] toTalkEntries(List<SendMessageResponse.MsgInfo> msg) {
        // The array has exactly msg.size() slots; an empty list gives an empty array.
        TalkEntry[] entries = new TalkEntry[msg.size()];

        int index = 0;

        for (SendMessageResponse.MsgInfo info : msg) {
            entries[index++] = toTalkEntry(info);
        }

        return entries;
    }

    public static TalkEntry toTalkEntry(SendMessageResponse.MsgInfo info) {
        TalkEntry entry = new TalkEntry();

        entry.msgId_s = info.msgid;
        entry.uid = String.valueOf(info.uid);
        entry.nickName = info.nick;
        entry.headUrl = info.head;
        // uid is the conversation's other side; a message sent to it is the user's own
        entry.isReply = info.touid == info.uid;

        // Messages whose uid matches the system app id, after trimming and ignoring case, always
        // show their time; all others keep TalkEntry's default.
        if (MsgUtils.systemAppId.equalsIgnoreCase(entry.uid.trim())) {
            entry.showTime = true;
        }

        // Every '+' in the text becomes "%20", so "a+b" is stored as "a%20b".
        entry.msg = info.msg.replace("+", "%20");
        entry.ts = info.ts;
        entry.type = info.type;
        entry.act = info.act;
        entry.ts2 = info.ts2;
        entry.isVip = info.isvip;
        // ts_long is one less than ts2, so 1700 gives 1699.
        entry.ts_long = info.ts2 - 1;
        entry.sendSuccess = 1; // 服务器过来的消息 设置发送状态为成功

        return entry;
    }
}
