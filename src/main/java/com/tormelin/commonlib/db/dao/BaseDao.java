/*
 * Declares the insert, delete, update and lookup operations shared by DAOs of Keyed entries;
 * findById and findAll carry no query here, so each extending interface supplies its table's
 * query.
 */
package com.tormelin.commonlib.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Update;

import com.tormelin.commonlib.db.entry.Keyed;

import java.util.List;

@Dao
public interface BaseDao<T extends Keyed> {

    @Insert
    void insert(T entry);

    @Delete
    void delete(T entry);

    @Update
    void update(T entry);

    T findById(String Id);

    /**
     * 查询所有数据
     */
    List<T> findAll();

}
