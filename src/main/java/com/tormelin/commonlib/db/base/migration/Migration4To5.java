/*
 * Room migration from version 4 to 5 in two steps: the read table gets ReadEntry's isEnd flag,
 * with existing rows defaulting to false, and the user table gets a nullable vipData text column
 * for the JSON that TypeConverters produces.
 */
package com.tormelin.commonlib.db.base.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration4To5 extends Migration {

    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE read ADD COLUMN isEnd INTEGER not null default 0");
        database.execSQL("ALTER TABLE user ADD COLUMN vipData text  default null");
    }
}
