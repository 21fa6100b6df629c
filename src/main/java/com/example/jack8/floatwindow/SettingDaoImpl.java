/*
 * Reads and writes DataBaseForBrowser.Setting rows through Room. insert uses INSERT OR REPLACE and
 * update uses UPDATE OR ABORT matched on id, each inside its own transaction, while getAll reads
 * every row of the table. The four boolean options are stored as 1 or 0 and read back as true for
 * any nonzero value, and the two int options are copied unchanged. Reads rebuild each Setting from
 * its column values and then set rowId separately, because the constructor used takes no id.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SettingDaoImpl implements DataBaseForBrowser.SettingDao {
  private final RoomDatabase __db;

  /**
   * Writes one Setting with INSERT OR REPLACE; the eight parameters follow the column order of its
   * query.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSetting;

  /**
   * Rewrites every column of the row whose id equals the Setting's rowId; used by update().
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSetting;

  public SettingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<DataBaseForBrowser.Setting>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) binds NULL for id when rowId is 0, so an unsaved Setting is never stored
        // with id 0; other ids replace the row holding that key.
        return "INSERT OR REPLACE INTO `Setting` (`id`,`home_link`,`javascript_enabled`,`support_zoom`,`display_zoom_controls`,`ads_block`,`ad_server_data_version`,`browser_mode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.Setting value) {
        stmt.bindLong(1, value.rowId);
        if (value.homeLink == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.homeLink);
        }
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false.
        _tmp = value.javascriptEnabled ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.supportZoom ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.displayZoomControls ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.adsBlock ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        // Both int options are bound as plain integers with no conversion.
        stmt.bindLong(7, value.adServerDataVersion);
        stmt.bindLong(8, value.browserMode);
      }
    };
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<DataBaseForBrowser.Setting>(__db) {
      @Override
      protected String createQuery() {
        // UPDATE OR ABORT throws on a constraint violation, which skips setTransactionSuccessful()
        // so the change rolls back. If no row has the id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `Setting` SET `id` = ?,`home_link` = ?,`javascript_enabled` = ?,`support_zoom` = ?,`display_zoom_controls` = ?,`ads_block` = ?,`ad_server_data_version` = ?,`browser_mode` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataBaseForBrowser.Setting value) {
        stmt.bindLong(1, value.rowId);
        if (value.homeLink == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.homeLink);
        }
        final int _tmp;
        _tmp = value.javascriptEnabled ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.supportZoom ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.displayZoomControls ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.adsBlock ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        stmt.bindLong(7, value.adServerDataVersion);
        stmt.bindLong(8, value.browserMode);
        // Parameter 9 is the WHERE id; it repeats parameter 1, so the row keeps its id.
        stmt.bindLong(9, value.rowId);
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
  public long insert(final DataBaseForBrowser.Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the SQLite rowid of the written row.
      final long _result = __insertionAdapterOfSetting.insertAndReturnId(setting);
      // Skipped on an exception; endTransaction() in the finally still runs.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DataBaseForBrowser.Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() runs the update for this one Setting; its count of changed rows is not passed
      // back to the caller.
      __updateAdapterOfSetting.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DataBaseForBrowser.Setting> getAll() {
    // There is no ORDER BY, so list order is whatever SQLite returns, and an empty table gives an
    // empty list.
    final String _sql = "select * from Setting";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHomeLink = CursorUtil.getColumnIndexOrThrow(_cursor, "home_link");
      final int _cursorIndexOfJavascriptEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "javascript_enabled");
      final int _cursorIndexOfSupportZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "support_zoom");
      final int _cursorIndexOfDisplayZoomControls = CursorUtil.getColumnIndexOrThrow(_cursor, "display_zoom_controls");
      final int _cursorIndexOfAdsBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "ads_block");
      final int _cursorIndexOfAdServerDataVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_server_data_version");
      final int _cursorIndexOfBrowserMode = CursorUtil.getColumnIndexOrThrow(_cursor, "browser_mode");
      final List<DataBaseForBrowser.Setting> _result = new ArrayList<DataBaseForBrowser.Setting>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseForBrowser.Setting _item;
        final String _tmpHomeLink;
        if (_cursor.isNull(_cursorIndexOfHomeLink)) {
          _tmpHomeLink = null;
        } else {
          _tmpHomeLink = _cursor.getString(_cursorIndexOfHomeLink);
        }
        final boolean _tmpJavascriptEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfJavascriptEnabled);
        // Any nonzero stored value reads as true, so a stored 2 gives true just as 1 does.
        _tmpJavascriptEnabled = _tmp != 0;
        final boolean _tmpSupportZoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSupportZoom);
        _tmpSupportZoom = _tmp_1 != 0;
        final boolean _tmpDisplayZoomControls;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayZoomControls);
        _tmpDisplayZoomControls = _tmp_2 != 0;
        final boolean _tmpAdsBlock;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAdsBlock);
        _tmpAdsBlock = _tmp_3 != 0;
        final int _tmpAdServerDataVersion;
        _tmpAdServerDataVersion = _cursor.getInt(_cursorIndexOfAdServerDataVersion);
        final int _tmpBrowserMode;
        _tmpBrowserMode = _cursor.getInt(_cursorIndexOfBrowserMode);
        _item = new DataBaseForBrowser.Setting(_tmpHomeLink,_tmpJavascriptEnabled,_tmpSupportZoom,_tmpDisplayZoomControls,_tmpAdsBlock,_tmpAdServerDataVersion,_tmpBrowserMode);
        // rowId is set after construction because the Setting constructor here takes no id.
        _item.rowId = _cursor.getLong(_cursorIndexOfId);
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
