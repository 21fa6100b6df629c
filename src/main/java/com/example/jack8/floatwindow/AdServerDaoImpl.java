package com.example.jack8.floatwindow;

import android.database.Cursor;

import e0.w_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database access for the AdServerData table, with columns id and ad_server.
 */
public final class AdServerDaoImpl implements DataBaseForBrowser.AdServerDataDao {
    private final e0.q_2 database;

    private final e0.i_2<DataBaseForBrowser.AdServerData> insertionAdapter;

    private final w_2 deleteAllStatement;

    public AdServerDaoImpl(final e0.q_2 database) {
        this.database = database;
        this.insertionAdapter = new e0.i_2<DataBaseForBrowser.AdServerData>(database) {
            @Override
            protected String e() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a new rowid; a non-zero id
                // that already exists is replaced through OR REPLACE.
                return "INSERT OR REPLACE INTO `AdServerData` (`id`,`ad_server`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void i(i0.k_2 statement, DataBaseForBrowser.AdServerData value) {
                bindEntity(statement, value);
            }

            protected void bindEntity(i0.k_2 statement, DataBaseForBrowser.AdServerData value) {
                // rowId 0 therefore means "insert as new" under the nullif in the SQL above.
                statement.S(1, value.rowId);
                if (value.adServer == null) {
                    statement.J(2);
                } else {
                    statement.E(2, value.adServer);
                }
            }
        };
        this.deleteAllStatement = new w_2(database) {
            @Override
            public String e() {
                final String _query = "delete from AdServerData";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed; the columns map directly to a long and a string.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void insertAll(final List adServerData) {
        database.d();
        database.e();
        try {
            // The finally block below runs even when one of the inserts throws.
            insertionAdapter.j(adServerData);
            database.C();
        } finally {
            database.j();
        }
    }

    @Override
    public List getAll() {
        // Reads the whole table with no filter and no ORDER BY.
        final String _sql = "select * from AdServerData";
        final e0.t_2 _statement = e0.t_2.g(_sql, 0);
        database.d();
        final Cursor _cursor = g0.b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = g0.a_2.e(_cursor, "id");
            final int _cursorIndexOfAdServer = g0.a_2.e(_cursor, "ad_server");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<DataBaseForBrowser.AdServerData> _result = new ArrayList<DataBaseForBrowser.AdServerData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DataBaseForBrowser.AdServerData _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpAdServer;
                // A NULL ad_server comes back as a null string instead of being read as text.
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
            // The cursor is closed on every exit, including when reading a row throws.
            _cursor.close();
            _statement.m();
        }
    }

    /**
     * Clears the whole table; the statement is handed back in the outer finally even if the delete
     * fails.
     */
    @Override
    public void deleteAll() {
        database.d();
        final i0.k_2 _stmt = deleteAllStatement.b();
        try {
            database.e();
            try {
                _stmt.H();
                database.C();
            } finally {
                database.j();
            }
        } finally {
            deleteAllStatement.h(_stmt);
        }
    }
}
