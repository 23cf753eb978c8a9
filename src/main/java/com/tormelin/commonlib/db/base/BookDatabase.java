/*
 * Declares a Room database at schema version 5 that holds the user and read tables, with one DAO
 * per table. Column values pass through the shared TypeConverters class. getDaoForEntity maps an
 * entity instance to the DAO that stores its type, so callers can write any Keyed entry without
 * naming its DAO.
 */
package com.tormelin.commonlib.db.base;

import androidx.room.RoomDatabase;
import androidx.room.Database;

import com.tormelin.commonlib.db.dao.BaseDao;
import com.tormelin.commonlib.db.dao.ReadDao;
import com.tormelin.commonlib.db.dao.UserDao;
import com.tormelin.commonlib.db.entry.Keyed;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.db.entry.UserEntry;

@androidx.room.TypeConverters(com.tormelin.commonlib.db.base.converter.TypeConverters.class)
@Database(entities = {UserEntry.class, ReadEntry.class}, version = 5)
public abstract class BookDatabase extends RoomDatabase {
    public abstract UserDao getUserDao();

    public abstract ReadDao getReadDao();

    /**
     * Returns the DAO that stores the given entity's type, or null if none does.
     */
    @SuppressWarnings("unchecked")
    public <T extends Keyed> BaseDao<T> getDaoForEntity(T t) {
        // A null argument, or any Keyed type other than the two checked below, fails both
        // instanceof tests and leaves null as the result.
        BaseDao<T> baseDao = null;
        if (t instanceof ReadEntry)
            baseDao = (BaseDao<T>) getReadDao();
        if (t instanceof UserEntry)
            baseDao = (BaseDao<T>) getUserDao();
        return baseDao;
    }
}
