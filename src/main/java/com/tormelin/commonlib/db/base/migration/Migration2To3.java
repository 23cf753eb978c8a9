/*
 * Room migration from version 2 to 3 that adds UserEntry's MonthCardExpireTime text column to the
 * user table; existing rows read null.
 */
package com.tormelin.commonlib.db.base.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration2To3 extends Migration {

    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE user ADD COLUMN MonthCardExpireTime TEXT");
    }
}
