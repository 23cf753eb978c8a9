/*
 * Keeps a chat message's structured data as a flat XML string in TalkEntry.msg and turns that
 * string into the entry's MsgTransform. The add-or-update methods first make sure msg begins with
 * a root element. They then URL-encode a value and write it as a child element, either replacing
 * the first element of the same name or inserting it before the closing root tag, and copy the
 * value onto msgTrans if one already exists. updateXmlMsgTransform reads the string back with a
 * pull parser and decodes each known element into a field of a fresh MsgTransform. Plain-text
 * messages instead get a placeholder transform and have bare web addresses wrapped in anchor tags.
 */
package com.tormelin.reader.message.data;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;

import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MsgDataHelper implements Serializable {
    /**
     * Type given to a plain message's placeholder transform when the entry is not a reply.
     */
    public static final int ORIGINAL_TYPE = 0;
    /**
     * Type for a reply's placeholder transform, and also for any XML message whose parsing throws.
     */
    public static final int ORIGINAL_TYPE_REPLY = 3;
    public static final int MSG_TYPE_DETAIL_IMG = 1;
    public static final int MSG_TYPE_DETAIL_BOOK = 2;
    public static final int MSG_TYPE_100 = 100;
    public static final int MSG_TYPE_101 = 101;
    public static final int MSG_TYPE_102 = 102;
    public static final int MSG_TYPE_103 = 103;
    public static final int MSG_TYPE_104 = 104;
    public static final int MSG_TYPE_105 = 105;

    /**
     * Every structured message must start and end with these; updateXmlMsgTransform checks both on
     * the trimmed text.
     */
    public static final String TAG_ROOT_START = "<root>";
    public static final String TAG_ROOT_END = "</root>";
    public static final String TAG_MESSAGE_TYPE = "MessageType";
    public static final String TAG_VOTE = "Vote";
    public static final String TAG_TITLE = "Title";
    public static final String TAG_VOTE_NOTE = "VoteNote";

    /**
     * Writes the vote into the XML and mirrors it into the parsed transform, so a displayed entry
     * shows the change without being parsed again; if msgTrans is still null, only the XML carries
     * the value until the next parse.
     */
    public static void addOrUpdateVoteTag(TalkEntry entry, int vote) {
        addOrUpdateTag(entry, TAG_VOTE, vote);
        if (entry.msgTrans != null) {
            entry.msgTrans.vote = vote;
        }
    }

    /**
     * Same pattern as addOrUpdateVoteTag, for the title.
     */
    public static void addOrUpdateTitleTag(TalkEntry entry, String title) {
        addOrUpdateTag(entry, TAG_TITLE, title);
        if (entry.msgTrans != null) {
            entry.msgTrans.title = title;
        }
    }

    /**
     * Same pattern as addOrUpdateVoteTag, for the message type.
     */
    public static void addOrUpdateMessageTypeTag(TalkEntry entry, int messageType) {
        addOrUpdateTag(entry, TAG_MESSAGE_TYPE, messageType);
        if (entry.msgTrans != null) {
            entry.msgTrans.messageType = messageType;
        }
    }

    /**
     * Same pattern as addOrUpdateVoteTag, for the vote note.
     */
    public static void addOrUpdateVoteNoteTag(TalkEntry entry, String voteNote) {
        addOrUpdateTag(entry, TAG_VOTE_NOTE, voteNote);
        if (entry.msgTrans != null) {
            entry.msgTrans.voteNote = voteNote;
        }
    }

    /**
     * A message that is empty, or whose trimmed text does not start with the root tag, is replaced
     * outright by an empty root, so any earlier plain text is discarded; whitespace before an
     * existing root tag is kept.
     */
    public static void createRootTagIfNeeded(TalkEntry entry) {
        if (TextUtils.isEmpty(entry.msg) || !entry.msg.trim().startsWith(TAG_ROOT_START)) {
            entry.msg = "<root></root>";
        }
    }

    /**
     * 写入数据,如果数据已经存在,替换原来的数值
     *
     * @param entry   数据本体
     * @param tagName tag
     * @param data    数据
     */
    public static void addOrUpdateTag(TalkEntry entry, String tagName, Object data) {
        // Guarantees a root element, so the closing root tag used as the insertion point below can
        // be found.
        createRootTagIfNeeded(entry);

        if (!entry.msg.trim().startsWith(TAG_ROOT_START)) {
            return;
        }
        String content = entry.msg;
        String url = null;
        try {
            // URL encoding escapes angle brackets and other markup characters, so a value cannot
            // break the tag structure; for example "a b<c" is stored as "a+b%3Cc". A null data
            // argument throws here, before any tag is written.
            url = URLEncoder.encode(data.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding failed nothing is written, leaving msg as createRootTagIfNeeded left it.
        if (url == null) {
            return;
        }

        String startTag = "<" + tagName + ">";
        String endTag = "</" + tagName + ">";
        String fullTag = startTag + url + endTag;
        // Only the first start tag and the first end tag are looked at, and the replacement runs
        // from the start tag through the end tag; for "<root><Vote>1</Vote></root>" and vote 5 the
        // result is "<root><Vote>5</Vote></root>".
        int indexTag = content.indexOf(startTag);
        if (indexTag > -1) {
            int indexTagEnd = content.indexOf(endTag);
            if (indexTagEnd > indexTag) {
                content = content.substring(0, indexTag) + fullTag + content.substring(indexTagEnd + endTag.length());
                entry.msg = content;
                return;
            }
        }
        // With no existing element the new one goes just before the first closing root tag, so
        // "<root></root>" with title "Hi" becomes "<root><Title>Hi</Title></root>".
        int end_ = content.indexOf(TAG_ROOT_END);
        content = content.substring(0, end_) + fullTag + content.substring(end_);
        entry.msg = content;
    }

    /**
     * Builds one encoded element the way addOrUpdateTag does, without touching any message;
     * ("Vote", 2) gives "<Vote>2</Vote>".
     */
    public static final String getFullTagString(String tagName, Object data) {
        String url = null;
        try {
            url = URLEncoder.encode(data.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String startTag = "<" + tagName + ">";
        String endTag = "</" + tagName + ">";
        return startTag + url + endTag;
    }


    /**
     * 重新转换xml内容
     */
    public static void updateXmlMsgTranform(List<TalkEntry> tranMsgWeak) {
        // A null list is ignored; one parser serves every entry, because setInput restarts it on
        // each message.
        if (tranMsgWeak == null) return;
        XmlPullParser pullParser = Xml.newPullParser();
        for (TalkEntry entry : tranMsgWeak) {
            updateXmlMsgTransform(pullParser, entry);
        }
    }

    /**
     * Rebuilds entry.msgTrans from entry.msg on every call, replacing any earlier transform; for
     * plain-text messages it may also rewrite entry.msg itself with anchor tags.
     */
    public static void updateXmlMsgTransform(XmlPullParser pullParser, TalkEntry entry) {
        String title = null;
        String msg = null;
        String linkUrl = null;
        String pictrue = null;
        String bigPictrue = null;
        String bookPic = null;
        String bookName = null;
        String authorName = null;
        String chatGuid = null;
        // Stays -1 when the XML has no MessageType element.
        int msgType = -1;
        // Both ends are checked on the trimmed text, so a message with only the opening root tag
        // is treated as plain text.
        boolean isXmlMsg = !TextUtils.isEmpty(entry.msg) && entry.msg.trim().startsWith("<root>") && entry.msg.trim().endsWith("</root>");
        String replyId = null;
        String replyLinkUrl = null;
        // vote and commenTag stay 0 when their elements are missing or not numeric.
        int vote = 0;
        String voteNote = null;
        int commenTag = 0;
        String commentContent = null;
        String commentStr = null;
        if (isXmlMsg) {
            try {
                pullParser.setInput(new StringBufferInputStream(entry.msg), "UTF-8");
                int eventType = pullParser.getEventType();
                // Gathers the objects from every EvaluateTags element into one list, in document
                // order.
                List<JSONObject> tags = new ArrayList<>();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String text = "";
                            String tag = pullParser.getName();
                            // Each recognised element advances once to read its text and
                            // URL-decodes it; when no text is found the field becomes an empty
                            // string rather than null, and element names not listed here are
                            // skipped.
                            switch (tag) {
                                case TAG_TITLE:
                                    pullParser.next();
                                    text = pullParser.getText();
                                    title = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "Picture":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    pictrue = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "BigPicture":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    bigPictrue = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "Content":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    msg = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "LinkUrl":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    linkUrl = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "ChatGuid":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    chatGuid = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "ReplyLinkUrl":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    replyLinkUrl = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "ReplyId":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    replyId = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case TAG_MESSAGE_TYPE:
                                    pullParser.next();
                                    text = pullParser.getText();
                                    text = text == null ? "" : CommonUtils.decodeUrl(text);
                                    // The type value is decoded twice, first by
                                    // CommonUtils.decodeUrl and then by Uri.decode; a value that
                                    // is still not an integer throws and sends the whole message
                                    // to the catch below.
                                    text = Uri.decode(text);
                                    msgType = Integer.parseInt(text);
                                    break;
                                case "BookPic":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    bookPic = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "EvaluateTags":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    text = text == null ? "" : CommonUtils.decodeUrl(text);
                                    JSONArray array = null;
                                    if (!TextUtils.isEmpty(text)) {
                                        // The decoded text must be a JSON array of objects; a
                                        // non-array, or an element that is not an object, throws
                                        // JSONException, which the outer catch handles.
                                        array = new JSONArray(text);
                                    }
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            tags.add(array.getJSONObject(i));
                                        }
                                    }
                                    break;
                                case "BookName":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    bookName = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "AuthorName":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    authorName = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case TAG_VOTE:
                                    pullParser.next();
                                    text = pullParser.getText();
                                    // Vote text is parsed without URL decoding, and a missing or
                                    // non-numeric value is swallowed, leaving vote at 0.
                                    try {
                                        vote = Integer.valueOf(text);
                                    } catch (Throwable e) {

                                    }
                                    break;
                                case TAG_VOTE_NOTE:
                                    pullParser.next();
                                    text = pullParser.getText();
                                    voteNote = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "comment_tag":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    // Handled like Vote, except that the failure is printed;
                                    // commenTag stays 0.
                                    try {
                                        commenTag = Integer.valueOf(text);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "comment_str":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    commentStr = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                                case "comment_content":
                                    pullParser.next();
                                    text = pullParser.getText();
                                    commentContent = text == null ? "" : CommonUtils.decodeUrl(text);
                                    break;
                            }
                            break;
                    }
                    eventType = pullParser.next();
                }
                // The transform is built only after the whole document has been read, so a failure
                // midway never leaves a partly filled transform.
                entry.msgTrans = new TalkEntry.MsgTransform(msgType, pictrue, msg,
                        linkUrl, bookPic, bookName, authorName);
                entry.msgTrans.title = title;
                entry.msgTrans.bigPicture = bigPictrue;
                entry.msgTrans.replyLinkUrl = replyLinkUrl;
                entry.msgTrans.replyId = replyId;
                entry.msgTrans.chatGuid = chatGuid;
                entry.msgTrans.evaluateTags = tags;
                entry.msgTrans.vote = vote;
                entry.msgTrans.voteNote = voteNote;
                entry.msgTrans.comment_tag = commenTag;
                entry.msgTrans.comment_str = commentStr;
                entry.msgTrans.comment_content = commentContent;
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure yields a reply-type placeholder with no content, whether or
                // not the entry is a reply.
                entry.msgTrans = new TalkEntry.MsgTransform(ORIGINAL_TYPE_REPLY, null, null,
                        null, null, null, null);
            }
        } else {
            // Plain-text messages carry no structured fields; the type only records whether the
            // entry is a reply.
            entry.msgTrans = new TalkEntry.MsgTransform(entry.isReply ? ORIGINAL_TYPE_REPLY : ORIGINAL_TYPE,
                    null, null,
                    null, null, null, null);
        }
        // Link wrapping applies only to non-null plain-text messages.
        if (isXmlMsg || entry.msg == null) {
            return;

        }
        //链接处理
        if (entry.msg.contains("<a href='http://") || entry.msg.contains("<a href=\"http://")
                || entry.msg.contains("<a href='https://") || entry.msg.contains("<a href=\"https://")
                || entry.msg.contains("<a href='www.") || entry.msg.contains("<a href=\"www.")
                || entry.msg.contains("ndaction:")) {
            // Text that already has an anchor for an http, https or www address, or an ndaction:
            // link such as the one MsgUtils.buildReadMsgLink builds, is left as it is; this also
            // stops a second call from wrapping the same addresses again.
            return;
        }
        String urlParttern = "(http://|https://|www.)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern urlPartternPattern = Pattern.compile(urlParttern);
        Matcher matcher = urlPartternPattern.matcher(entry.msg);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String webSite = matcher.group();
            // Each match is replaced at its own position, so every address is wrapped exactly once.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.format("<a href='%s'>%s</a>", webSite, webSite)));
        }
        // Copies the text after the last match, so a message with no address comes back unchanged.
        matcher.appendTail(sb);
        entry.msg = sb.toString();
    }
}
