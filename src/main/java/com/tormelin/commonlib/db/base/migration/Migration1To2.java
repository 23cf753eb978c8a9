/*
 * Room migration from version 1 to 2 that adds the headFrameUrl text column TalkEntry declares to
 * the talk table, so existing rows read null.
 */
package com.tormelin.commonlib.db.base.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration1To2 extends Migration {

    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE talk ADD COLUMN headFrameUrl TEXT");
    }
}
