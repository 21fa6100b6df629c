package com.example.jack8.floatwindow;

import android.database.Cursor;

import e0.w_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database access for the bookmarks table, with columns id, title and url.
 */
public final class BookmarkDaoImpl implements DataBaseForBrowser.BookmarkDao {
    private final e0.q_2 database;

    private final e0.i_2<DataBaseForBrowser.Bookmark> insertionAdapter;

    private final e0.h_2<DataBaseForBrowser.Bookmark> deletionAdapter;

    private final w_2 deleteByUrlStatement;

    private final w_2 updateStatement;

    public BookmarkDaoImpl(final e0.q_2 database) {
        this.database = database;
        this.insertionAdapter = new e0.i_2<DataBaseForBrowser.Bookmark>(database) {
            @Override
            protected String e() {
                // Same nullif rule: rowId 0 inserts a new row with a generated id. With OR
                // REPLACE, a row that clashes with an existing one replaces it instead of failing.
                return "INSERT OR REPLACE INTO `bookmarks` (`id`,`title`,`url`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void i(i0.k_2 statement, DataBaseForBrowser.Bookmark value) {
                bindEntity(statement, value);
            }

            protected void bindEntity(i0.k_2 statement, DataBaseForBrowser.Bookmark value) {
                statement.S(1, value.rowId);
                if (value.title == null) {
                    statement.J(2);
                } else {
                    statement.E(2, value.title);
                }
                if (value.url == null) {
                    statement.J(3);
                } else {
                    statement.E(3, value.url);
                }
            }
        };
        this.deletionAdapter = new e0.h_2<DataBaseForBrowser.Bookmark>(database) {
            @Override
            protected String e() {
                // Deletes by id only; the title and URL of the passed bookmark play no part.
                return "DELETE FROM `bookmarks` WHERE `id` = ?";
            }

            @Override
            protected void i(i0.k_2 statement, DataBaseForBrowser.Bookmark value) {
                bindEntity(statement, value);
            }

            protected void bindEntity(i0.k_2 statement, DataBaseForBrowser.Bookmark value) {
                statement.S(1, value.rowId);
            }
        };
        this.deleteByUrlStatement = new w_2(database) {
            @Override
            public String e() {
                // Removes every bookmark with this URL; UpdateBookmarkTask uses it to clear a
                // clashing row before retrying its update.
                final String _query = "delete from bookmarks where url = ?";
                return _query;
            }
        };
        this.updateStatement = new w_2(database) {
            @Override
            public String e() {
                // A plain UPDATE with no OR REPLACE, so a constraint violation raises an
                // exception; UpdateBookmarkTask catches it to detect a clashing URL.
                final String _query = "update bookmarks set title = ?, url = ? where id = ?";
                return _query;
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public long insert(final DataBaseForBrowser.Bookmark bookmark) {
        long _result;
        database.d();
        database.e();
        try {
            _result = insertionAdapter.l(bookmark);
            database.C();
        } finally {
            database.j();
        }
        return _result;
    }

    /**
     * Accepts any number of bookmarks, each matched only by its rowId.
     */
    @Override
    public void delete(final DataBaseForBrowser.Bookmark... bookmark) {
        database.d();
        database.e();
        try {
            deletionAdapter.k(bookmark);
            database.C();
        } finally {
            database.j();
        }
    }

    @Override
    public void deleteByUrl(final String url) {
        database.d();
        final i0.k_2 _stmt = deleteByUrlStatement.b();
        if (url == null) {
            _stmt.J(1);
        } else {
            _stmt.E(1, url);
        }
        try {
            database.e();
            try {
                _stmt.H();
                database.C();
            } finally {
                database.j();
            }
        } finally {
            deleteByUrlStatement.h(_stmt);
        }
    }

    /**
     * Bind order follows the SQL: title as 1, url as 2, id as 3.
     */
    @Override
    public void update(final long rowId, final String title, final String url) {
        database.d();
        final i0.k_2 _stmt = updateStatement.b();
        if (title == null) {
            _stmt.J(1);
        } else {
            _stmt.E(1, title);
        }
        if (url == null) {
            _stmt.J(2);
        } else {
            _stmt.E(2, url);
        }
        // The row id goes last to match the WHERE clause.
        _stmt.S(3, rowId);
        try {
            database.e();
            try {
                _stmt.H();
                database.C();
            } finally {
                database.j();
            }
        } finally {
            updateStatement.h(_stmt);
        }
    }

    /**
     * No ORDER BY, so rows come in whatever order SQLite returns; BookmarkListView positions are
     * indexes into this list.
     */
    @Override
    public List getAll() {
        final String _sql = "select * from bookmarks";
        final e0.t_2 _statement = e0.t_2.g(_sql, 0);
        database.d();
        final Cursor _cursor = g0.b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = g0.a_2.e(_cursor, "id");
            final int _cursorIndexOfTitle = g0.a_2.e(_cursor, "title");
            final int _cursorIndexOfUrl = g0.a_2.e(_cursor, "url");
            // Presized to the row count; an empty table yields an empty list.
            final List<DataBaseForBrowser.Bookmark> _result = new ArrayList<DataBaseForBrowser.Bookmark>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DataBaseForBrowser.Bookmark _item;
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
                _item = new DataBaseForBrowser.Bookmark(_tmpRowId, _tmpTitle, _tmpUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed on every path, including exceptions.
            _cursor.close();
            _statement.m();
        }
    }

    /**
     * Filters on the url column; the argument is matched against url, not title.
     */
    @Override
    public List getByTitle(final String url) {
        final String _sql = "select * from bookmarks where url = ?";
        final e0.t_2 _statement = e0.t_2.g(_sql, 1);
        if (url == null) {
            _statement.J(1);
        } else {
            _statement.E(1, url);
        }
        database.d();
        final Cursor _cursor = g0.b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = g0.a_2.e(_cursor, "id");
            final int _cursorIndexOfTitle = g0.a_2.e(_cursor, "title");
            final int _cursorIndexOfUrl = g0.a_2.e(_cursor, "url");
            final List<DataBaseForBrowser.Bookmark> _result = new ArrayList<DataBaseForBrowser.Bookmark>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DataBaseForBrowser.Bookmark _item;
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
                _item = new DataBaseForBrowser.Bookmark(_tmpRowId, _tmpTitle, _tmpUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.m();
        }
    }
}
