/*
 * Room migration from version 3 to 4 that adds UserEntry's boolean isVip to the user table; NOT
 * NULL matches the primitive field, and the default 0 lets existing rows read false.
 */
package com.tormelin.commonlib.db.base.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration3To4 extends Migration {

    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE user ADD COLUMN isVip INTEGER not null default 0");
    }
}
