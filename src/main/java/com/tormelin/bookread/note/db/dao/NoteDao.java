/*
 * Declares the note storage calls: insert returning the row id, lookup by book and chapter, and
 * delete by id.
 */
package com.tormelin.bookread.note.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tormelin.bookread.note.db.entry.NoteEntry;

import java.util.List;

/**
 * 笔记操作
 */
@Dao
public interface NoteDao {

    @Insert
    long insertNote(NoteEntry noteEntry);

    /**
     * Null arguments match nothing, because SQL equality with NULL never holds.
     */
    @Query(value = "SELECT * FROM read_note where bookId = :bookId and chapterIndex = :chapterIndex")
    List<NoteEntry> findNotes(String bookId, String chapterIndex);

    @Query(value = "delete  FROM read_note where id = :id")
    int deleteById(long id);

}
