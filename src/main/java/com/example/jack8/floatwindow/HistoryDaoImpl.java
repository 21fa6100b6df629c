/*
 * Maps the History table to DataBaseForBrowser.History objects through Room. The constructor
 * builds three reusable write helpers over one RoomDatabase: an insert-or-replace adapter, a
 * delete-by-id adapter and a shared statement that empties the table. insert, delete and deleteAll
 * each wrap their helper in a transaction. getByDate and queryByDateAndTitle bind a cutoff date
 * and a limit into a one-off query and copy each cursor row into a new History. Both reads return
 * only rows older than the cutoff, newest first, so a caller can page backwards by passing the
 * oldest date of the previous page as the next cutoff.
 */
package com.example.jack8.floatwindow;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Room access to the History table. Every write runs between __db.beginTransaction() and __db.endTransaction(), and endTransaction() sits
 * in a finally block, so it runs even when the statement throws.
 */
public final class HistoryDaoImpl implements DataBaseForBrowser.HistoryDao {
  /**
   * Database that every adapter and statement below is bound to; it also opens and closes the
   * transactions and runs the queries.
   */
  private final RoomDatabase __db;

  /**
   * Writes one History with INSERT OR REPLACE; used by insert().
   */
  private final EntityInsertionAdapter __insertionAdapterOfHistory;

  /**
   * Deletes by id only; used by delete().
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistory;

  /**
   * One compiled "delete from History" statement, reused across deleteAll() calls through
   * acquire() and release().
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistory = new EntityInsertionAdapter<DataBaseForBrowser.History>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends NULL for id when rowId is 0, so an unsaved History is never stored
        // with id 0; any other rowId is written as given, and OR REPLACE overwrites the row
        // holding that key on a conflict.
        return "INSERT OR REPLACE INTO `History` (`id`,`title`,`url`,`browser_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.History value) {
        // Parameter indexes must follow the column list in createQuery: 1 id, 2 title, 3 url, 4
        // browser_date.
        stmt.bindLong(1, value.rowId);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        final Long _tmp;
        // The Date is stored as the Long from Converters.dateToTimestamp; a null result is bound
        // as SQL NULL instead of being unboxed, which would throw.
        _tmp = DataBaseForBrowser.Converters.dateToTimestamp(value.browserDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<DataBaseForBrowser.History>(__db) {
      @Override
      protected String createQuery() {
        // Only the id identifies the row; the title, url and date of the passed object play no
        // part in the delete.
        return "DELETE FROM `History` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.History value) {
        stmt.bindLong(1, value.rowId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from History";
        return _query;
      }
    };
  }

  /**
   * Returns the shared immutable empty list; any attempt to add to it throws
   * UnsupportedOperationException.
   */
  public static List getEmptyList() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public long insert(final DataBaseForBrowser.History history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the SQLite rowid of the row just written.
      final long _result = __insertionAdapterOfHistory.insertAndReturnId(history);
      // Reached only when insertAndReturnId() returns normally; on an exception control goes
      // straight to endTransaction().
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DataBaseForBrowser.History... history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All passed rows are removed in this one transaction, so an exception on any of them rolls
      // back the ones already deleted; an empty array deletes nothing.
      __deletionAdapterOfHistory.handleMultiple(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement from acquire() is handed back in the outer finally, after the inner finally, even
    // when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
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
  public List<DataBaseForBrowser.History> getByDate(final Date date, final int limit) {
    // Only rows strictly older than date are returned, newest first, and at most limit of them.
    // For example, with timestamps 10, 20 and 30 stored, a cutoff of 25 and a limit of 1, the
    // result is the row at 20.
    final String _sql = "select * from History where browser_date < ? order by browser_date desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DataBaseForBrowser.Converters.dateToTimestamp(date);
    if (_tmp == null) {
      // When the converter yields null, NULL is bound, and "browser_date < NULL" is never true, so
      // the list comes back empty.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A limit of 0 returns no rows, and SQLite treats a negative LIMIT as no upper bound.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws here
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfBrowserDate = CursorUtil.getColumnIndexOrThrow(_cursor, "browser_date");
      // Presized to the cursor's row count, so the list does not grow while rows are copied.
      final List<DataBaseForBrowser.History> _result = new ArrayList<DataBaseForBrowser.History>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseForBrowser.History _item;
        final long _tmpRowId;
        _tmpRowId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final Date _tmpBrowserDate;
        final Long _tmp_1;
        // The isNull check keeps a NULL browser_date from being read by getLong, so
        // timestampToDate receives null instead of a number.
        if (_cursor.isNull(_cursorIndexOfBrowserDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfBrowserDate);
        }
        _tmpBrowserDate = DataBaseForBrowser.Converters.timestampToDate(_tmp_1);
        _item = new DataBaseForBrowser.History(_tmpRowId,_tmpTitle,_tmpUrl,_tmpBrowserDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup or a row read throws, so the cursor is closed and the query
      // object goes back to RoomSQLiteQuery.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DataBaseForBrowser.History> queryByDateAndTitle(final Date date, final String keyword, int limit) {
    // The keyword is wrapped as *keyword*, so it matches anywhere in title or url. GLOB is
    // case-sensitive, and a '*', '?' or '[' inside the keyword acts as a wildcard. For example,
    // "news" matches the title "latest news" but not "News".
    final String _sql = "select * from History where browser_date < ? and (title glob '*' || ? || '*' or url glob '*' || ? || '*') order by browser_date desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DataBaseForBrowser.Converters.dateToTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null keyword makes both concatenated patterns NULL, so neither GLOB is true and no rows
    // come back.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    // The same keyword is bound a second time because the SQL has separate placeholders for the
    // title and url tests.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 4;
    // As in getByDate, 0 returns nothing and a negative value means no limit.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfBrowserDate = CursorUtil.getColumnIndexOrThrow(_cursor, "browser_date");
      final List<DataBaseForBrowser.History> _result = new ArrayList<DataBaseForBrowser.History>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseForBrowser.History _item;
        final long _tmpRowId;
        _tmpRowId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final Date _tmpBrowserDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBrowserDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfBrowserDate);
        }
        _tmpBrowserDate = DataBaseForBrowser.Converters.timestampToDate(_tmp_1);
        _item = new DataBaseForBrowser.History(_tmpRowId,_tmpTitle,_tmpUrl,_tmpBrowserDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query object are released on both the normal and the exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
