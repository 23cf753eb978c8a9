/*
 * Gives app code one lazily created repository over the b_read.db Room database and runs each note
 * operation off the main thread. saveNote, queryNotes and deleteNote each start an AsyncTask on
 * the shared NetExecutors executor. Each calls the DAO in doInBackground and hands the result to
 * the optional callback from onPostExecute, which runs on the main thread.
 */
package com.tormelin.bookread.note.db.repository;

import android.os.AsyncTask;

import androidx.room.Room;

import com.tormelin.bookread.note.db.NoteDataBase;
import com.tormelin.bookread.note.db.dao.NoteDao;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.util.List;

public class NoteRepository {

    private static NoteRepository instance;
    NoteDataBase database;
    private NoteDao noteDao;

    public static NoteRepository getInstance() {
        if (instance == null) {
            instance = new NoteRepository();
        }
        return instance;
    }

    private NoteRepository() {
        // No main-thread queries are allowed on this builder, so every DAO call has to go through
        // the background tasks below.
        database = Room.databaseBuilder(AppConfig.appContext, NoteDataBase.class, "b_read.db").build();
        noteDao = database.noteDao();
    }

    public void saveNote(NoteEntry noteEntry, Callback callback) {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                noteDao.insertNote(noteEntry);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (null!=callback) {
                    // The callback receives null here, not the row id returned by insertNote.
                    callback.onResult(aVoid);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void queryNotes(final String bookId,final String chapterIndex, final Callback<List<NoteEntry>> callback) {
        new AsyncTask<Void, Void,  List<NoteEntry>>(){

            @Override
            protected  List<NoteEntry>  doInBackground(Void... voids) {
                // Returns an empty list when no note matches, including when bookId or
                // chapterIndex is null.
                return noteDao.findNotes(bookId,chapterIndex);
            }

            @Override
            protected void onPostExecute( List<NoteEntry>  aVoid) {
                if (null!=callback) {
                    callback.onResult(aVoid);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    public void deleteNote(long id,final Callback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>(){

            @Override
            protected Integer doInBackground(Void... voids) {
                // The number of rows deleted, which is 0 if the id was not found.
                return noteDao.deleteById(id);
            }

            @Override
            protected void onPostExecute(Integer aVoid) {
                if (null!=callback) {
                    callback.onResult(aVoid);
                }
            }
        }.executeOnExecutor(NetExecutors.getExecutor());
    }

}
