/*
 * Declares a Room database at schema version 2 that holds only the talk table. TalkDao is its
 * single access point, and column values pass through the shared TypeConverters class.
 */
package com.tormelin.commonlib.db.base;

import androidx.room.RoomDatabase;
import androidx.room.Database;

import com.tormelin.commonlib.db.dao.TalkDao;
import com.tormelin.commonlib.db.entry.TalkEntry;

@androidx.room.TypeConverters(com.tormelin.commonlib.db.base.converter.TypeConverters.class)
@Database(entities = TalkEntry.class, version = 2)
public abstract class MessageDataBase extends RoomDatabase {
    public abstract TalkDao getTalkDao();

}
