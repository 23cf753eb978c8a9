/*
 * Room entity for the read table, one row per book being read, keyed by key and returned through
 * Keyed.getKey.
 */
package com.tormelin.commonlib.db.entry;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * 正在阅读的书籍列表
 */
@Entity(tableName = "read")
public class ReadEntry implements Keyed {
    @NonNull
    @PrimaryKey
    public String key;
    public String bookName;
    public String bookAuthor;
    public String bookCover;
    /**
     * Date columns need a converter such as TypeConverters to be stored as milliseconds.
     */
    public Date createTime = new Date();
    public long updateTime;
    public int progress;
    public boolean isEnd = false;

    @Override
    public String getKey() {
        return key;
    }
}
