/*
 * Declares Room access to the user table, always matching on the userId column; findById delegates
 * to findByKey, findByUserId takes the id as a number, and findAllByLastUpdateTime lists the rows
 * with the newest lastUpdateTime first.
 */
package com.tormelin.commonlib.db.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import com.tormelin.commonlib.db.entry.UserEntry;

import java.util.List;

@Dao
public interface UserDao extends BaseDao<UserEntry> {

    @Override
    @Query(value = "SELECT * FROM user where userId = :key")
    default UserEntry findById(String Id) {
        return findByKey(Id);
    }

    @Update
    void updateUser(UserEntry userInfo);

    @Query(value = "SELECT * FROM user where userId = :key")
    UserEntry findByKey(String key);

    @Query(value = "SELECT * FROM user where userId = :userId")
    UserEntry findByUserId(long userId);

    @Query(value = "SELECT * FROM user ORDER BY lastUpdateTime DESC")
    List<UserEntry> findAllByLastUpdateTime();

    @Override
    @Query(value = "SELECT * FROM user")
    List<UserEntry> findAll();
}
