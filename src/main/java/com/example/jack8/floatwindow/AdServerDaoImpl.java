/*
 * Stores, reads and clears the ad-server rows of the AdServerData table through Room. A list is
 * written in one transaction with insert-or-replace, every row is read back into AdServerData
 * objects, and the whole table can be emptied with one statement. The insertion adapter and the
 * delete statement are built once in the constructor and reused by every call. Each write first
 * checks that it is not inside a suspending transaction, then opens a transaction that commits
 * only if the statement ran without throwing, so a failure part way through a list leaves the
 * table unchanged.
 */
package com.example.jack8.floatwindow;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdServerDaoImpl implements DataBaseForBrowser.AdServerDataDao {
    private final RoomDatabase database;

    /**
     * Compiles the insert once and binds each entity of a list to it in turn.
     */
    private final EntityInsertionAdapter<DataBaseForBrowser.AdServerData> insertionAdapter;

    /**
     * Shared compiled statement for clearing the table; acquire hands it out and release must give
     * it back.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public AdServerDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DataBaseForBrowser.AdServerData>(database) {
            @Override
            protected String createQuery() {
                // nullif turns a row id of 0 into NULL, so SQLite assigns a new id: an entity with
                // rowId 0 is added as a new row, while one with rowId 7 replaces row 7 if it
                // exists.
                return "INSERT OR REPLACE INTO `AdServerData` (`id`,`ad_server`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DataBaseForBrowser.AdServerData value) {
                bindEntity(statement, value);
            }

            protected void bindEntity(SupportSQLiteStatement statement, DataBaseForBrowser.AdServerData value) {
                statement.bindLong(1, value.rowId);
                // A null server name is bound explicitly as SQL NULL instead of being passed to
                // bindString.
                if (value.adServer == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.adServer);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from AdServerData";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed, since both columns map straight to long and String.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void insertAll(final List adServerData) {
        // Throws if called from inside a suspending transaction, where blocking calls like this
        // are not allowed.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Inserts every element; if one throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back the rows already written.
            insertionAdapter.insert(adServerData);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List getAll() {
        final String _sql = "select * from AdServerData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are looked up by name, so a missing column throws instead of reading the
            // wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_server");
            // The row count sizes the list up front; an empty table gives an empty list, not null.
            final List<DataBaseForBrowser.AdServerData> _result = new ArrayList<DataBaseForBrowser.AdServerData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DataBaseForBrowser.AdServerData _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpAdServer;
                if (_cursor.isNull(_cursorIndexOfAdServer)) {
                    _tmpAdServer = null;
                } else {
                    _tmpAdServer = _cursor.getString(_cursorIndexOfAdServer);
                }
                _item = new DataBaseForBrowser.AdServerData(_tmpId, _tmpAdServer);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query is returned to Room's pool even when reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in the outer
        // finally, so it is handed back even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteAllStatement.release(_stmt);
        }
    }
}
