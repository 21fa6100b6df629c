/*
 * Stores per-domain permission entries in the WebsitePermission table and looks them up by domain
 * name and permission number. Each entry keeps its state as an int from Converters.permissionToInt
 * and is turned back with Converters.intToPermission when read. The SQL methods cover single
 * lookups, listing domains, and insert, update and delete, with each write in its own transaction.
 * findPermission, updateEntry, updateEntryIfChanged and getByDomainFiltered hand this instance to
 * static helpers in WebsitePermissionDaoDefaults, which can then call back into the SQL methods
 * here.
 */
package com.example.jack8.floatwindow;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import game.WebsitePermissionDaoDefaults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WebsitePermissionDaoImpl implements DataBaseForBrowser.WebsitePermissionDao {
  private final RoomDatabase __db;

  /**
   * Insert-or-replace writer used by insert(); it binds id, domain, permission number and
   * converted state.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWebsitePermission;

  /**
   * Deletes by id only; used by deleteEntry().
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWebsitePermission;

  /**
   * Rewrites every column of the row matching rowId; used by update().
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWebsitePermission;

  public WebsitePermissionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebsitePermission = new EntityInsertionAdapter<DataBaseForBrowser.WebsitePermission>(__db) {
      @Override
      protected String createQuery() {
        // A rowId of 0 is sent as NULL for id, so it is never stored as 0; other values are
        // written as given and replace any row with the same key.
        return "INSERT OR REPLACE INTO `WebsitePermission` (`id`,`domain_name`,`permission`,`state`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.WebsitePermission value) {
        stmt.bindLong(1, value.rowId);
        if (value.domain == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.domain);
        }
        stmt.bindLong(3, value.permission);
        // state always goes through permissionToInt and is bound as an integer, never as NULL
        // here.
        stmt.bindLong(4, DataBaseForBrowser.Converters.permissionToInt(value.state));
      }
    };
    this.__deletionAdapterOfWebsitePermission = new EntityDeletionOrUpdateAdapter<DataBaseForBrowser.WebsitePermission>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `WebsitePermission` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.WebsitePermission value) {
        stmt.bindLong(1, value.rowId);
      }
    };
    this.__updateAdapterOfWebsitePermission = new EntityDeletionOrUpdateAdapter<DataBaseForBrowser.WebsitePermission>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `WebsitePermission` SET `id` = ?,`domain_name` = ?,`permission` = ?,`state` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.WebsitePermission value) {
        stmt.bindLong(1, value.rowId);
        if (value.domain == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.domain);
        }
        stmt.bindLong(3, value.permission);
        stmt.bindLong(4, DataBaseForBrowser.Converters.permissionToInt(value.state));
        // Parameter 5 is the WHERE id and repeats parameter 1, so the id itself stays the same.
        stmt.bindLong(5, value.rowId);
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
  public List<DataBaseForBrowser.WebsitePermission> getByDomain(final String domain) {
    // An exact match on domain_name; a null domain binds NULL, which equals nothing, so the list
    // comes back empty.
    final String _sql = "select * from WebsitePermission where domain_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain_name");
      final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "permission");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final List<DataBaseForBrowser.WebsitePermission> _result = new ArrayList<DataBaseForBrowser.WebsitePermission>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseForBrowser.WebsitePermission _item;
        final long _tmpRowId;
        _tmpRowId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDomain;
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null;
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        }
        final int _tmpPermission;
        _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
        final DataBaseForBrowser.WebsitePermission.Permission _tmpState;
        // state is read with getInt and has no isNull check, so a NULL state would reach
        // intToPermission as 0.
        _tmpState = DataBaseForBrowser.Converters.intToPermission(_cursor.getInt(_cursorIndexOfState));
        _item = new DataBaseForBrowser.WebsitePermission(_tmpRowId,_tmpDomain,_tmpPermission,_tmpState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The following three methods delegate to WebsitePermissionDaoDefaults.
  @Override
  public DataBaseForBrowser.WebsitePermission findPermission(final String domain, final int permission, final boolean incognito) {
    // The incognito flag is forwarded unchanged along with this DAO instance.
    return WebsitePermissionDaoDefaults.findPermission(this, domain, permission, incognito);
  }

  @Override
  public void updateEntry(final DataBaseForBrowser.WebsitePermission permission, final boolean incognito) {
    WebsitePermissionDaoDefaults.updateEntry(this, permission, incognito);
  }

  @Override
  public void updateEntryIfChanged(final DataBaseForBrowser.WebsitePermission permission, final boolean incognito) {
    WebsitePermissionDaoDefaults.updateEntryIfChanged(this, permission, incognito);
  }

  @Override
  public List<String> getAll() {
    // Each domain_name appears once. The value is read at position 0 because the query selects
    // that one column, and a NULL domain appears as a null entry.
    final String _sql = "select distinct domain_name from WebsitePermission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteEntry(final DataBaseForBrowser.WebsitePermission permission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id equals permission.rowId; a missing row is not an error, and an
      // exception rolls the transaction back.
      __deletionAdapterOfWebsitePermission.handle(permission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DataBaseForBrowser.WebsitePermission permission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches on rowId; UPDATE OR ABORT throws on a constraint violation, which skips
      // setTransactionSuccessful() and rolls back.
      __updateAdapterOfWebsitePermission.handle(permission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List getByDomainFiltered(final String domain, final boolean incognito) {
    // Returns a raw List; its element type is decided by the helper, not here.
    return WebsitePermissionDaoDefaults.getByDomainFiltered(this, domain, incognito);
  }

  @Override
  public DataBaseForBrowser.WebsitePermission getPermission(final String domain, final int permission) {
    // Finds the entry for one domain and one permission number.
    final String _sql = "select * from WebsitePermission where domain_name = ? and permission = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, permission);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain_name");
      final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "permission");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final DataBaseForBrowser.WebsitePermission _result;
      // Only the first matching row is used, and with no match the method returns null. With
      // several matches, the one returned depends on SQLite's row order because the query has no
      // ORDER BY.
      if (_cursor.moveToFirst()) {
        final long _tmpRowId;
        _tmpRowId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDomain;
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null;
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        }
        final int _tmpPermission;
        _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
        final DataBaseForBrowser.WebsitePermission.Permission _tmpState;
        _tmpState = DataBaseForBrowser.Converters.intToPermission(_cursor.getInt(_cursorIndexOfState));
        _result = new DataBaseForBrowser.WebsitePermission(_tmpRowId,_tmpDomain,_tmpPermission,_tmpState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final DataBaseForBrowser.WebsitePermission permission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert() is used instead of insertAndReturnId(), so the new row's id is not reported back
      // to the caller.
      __insertionAdapterOfWebsitePermission.insert(permission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
