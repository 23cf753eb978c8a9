package com.tormelin.commonlib.db.base;

import androidx.room.RoomDatabase;
import androidx.room.ad;
import androidx.room.c_2;

import com.tormelin.commonlib.db.base.converter.Converters;
import com.tormelin.commonlib.db.dao.TalkDao;
import com.tormelin.commonlib.db.entry.TalkEntry;

/**
 * One entity at schema version 2; the generated callback must use the same version.
 */
@ad(a = Converters.class)
@c_2(a = TalkEntry.class, b = 2)
public abstract class MessageDataBase extends RoomDatabase {
    public abstract TalkDao getTalkDao();

}
