/*
 * Room query result that pairs one talk row with every talk row sharing its uid, which includes
 * that row itself.
 */
package com.tormelin.commonlib.db.entry;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * 子表
 */
public class TalkRelation {
    @Embedded
    public TalkEntry talk;

    @Relation(entity = TalkEntry.class, parentColumn = "uid", entityColumn = "uid")
    List<TalkEntry> replies;
}
