/*
 * Holds the shared constants for chat messages, the identity of the system sender, and small
 * helpers built on them. The system uid, together with the nickname and avatar string resources,
 * feeds both the ndaction link from buildReadMsgLink and the TalkEntry from createSystemEntry, and
 * isSystemSender compares an incoming uid with the same value. parseMsgTransforms passes a list to
 * MsgDataHelper for parsing.
 */
package com.tormelin.reader.message.data;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgUtils {
    public static final int FLAG_TRUE = 1;
    public static final int FLAG_FALSE = 0;
    public static final int FLAG_UNSET = -1;

    /**
     * Lists every type constant MsgDataHelper defines; the static block copies it into typeList
     * when the class loads.
     */
    public static Integer[] ALLOWED_TYPES = new Integer[]{
            MsgDataHelper.ORIGINAL_TYPE
            , MsgDataHelper.ORIGINAL_TYPE_REPLY
            , MsgDataHelper.MSG_TYPE_DETAIL_IMG
            , MsgDataHelper.MSG_TYPE_DETAIL_BOOK
            , MsgDataHelper.MSG_TYPE_100
            , MsgDataHelper.MSG_TYPE_101
            , MsgDataHelper.MSG_TYPE_102
            , MsgDataHelper.MSG_TYPE_103
            , MsgDataHelper.MSG_TYPE_104
            , MsgDataHelper.MSG_TYPE_105
    };

    private static List<Integer> typeList = new ArrayList<>();

    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    public static String systemUid = "37535164";

    public static String systemAppId = "112056314";

    static {
        // addAll copies the elements, so later writes to the slots of ALLOWED_TYPES do not reach
        // typeList.
        List<Integer> list = Arrays.asList(ALLOWED_TYPES);
        typeList.clear();
        typeList.addAll(list);
    }

    public static String buildReadMsgLink() {
        String headFrameUrl = "";
        // The nickname is inserted unencoded, the avatar URL is URL-encoded, and headFrameUrl is
        // always empty.
        return String.format("ndaction:readmsg(userid=%s&nick=%s&headurl=%s&headFrameUrl=%s)",
                systemUid
                , ResourceUtils.getString(R.string.server_nike)
                , URLEncoder.encode(ResourceUtils.getString(R.string.an_header_url))
                , headFrameUrl);
    }

    public static TalkEntry createSystemEntry() {
        TalkEntry entry = new TalkEntry();
        entry.uid = systemUid;
        entry.nickName = ResourceUtils.getString(R.string.server_nike);
        entry.headUrl = ResourceUtils.getString(R.string.an_header_url);
        return entry;
    }

    public static boolean isSystemSender(String userId, int appId) {
        // Matches the uid ignoring case, and only when appId is zero or negative; the system uid
        // with appId 5 is not a system sender.
        return systemUid.equalsIgnoreCase(userId) && appId <= 0;
    }

    public static void parseMsgTransforms(List<TalkEntry> list){
        MsgDataHelper.updateXmlMsgTranform(list);
    }
}
