/*
 * Declares Room access to the talk table, where rows are grouped by uid: inserting, updating and
 * deleting rows, reading the latest rows of one uid, and counting or setting isRead for all rows
 * of a uid.
 */
package com.tormelin.commonlib.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.tormelin.commonlib.db.entry.TalkEntry;

import java.util.List;

@Dao
public interface TalkDao {

    @Insert
    long[] insertTalks(TalkEntry... msg);

    /**
     * Returns one row per uid; under SQLite's bare-column rule the columns come from the row with
     * the largest ts2, and noRead is that uid's count of rows with isRead 0, or NULL when it has
     * none.
     */
    @Query(value = "select t1.uid as uid, t1.msgId as msgId,t1.nickName as nickName,t1.headUrl as headUrl,t1.msg as msg, t1.ts as ts, t1.sendSuccess as sendSuccess , t1.isReply as isReply, t1.showTime as showTime, t1.msgId_s as msgId_s, t1.type as type, t1.ts_long as ts_long, t1.ts2 as ts2, t1.isVip as isVip ,t1.isRead as isRead ,t1.act as act, t1.headFrameUrl as headFrameUrl, t2.unreadCounr as noRead, MAX(ts2)    " +
            "from  talk as t1 " +
            "LEFT  OUTER  join(SELECT uid as uid2,count(1) as unreadCounr FROM talk  where isRead =0 group by uid) as t2  " +
            "ON t1.uid = t2.uid2 " +
            "group by  uid")
    List<TalkEntry> findConversationSummaries();

    @Query(value = "select * from  talk")
    List<TalkEntry> findAllTalks();

    @Update
    int updateTalk(TalkEntry talkEntry);


    /**
     * Newest first by msgId, at most count rows; findLatestByUid below orders by ts2 and then
     * ts_long instead.
     */
    @Query(value = "SELECT * FROM talk where uid =:uid order by msgId desc LIMIT :count")
    List<TalkEntry> findRecentMessagesByUid(String uid, int count);


    @Query(value = "SELECT * FROM talk where uid =:uid order by ts2 desc,ts_long desc LIMIT :count")
    List<TalkEntry> findLatestByUid(String uid, int count);

    /**
     * Grouping by uid returns at most one row per uid, taken from the rows matching isRead.
     */
    @Query(value = "select * from  talk where isRead =:isRead  group by  uid ")
    List<TalkEntry> findByReadStatus(boolean isRead);

    @Delete
    int deleteTalk(TalkEntry msg);


    /**
     * Counts the uid's rows whose isRead equals the argument, so passing false gives the unread
     * count.
     */
    @Query(value = "SELECT count(*) FROM talk where uid =:uid and isRead =:isRead")
    int countUnread(String uid,boolean isRead);


    /**
     * Sets isRead on every row of the uid at once.
     */
    @Query(value = "update talk set isRead =:isRead where uid =:uid")
    void updateReadStatus(String uid,boolean isRead);



    @Query(value = "select * from  talk group by  uid")
    List<TalkEntry> findGroupedByUid();


    @Query(value = "delete  FROM talk where uid =:uid")
    int deleteByUid(String uid);
    
}
