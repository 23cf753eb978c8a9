/*
 * Declares the Room queries on the read table, all matching on the bookId column; findById routes
 * to findEntryById, and findLatest returns at most one row, the one with the greatest
 * lastUpdateTime.
 */
package com.tormelin.commonlib.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.tormelin.commonlib.db.entry.ReadEntry;

import java.util.List;

@Dao
public interface ReadDao extends BaseDao<ReadEntry> {

    @Query(value = "SELECT * FROM read where bookId = :bookId")
    ReadEntry findByBookId(String bookId);

    @Query(value = "SELECT * FROM read where bookId = :Id and chapterIndex =:index")
    ReadEntry findByBookIdAndChapterIndex(String Id, int index);

    @Override
    @Query(value = "SELECT * FROM read where bookId = :Id")
    default ReadEntry findById(String Id) {
        return findEntryById(Id);
    }

    @Query(value = "SELECT * FROM read where bookId = :Id")
    ReadEntry findEntryById(String Id);

    /**
     * 查询所有数据
     */
    @Override
    @Query(value = "SELECT * FROM read ")
    List<ReadEntry> findAll();

    /**
     * 获取最新的一条
     */
    @Query(value = "SELECT * FROM read ORDER BY lastUpdateTime DESC LIMIT 1")
    List<ReadEntry> findLatest();


}
