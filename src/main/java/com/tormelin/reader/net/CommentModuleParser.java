/*
 * Parses a response into BaseData of CommentModule and prepares the first module's comments for
 * display. Each comment's Content becomes a smiley Spannable. Each reply gets a recipient name if
 * it lacks one, a rewritten text and colored name spans in _content. Reply Content is rewritten in
 * place, so after parse it no longer matches the server text. analysis forwards to parse.
 */
package com.tormelin.reader.net;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.comment.CommentModule;
import com.tormelin.beandata.comment.ReplyCommentData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.reader.ApplicationReader;

import java.util.List;

/**
 * 为评论数据加入显示支持
 */
public class CommentModuleParser extends TypedDataParser {
    
    @Override
    public Object analysis(byte[] responseData) {
        return parse(responseData);
    }
    
    public CommentModuleParser() {
        super(CommentModule.class);
    }
    
    @Override
    public BaseData<CommentModule> parse(byte[] responseData) {
        BaseData<CommentModule> data = super.parse(responseData);
        // 评论表情处理
        if (data.ResponseObject != null && !data.ResponseObject.isEmpty()) {
            CommentModule commentModule = data.ResponseObject.get(0);
            if (commentModule.commentList != null && !commentModule.commentList.isEmpty()) {
                for (int i = 0; i < commentModule.commentList.size(); i++) {
                    commentModule.commentList.get(i)._content = Smileyhelper
                            .getInstance()
                            .toSpannable(commentModule.commentList.get(i).Content);
                    List<ReplyCommentData> replyList = commentModule.commentList.get(i).replyList;
                    if (replyList != null && !replyList.isEmpty()) {
                        for (int j = 0; j < replyList.size(); j++) {
                            ReplyCommentData replyData = replyList.get(j);
                            // When ToName is empty, the recipient is recovered only from a Content
                            // that begins with the reply string resource.
                            if (TextUtils.isEmpty(replyData.ToName)) {
                                String replyStr = ResourceUtils.getString(R.string.reply);
                                int index = replyData.Content.indexOf(replyStr);
                                if (index == 0) {
                                    String tmpName = "";
                                    // The ASCII colon is tried first. The full-width colon is used
                                    // only when no ASCII colon exists at all. Example: if the
                                    // reply string were "X", Content "XBob:hi" would give ToName
                                    // "Bob" and Content "hi".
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
                                    // tmpName stays empty when neither colon qualifies, so ToName
                                    // becomes empty and the sender-only format below is used.
                                    replyData.ToName = tmpName;
                                }
                            }
                            // With a recipient, the book_comment_reply format built from
                            // SenderName and ToName is prepended. Otherwise the text becomes
                            // "SenderName:Content", e.g. "Ann:hi".
                            if (!TextUtils.isEmpty(replyData.ToName)) {
                                replyData.Content = ApplicationReader.appContext.getString(
                                        R.string.book_comment_reply, replyData.SenderName, replyData.ToName)
                                        + replyData.Content;
                            } else {
                                replyData.Content = replyData.SenderName + ":" + replyData.Content;
                            }
                            SpannableString msp = Smileyhelper.getInstance().toSpannable(replyData.Content);
                            // The recipient span starts at the first occurrence of ToName in the
                            // final text, which includes the prepended prefix.
                            int start = TextUtils.isEmpty(replyData.ToName) ? 0 : msp.toString().indexOf(replyData.ToName);
                            if (!TextUtils.isEmpty(replyData.ToName)) {
                                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#648ed9")), start,
                                        start + replyData.ToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // The sender is colored over the first SenderName.length() characters.
                            // In the fallback format, that is exactly the sender name before the
                            // colon.
                            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#648ed9")), 0,
                                    replyData.SenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The styled string goes to _content, while Content keeps the
                            // rewritten plain text.
                            replyData._content = msp;
                        }
                    }
                }
            }
        }
        return data;
    }
    
}
