/*
 * Room entity stored in the read_note table: one highlight note with its line colour, the book and
 * chapter it belongs to, its start and end positions, and its text.
 */
package com.tormelin.bookread.note.db.entry;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * 本地阅读笔记类
 */
@Entity(tableName = "read_note")
public class NoteEntry implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int color;// 笔记画线颜色
    public String bookId; // 笔记所属书籍id
    public String chapterId; // 笔记所属章节id
    public String chapterIndex; // 笔记所属章节index
    public long noteBeginLocation; // 笔记起始位置
    public long noteEndLocation; // 笔记结束位置
    public String noteContent; // 笔记内容
}
