/*
 * Room entity for the talk table of chat messages, plus an in-memory MsgTransform that is never
 * stored. Both classes are Serializable, but org.json's JSONObject is not, so MsgTransform marks
 * its evaluateTags list transient. It writes that list by hand as JSON strings after the default
 * fields and rebuilds the JSONObjects on read. The write and read hooks must keep the same order:
 * default fields first, then one list object.
 */
package com.tormelin.commonlib.db.entry;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息表
 */
@Entity(tableName = "talk")
public class TalkEntry implements Serializable {
    /**
     * With a primitive long key and autoGenerate, Room treats 0 as unset and assigns a new id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long msgId;          // 消息id
    public int type;
    public String uid;          // 用户id
    public String msg;          // 消息
    public String ts;
    public String act;
    public long ts_long;
    public String nickName;     // 昵称
    public String headUrl;      // 头像
    public String headFrameUrl; // 头像框
    public int noRead;
    public long msgId_s;
    public long ts2;
    public boolean isRead;      // 是否已读
    public boolean showTime;
    public boolean isReply;
    public int sendSuccess;
    public int isVip;
    /**
     * Ignored by Room, so it is never persisted and stays null on rows loaded from the database
     * unless set afterwards.
     */
    @Ignore // 转换过的消息对象
    public MsgTransform msgTrans;

    public static class MsgTransform implements Serializable {
        public int messageType; // 消息对象类型
        public int vote;
        public int comment_tag; // 点评标签
        public String picture;  // 图片地址
        public String title = null;
        public String content;  // 消息内容
        public String linkUrl;  // 链接地址
        public String bookPic;  // 书籍图片
        public String bookName; // 书籍名
        public String authorName; // 作者名
        public String voteNote;
        public String comment_content;
        public transient List<JSONObject> evaluateTags;
        public String comment_str;

        public String bigPicture = null;
        public String replyLinkUrl = null;
        public String replyId = null;
        public String chatGuid = null;

        public MsgTransform(int messageType, String picture, String content, String linkUrl, String bookPic, String bookName,
                            String authorName) {
            this.messageType = messageType;
            this.picture = picture;
            this.content = content;
            this.linkUrl = linkUrl;
            this.bookPic = bookPic;
            this.bookName = bookName;
            this.authorName = authorName;
        }

        /**
         * Stores each tag as its JSON text and keeps null tags as null; it writes a null list when
         * evaluateTags is null, so readObject can tell the two cases apart.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            ArrayList<String> tags = null;
            if (evaluateTags != null) {
                tags = new ArrayList<>();
                for (JSONObject tag : evaluateTags) {
                    tags.add(tag == null ? null : tag.toString());
                }
            }
            out.writeObject(tags);
        }

        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // Mirrors writeObject: a null list leaves evaluateTags null, and a tag text that no
            // longer parses aborts deserialization with InvalidObjectException.
            List<String> tags = (List<String>) in.readObject();
            if (tags != null) {
                evaluateTags = new ArrayList<>();
                for (String tag : tags) {
                    try {
                        evaluateTags.add(tag == null ? null : new JSONObject(tag));
                    } catch (JSONException e) {
                        throw new InvalidObjectException(e.getMessage());
                    }
                }
            }
        }
    }
}
