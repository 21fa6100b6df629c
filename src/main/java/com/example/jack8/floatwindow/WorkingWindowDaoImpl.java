/*
 * Saves and restores window id and uri pairs in the WorkingWindow table through Room. insert
 * writes one DataItem, deleteById and deleteAll remove rows through reusable shared statements,
 * and getAll reads every pair back as DataItems. Each write runs in its own transaction. Each
 * shared statement is acquired before its transaction begins and released after the transaction
 * ends.
 */
package com.example.jack8.floatwindow;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WorkingWindowDaoImpl implements DataBase.DataItemDao {
  private final RoomDatabase __db;

  /**
   * Insert-or-replace writer for one DataItem; used by insert().
   */
  private final EntityInsertionAdapter __insertionAdapterOfDataItem;

  /**
   * One compiled delete-by-windowId statement, reused across calls through acquire() and
   * release().
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WorkingWindowDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataItem = new EntityInsertionAdapter<DataBase.DataItem>(__db) {
      @Override
      protected String createQuery() {
        // windowId is bound as given, with no nullif, so a rowId of 0 is stored as 0, and OR
        // REPLACE overwrites the row already holding that key on a conflict.
        return "INSERT OR REPLACE INTO `WorkingWindow` (`windowId`,`uri`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBase.DataItem value) {
        stmt.bindLong(1, value.rowId);
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from WorkingWindow where windowId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from WorkingWindow";
        return _query;
      }
    };
  }

  /**
   * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
   */
  public static List getEmptyList() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public long insert(final DataBase.DataItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the SQLite rowid of the written row.
      final long _result = __insertionAdapterOfDataItem.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound to the shared statement on each call, replacing any value left from the
    // previous call.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        // Deletes every row with that windowId; an id with no row deletes nothing and raises no
        // error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement from acquire() is released in this outer finally, after endTransaction()
      // has run.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes all rows in one statement, and the removal is rolled back if it throws.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DataBase.DataItem> getAll() {
    // There is no ORDER BY, so rows come back in SQLite's order, and an empty table gives an empty
    // list.
    final String _sql = "select * from WorkingWindow";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "windowId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final List<DataBase.DataItem> _result = new ArrayList<DataBase.DataItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBase.DataItem _item;
        final long _tmpRowId;
        // The windowId column fills DataItem's rowId, and uri fills its data field.
        _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _item = new DataBase.DataItem(_tmpRowId,_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query object are released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
