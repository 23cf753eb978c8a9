/*
 * Declares the Room database holding NoteEntry rows at schema version 1 and exposes its NoteDao.
 */
package com.tormelin.bookread.note.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.tormelin.bookread.note.db.dao.NoteDao;
import com.tormelin.bookread.note.db.entry.NoteEntry;

@Database(entities = {NoteEntry.class}, version = 1)
public abstract class NoteDataBase extends RoomDatabase {
    public abstract NoteDao noteDao();
}
