/*
 * Maps UserEntry objects to and from rows of the SQLite `user` table through Room. Writes go
 * through three adapters that the constructor builds once. Each adapter binds entry fields to
 * positional parameters, and each write method runs its adapter call inside a transaction on the
 * shared RoomDatabase. Reads acquire a pooled query, run it, find each column by name, and copy
 * the columns into new UserEntry objects, using TypeConverters for the date and vipData columns;
 * the cursor is then closed and the query released. The Keyed-typed methods send generic callers
 * to the typed ones, and each bind's parameter order must match the column order in its SQL text.
 */
package com.tormelin.commonlib.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormelin.commonlib.db.base.converter.TypeConverters;
import com.tormelin.commonlib.db.entry.Keyed;
import com.tormelin.commonlib.db.entry.UserEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the database and its three adapters, all fixed at construction. Each
 * method opens and ends its own transaction, or acquires and releases its own query.
 */
public final class UserDaoImpl implements UserDao {
  /**
   * Shared by all three adapters and every read. The transactions that the write methods open here
   * are the ones the adapter statements run inside.
   */
  private final RoomDatabase database;

  /**
   * Built in the constructor. Each insert binds the passed entry's fields into the statement
   * created from this adapter's INSERT text.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Keyed on userId alone, so every other field of the entry passed to delete() is ignored.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;
  
  /**
   * Rewrites all 21 columns of the row whose userId equals the entry's userId.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  // Generic entry overloads delegate to the typed user methods.
  public Keyed queryEntry(String userId) {
    // The String id goes to findByKey, which binds it as text. A null return means no row matched.
    return findByKey(userId);
  }

  public void insertEntry(Keyed entry) {
    // Any Keyed that is not a UserEntry fails this cast with a ClassCastException before any
    // database work starts.
    insert((UserEntry) entry);
  }

  public void updateEntry(Keyed entry) {
    // Same cast rule as insertEntry. The update then goes through update(), which runs the same
    // adapter and transaction as updateUser().
    update((UserEntry) entry);
  }

  /**
   * The three adapters are created once per DAO instance and are reused by every later call on it.
   */
  public UserDaoImpl(RoomDatabase database) {
    this.database = database;
    // Placeholder n in the INSERT matches bind index n: account is 1, userId is 2, and so on up to
    // vipData at 21. A column added to the SQL needs a bind at the same position, or values land
    // in the wrong columns.
    this.insertAdapter = new EntityInsertionAdapter<UserEntry>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a second insert with an existing key fail the statement instead of
        // replacing the row. The abort propagates out of insert() before setTransactionSuccessful() is reached, so
        // nothing is committed.
        return "INSERT OR ABORT INTO `user`(`account`,`userId`,`nickName`,`sex`,`money`,`giftMoney`,`userHeadImg`,`payUrl`,`vipLv`,`acc`,`isAutoAccount`,`province`,`city`,`eMail`,`expLv`,`phone`,`lastUpdateTime`,`singed`,`MonthCardExpireTime`,`isVip`,`vipData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntry value) {
        // Every nullable String column follows this rule: null binds NULL and anything else binds
        // text, so an absent value stays NULL in the table instead of becoming some other text.
        if (value.account == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.account);
        }
        // The id is bound as a long here, but findByKey binds it as text. SQLite column affinity
        // decides whether a text id still matches a stored integer.
        stmt.bindLong(2,value.userId);
        if (value.nickName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickName);
        }
        // Primitive int fields have no null case and always bind as SQLite integers.
        stmt.bindLong(4,value.sex);
        if (value.money == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.money);
        }
        if (value.giftMoney == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.giftMoney);
        }
        if (value.userHeadImg == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userHeadImg);
        }
        if (value.payUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.payUrl);
        }
        stmt.bindLong(9,value.vipLv);
        stmt.bindLong(10,value.acc);
        // Booleans are stored as 1 or 0. The readers turn any nonzero stored value back into true,
        // so a stored 2 also reads as true.
        stmt.bindLong(11, value.isAutoAccount ? 1 : 0);
        if (value.province == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.province);
        }
        if (value.city == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.city);
        }
        if (value.eMail == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.eMail);
        }
        stmt.bindLong(15,value.expLv);
        if (value.phone == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.phone);
        }
        // lastUpdateTime goes through TypeConverters.toLong. When that yields null the column gets
        // NULL, which the readers' isNull check later sends back through toDate as null.
        Long timestamp = TypeConverters.toLong(value.lastUpdateTime);
        if (timestamp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, timestamp);
        }
        // singed and isVip use the same 1/0 encoding as isAutoAccount.
        stmt.bindLong(18, value.singed ? 1 : 0);
        if (value.MonthCardExpireTime == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.MonthCardExpireTime);
        }
        stmt.bindLong(20, value.isVip ? 1 : 0);
        final String _tmp;
        // vipData is stored as the JSON text from TypeConverters.toJson, and the readers decode it
        // with toVipData. A change to one of these converters needs the matching change in the
        // other, or stored rows will not read back.
        _tmp = TypeConverters.toJson(value.vipData);
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21,_tmp);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserEntry>(database) {
      @Override
      public String createQuery() {
        // Deletes every row whose userId equals the entry's userId. A DELETE that matches nothing
        // is not an SQL error, so deleting an absent entry completes without effect.
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntry value) {
        // Only the key is bound. For example, an entry with userId 7 deletes the row for 7,
        // whatever its other fields hold.
        stmt.bindLong(1,value.userId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserEntry>(database) {
      @Override
      public String createQuery() {
        // Has 21 SET placeholders followed by the WHERE placeholder, 22 in all. With OR ABORT, a
        // constraint failure undoes this statement and throws into update() or updateUser() before
        // they mark the transaction successful.
        return "UPDATE OR ABORT `user` SET `account` = ?,`userId` = ?,`nickName` = ?,`sex` = ?,`money` = ?,`giftMoney` = ?,`userHeadImg` = ?,`payUrl` = ?,`vipLv` = ?,`acc` = ?,`isAutoAccount` = ?,`province` = ?,`city` = ?,`eMail` = ?,`expLv` = ?,`phone` = ?,`lastUpdateTime` = ?,`singed` = ?,`MonthCardExpireTime` = ?,`isVip` = ?,`vipData` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntry value) {
        if (value.account == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.account);
        }
        // userId is also written back in the SET list. Position 22 binds the same value, so this
        // adapter never moves a row to a different key.
        stmt.bindLong(2,value.userId);
        if (value.nickName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickName);
        }
        stmt.bindLong(4,value.sex);
        if (value.money == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.money);
        }
        if (value.giftMoney == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.giftMoney);
        }
        if (value.userHeadImg == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userHeadImg);
        }
        if (value.payUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.payUrl);
        }
        stmt.bindLong(9,value.vipLv);
        stmt.bindLong(10,value.acc);
        stmt.bindLong(11, value.isAutoAccount ? 1 : 0);
        if (value.province == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.province);
        }
        if (value.city == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.city);
        }
        if (value.eMail == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.eMail);
        }
        stmt.bindLong(15,value.expLv);
        if (value.phone == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.phone);
        }
        Long timestamp = TypeConverters.toLong(value.lastUpdateTime);
        if (timestamp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, timestamp);
        }
        stmt.bindLong(18, value.singed ? 1 : 0);
        if (value.MonthCardExpireTime == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.MonthCardExpireTime);
        }
        stmt.bindLong(20, value.isVip ? 1 : 0);
        final String _tmp;
        _tmp = TypeConverters.toJson(value.vipData);
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21,_tmp);
        }
        // Example: an entry with userId 42 binds 42 at both index 2 and index 22, so the row for
        // 42 is overwritten in place. If there is no row 42, nothing changes and no row is added.
        stmt.bindLong(22,value.userId);
      }
    };
  }

  /**
   * The write pattern here is begin with beginTransaction(), do the work, mark success with
   * setTransactionSuccessful(), and always end with endTransaction() in finally. If the adapter
   * throws, setTransactionSuccessful() is skipped and endTransaction() rolls the transaction back.
   */
  public void insert(final UserEntry userEntry) {
    this.database.beginTransaction();
    try {
      insertAdapter.insert(userEntry);
      // setTransactionSuccessful() must stay after the adapter call. Moving it earlier would commit even when the write
      // failed.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(UserEntry userEntry) {
    // Same begin, succeed, end pattern as insert. Room transactions nest: if the caller already
    // holds one, this becomes an inner transaction, and nothing commits until the outermost
    // endTransaction().
    database.beginTransaction();
    try {
      // handle() reports how many rows were affected, but the count is dropped here, so callers of
      // delete() cannot tell a removed row from a missing one.
      deleteAdapter.handle(userEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  public void update(UserEntry userEntry) {
    database.beginTransaction();
    try {
      // Same transaction pattern as insert. A row that does not exist leaves the table unchanged
      // and raises no exception.
      updateAdapter.handle(userEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateUser(UserEntry userEntry) {
    // Performs exactly the same steps as update(), with the same adapter and the same transaction
    // handling.
    database.beginTransaction();
    try {
      updateAdapter.handle(userEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<UserEntry> findAllByLastUpdateTime() {
    // DESC puts the largest timestamps first. SQLite sorts NULL below every number, so rows with
    // no lastUpdateTime come last. Example: stored times 300, NULL, 100 come back as 300, 100,
    // NULL.
    final String _sql = "SELECT * FROM user ORDER BY lastUpdateTime DESC";
    // The acquired query comes from a shared pool. The release() call in finally gives it back, so every
    // path must reach that block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      // Columns are looked up by name, not by position, so SELECT * may return them in any order.
      // A missing column makes getColumnIndexOrThrow throw, and the finally block below still
      // closes the cursor and releases the query.
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfMoney = _cursor.getColumnIndexOrThrow("money");
      final int _cursorIndexOfGiftMoney = _cursor.getColumnIndexOrThrow("giftMoney");
      final int _cursorIndexOfUserHeadImg = _cursor.getColumnIndexOrThrow("userHeadImg");
      final int _cursorIndexOfPayUrl = _cursor.getColumnIndexOrThrow("payUrl");
      final int _cursorIndexOfVipLv = _cursor.getColumnIndexOrThrow("vipLv");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfIsAutoAccount = _cursor.getColumnIndexOrThrow("isAutoAccount");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfEMail = _cursor.getColumnIndexOrThrow("eMail");
      final int _cursorIndexOfExpLv = _cursor.getColumnIndexOrThrow("expLv");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfSinged = _cursor.getColumnIndexOrThrow("singed");
      final int _cursorIndexOfMonthCardExpireTime = _cursor.getColumnIndexOrThrow("MonthCardExpireTime");
      final int _cursorIndexOfIsVip = _cursor.getColumnIndexOrThrow("isVip");
      final int _cursorIndexOfVipData = _cursor.getColumnIndexOrThrow("vipData");
      // getCount() sizes the list up front. An empty table gives an empty list, never null.
      final List<UserEntry> _result = new ArrayList<UserEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntry _item;
        _item = new UserEntry();
        _item.account = _cursor.getString(_cursorIndexOfAccount);
        // Read as a long to match the bindLong used for userId by every adapter.
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.nickName = _cursor.getString(_cursorIndexOfNickName);
        _item.sex = _cursor.getInt(_cursorIndexOfSex);
        _item.money = _cursor.getString(_cursorIndexOfMoney);
        _item.giftMoney = _cursor.getString(_cursorIndexOfGiftMoney);
        _item.userHeadImg = _cursor.getString(_cursorIndexOfUserHeadImg);
        _item.payUrl = _cursor.getString(_cursorIndexOfPayUrl);
        _item.vipLv = _cursor.getInt(_cursorIndexOfVipLv);
        _item.acc = _cursor.getInt(_cursorIndexOfAcc);
        _item.isAutoAccount = _cursor.getInt(_cursorIndexOfIsAutoAccount) != 0;
        _item.province = _cursor.getString(_cursorIndexOfProvince);
        _item.city = _cursor.getString(_cursorIndexOfCity);
        _item.eMail = _cursor.getString(_cursorIndexOfEMail);
        _item.expLv = _cursor.getInt(_cursorIndexOfExpLv);
        _item.phone = _cursor.getString(_cursorIndexOfPhone);
        final Long _tmp;
        // The isNull test is needed because getLong returns a primitive with no null result.
        // Without the test, a stored NULL time would become a concrete number instead of reaching
        // toDate as null.
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        _item.lastUpdateTime = TypeConverters.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSinged) != 0;
        _item.singed = _tmp_1;
        _item.MonthCardExpireTime = _cursor.getString(_cursorIndexOfMonthCardExpireTime);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVip) != 0;
        _item.isVip = _tmp_2;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfVipData);
        // The stored text, which may be null, goes straight to toVipData. What a null or malformed
        // string becomes is decided by that converter.
        _item.vipData = TypeConverters.toVipData(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a column lookup or a converter throws partway through the loop, so neither
      // the cursor nor the pooled query is left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserEntry findByUserId(long userId) {
    // Binds the id as an integer, unlike findByKey's text binding. Only the first matching row is
    // mapped, and any further matches are ignored.
    final String _sql = "SELECT * FROM user where userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The index 1 here fills the single placeholder that acquire(_sql, 1) reserved. The count
    // passed to acquire must equal the number of question marks in the SQL.
    _statement.bindLong(1,userId);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfMoney = _cursor.getColumnIndexOrThrow("money");
      final int _cursorIndexOfGiftMoney = _cursor.getColumnIndexOrThrow("giftMoney");
      final int _cursorIndexOfUserHeadImg = _cursor.getColumnIndexOrThrow("userHeadImg");
      final int _cursorIndexOfPayUrl = _cursor.getColumnIndexOrThrow("payUrl");
      final int _cursorIndexOfVipLv = _cursor.getColumnIndexOrThrow("vipLv");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfIsAutoAccount = _cursor.getColumnIndexOrThrow("isAutoAccount");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfEMail = _cursor.getColumnIndexOrThrow("eMail");
      final int _cursorIndexOfExpLv = _cursor.getColumnIndexOrThrow("expLv");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfSinged = _cursor.getColumnIndexOrThrow("singed");
      final int _cursorIndexOfMonthCardExpireTime = _cursor.getColumnIndexOrThrow("MonthCardExpireTime");
      final int _cursorIndexOfIsVip = _cursor.getColumnIndexOrThrow("isVip");
      final int _cursorIndexOfVipData = _cursor.getColumnIndexOrThrow("vipData");
      final UserEntry _result;
      // moveToFirst() is false only when the result is empty, and that is the only path that
      // returns null.
      if(_cursor.moveToFirst()) {
        _result = new UserEntry();
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.nickName = _cursor.getString(_cursorIndexOfNickName);
        _result.sex = _cursor.getInt(_cursorIndexOfSex);
        _result.money = _cursor.getString(_cursorIndexOfMoney);
        _result.giftMoney = _cursor.getString(_cursorIndexOfGiftMoney);
        _result.userHeadImg = _cursor.getString(_cursorIndexOfUserHeadImg);
        _result.payUrl = _cursor.getString(_cursorIndexOfPayUrl);
        _result.vipLv = _cursor.getInt(_cursorIndexOfVipLv);
        _result.acc = _cursor.getInt(_cursorIndexOfAcc);
        _result.isAutoAccount = _cursor.getInt(_cursorIndexOfIsAutoAccount) != 0;
        _result.province = _cursor.getString(_cursorIndexOfProvince);
        _result.city = _cursor.getString(_cursorIndexOfCity);
        _result.eMail = _cursor.getString(_cursorIndexOfEMail);
        _result.expLv = _cursor.getInt(_cursorIndexOfExpLv);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        // lastUpdateTime comes back through toDate after the same NULL check used in the list
        // readers, so a NULL column reaches the converter as null rather than as a number.
        _result.lastUpdateTime = TypeConverters.toDate(_tmp);
        _result.singed = _cursor.getInt(_cursorIndexOfSinged) != 0;
        _result.MonthCardExpireTime = _cursor.getString(_cursorIndexOfMonthCardExpireTime);
        _result.isVip = _cursor.getInt(_cursorIndexOfIsVip) != 0;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfVipData);
        _result.vipData = TypeConverters.toVipData(_tmp_4);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup as findByUserId, but takes the id as a string. A null id binds NULL, and `userId =
   * NULL` is never true in SQL, so that call always returns null.
   */
  @Override
  public UserEntry findByKey(String userId) {
    final String _sql = "SELECT * FROM user where userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      // A non-null id is sent as text. For example, "42" is compared against the stored userId
      // under the column's affinity rules rather than as the integer 42.
      _statement.bindString(1, userId);
    }
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfMoney = _cursor.getColumnIndexOrThrow("money");
      final int _cursorIndexOfGiftMoney = _cursor.getColumnIndexOrThrow("giftMoney");
      final int _cursorIndexOfUserHeadImg = _cursor.getColumnIndexOrThrow("userHeadImg");
      final int _cursorIndexOfPayUrl = _cursor.getColumnIndexOrThrow("payUrl");
      final int _cursorIndexOfVipLv = _cursor.getColumnIndexOrThrow("vipLv");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfIsAutoAccount = _cursor.getColumnIndexOrThrow("isAutoAccount");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfEMail = _cursor.getColumnIndexOrThrow("eMail");
      final int _cursorIndexOfExpLv = _cursor.getColumnIndexOrThrow("expLv");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfSinged = _cursor.getColumnIndexOrThrow("singed");
      final int _cursorIndexOfMonthCardExpireTime = _cursor.getColumnIndexOrThrow("MonthCardExpireTime");
      final int _cursorIndexOfIsVip = _cursor.getColumnIndexOrThrow("isVip");
      final int _cursorIndexOfVipData = _cursor.getColumnIndexOrThrow("vipData");
      final UserEntry _result;
      // Only the first row is read. The copy below is field-for-field the same as in findByUserId,
      // so a column change must be made in every reader.
      if(_cursor.moveToFirst()) {
        _result = new UserEntry();
        _result.account = _cursor.getString(_cursorIndexOfAccount);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.nickName = _cursor.getString(_cursorIndexOfNickName);
        _result.sex = _cursor.getInt(_cursorIndexOfSex);
        _result.money = _cursor.getString(_cursorIndexOfMoney);
        _result.giftMoney = _cursor.getString(_cursorIndexOfGiftMoney);
        _result.userHeadImg = _cursor.getString(_cursorIndexOfUserHeadImg);
        _result.payUrl = _cursor.getString(_cursorIndexOfPayUrl);
        _result.vipLv = _cursor.getInt(_cursorIndexOfVipLv);
        _result.acc = _cursor.getInt(_cursorIndexOfAcc);
        _result.isAutoAccount = _cursor.getInt(_cursorIndexOfIsAutoAccount) != 0;
        _result.province = _cursor.getString(_cursorIndexOfProvince);
        _result.city = _cursor.getString(_cursorIndexOfCity);
        _result.eMail = _cursor.getString(_cursorIndexOfEMail);
        _result.expLv = _cursor.getInt(_cursorIndexOfExpLv);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        _result.lastUpdateTime = TypeConverters.toDate(_tmp);
        _result.singed = _cursor.getInt(_cursorIndexOfSinged) != 0;
        _result.MonthCardExpireTime = _cursor.getString(_cursorIndexOfMonthCardExpireTime);
        _result.isVip = _cursor.getInt(_cursorIndexOfIsVip) != 0;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfVipData);
        _result.vipData = TypeConverters.toVipData(_tmp_4);
      } else {
        // This null is what queryEntry hands back to generic callers when no row has the given id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row in unspecified order, or an empty list when the table is empty. Use
   * findAllByLastUpdateTime when order matters.
   */
  @Override
  public List<UserEntry> findAll() {
    final String _sql = "SELECT * FROM user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfMoney = _cursor.getColumnIndexOrThrow("money");
      final int _cursorIndexOfGiftMoney = _cursor.getColumnIndexOrThrow("giftMoney");
      final int _cursorIndexOfUserHeadImg = _cursor.getColumnIndexOrThrow("userHeadImg");
      final int _cursorIndexOfPayUrl = _cursor.getColumnIndexOrThrow("payUrl");
      final int _cursorIndexOfVipLv = _cursor.getColumnIndexOrThrow("vipLv");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfIsAutoAccount = _cursor.getColumnIndexOrThrow("isAutoAccount");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfEMail = _cursor.getColumnIndexOrThrow("eMail");
      final int _cursorIndexOfExpLv = _cursor.getColumnIndexOrThrow("expLv");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
      final int _cursorIndexOfSinged = _cursor.getColumnIndexOrThrow("singed");
      final int _cursorIndexOfMonthCardExpireTime = _cursor.getColumnIndexOrThrow("MonthCardExpireTime");
      final int _cursorIndexOfIsVip = _cursor.getColumnIndexOrThrow("isVip");
      final int _cursorIndexOfVipData = _cursor.getColumnIndexOrThrow("vipData");
      // The per-row copy matches findAllByLastUpdateTime. The only difference is the missing ORDER
      // BY, so the list follows whatever order SQLite returns.
      final List<UserEntry> _result = new ArrayList<UserEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntry _item;
        _item = new UserEntry();
        _item.account = _cursor.getString(_cursorIndexOfAccount);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.nickName = _cursor.getString(_cursorIndexOfNickName);
        _item.sex = _cursor.getInt(_cursorIndexOfSex);
        _item.money = _cursor.getString(_cursorIndexOfMoney);
        _item.giftMoney = _cursor.getString(_cursorIndexOfGiftMoney);
        _item.userHeadImg = _cursor.getString(_cursorIndexOfUserHeadImg);
        _item.payUrl = _cursor.getString(_cursorIndexOfPayUrl);
        _item.vipLv = _cursor.getInt(_cursorIndexOfVipLv);
        _item.acc = _cursor.getInt(_cursorIndexOfAcc);
        _item.isAutoAccount = _cursor.getInt(_cursorIndexOfIsAutoAccount) != 0;
        _item.province = _cursor.getString(_cursorIndexOfProvince);
        _item.city = _cursor.getString(_cursorIndexOfCity);
        _item.eMail = _cursor.getString(_cursorIndexOfEMail);
        _item.expLv = _cursor.getInt(_cursorIndexOfExpLv);
        _item.phone = _cursor.getString(_cursorIndexOfPhone);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        _item.lastUpdateTime = TypeConverters.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSinged) != 0;
        _item.singed = _tmp_1;
        _item.MonthCardExpireTime = _cursor.getString(_cursorIndexOfMonthCardExpireTime);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVip) != 0;
        _item.isVip = _tmp_2;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfVipData);
        _item.vipData = TypeConverters.toVipData(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement happens on every exit, including a
      // throw from a converter, so the pooled query returns to the pool for later calls.
      _cursor.close();
      _statement.release();
    }
  }
}
