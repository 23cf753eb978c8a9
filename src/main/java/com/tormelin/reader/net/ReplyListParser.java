/*
 * Parses a response into BaseData of ReplyListCommentData and prepares the first item for display.
 * Each reply's recipient is recovered from its text when missing, and the replay_to format with
 * that name is prepended. The styled result goes to _content. The parent comment's Content also
 * becomes a smiley Spannable. Unlike CommentModuleParser, only the recipient name is colored and
 * no sender name is added. analysis forwards to parse.
 */
package com.tormelin.reader.net;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.comment.ReplyCommentData;
import com.tormelin.beandata.comment.ReplyListCommentData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.smiley.Smileyhelper;

import java.util.List;

/**
 * 为评论回复列表加入显示支持
 */
public class ReplyListParser extends TypedDataParser {
    
    @Override
    public Object analysis(byte[] responseData) {
        return parse(responseData);
    }
    
    public ReplyListParser() {
        super(ReplyListCommentData.class);
    }
    
    @Override
    public BaseData<ReplyListCommentData> parse(byte[] responseData) {
        BaseData<ReplyListCommentData> data = super.parse(responseData);
        // 评论表情处理
        if (data.ResponseObject != null && !data.ResponseObject.isEmpty()) {
            ReplyListCommentData replyListData = data.ResponseObject.get(0);
            // 回复表情处理
            List<ReplyCommentData> replyList = replyListData.replyList;
            if (replyList != null && !replyList.isEmpty()) {
                for (int i = 0; i < replyList.size(); i++) {
                    ReplyCommentData replyData = replyList.get(i);
                    // Same recovery as in CommentModuleParser. A Content beginning with the reply
                    // string yields the name up to the first ASCII colon, or up to the first
                    // full-width colon only when there is no ASCII colon. Otherwise ToName is set
                    // to empty.
                    if (TextUtils.isEmpty(replyData.ToName)) {
                        String replyStr = ResourceUtils.getString(R.string.reply);
                        int index = replyData.Content.indexOf(replyStr);
                        if (index == 0) {
                            String tmpName = "";
                            int position = replyData.Content.indexOf(":");
                            if (position > 0) {
                                tmpName = replyData.Content.substring(replyStr.length(), position);
                                replyData.Content = replyData.Content.substring(position + 1);
                            }
                            int widePosition = replyData.Content.indexOf("：");
                            if (widePosition > 0 && position == -1) {
                                tmpName = replyData.Content.substring(replyStr.length(), widePosition);
                                replyData.Content = replyData.Content.substring(widePosition + 1);
                            }
                            replyData.ToName = tmpName;
                        }
                    }
                    // Replies without a recipient keep their text unchanged apart from the smiley
                    // conversion below.
                    if (!TextUtils.isEmpty(replyData.ToName)) {
                        replyData.Content = ResourceUtils.getFormattedString(R.string.replay_to, replyData.ToName)
                                + replyData.Content;
                    }
                    SpannableString msp = Smileyhelper.getInstance().toSpannable(replyData.Content);
                    // start is the first index of ToName in the final text, after the replay_to
                    // prefix. With no recipient, no span is set and start goes unused.
                    int start = TextUtils.isEmpty(replyData.ToName) ? 0 : msp.toString().indexOf(replyData.ToName);
                    if (!TextUtils.isEmpty(replyData.ToName)) {
                        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#648ed9")), start,
                                start + replyData.ToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    replyData._content = msp;
                }
            }
            // The parent comment is converted independently of the reply list, so it is styled
            // even when there are no replies.
            if (replyListData.comment != null) {
                replyListData.comment._content = Smileyhelper.getInstance().toSpannable(replyListData.comment.Content);
            }
        }
        return data;
    }
}
