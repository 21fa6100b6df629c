/*
 * Reads and writes the bookmarks table through Room. insert adds or replaces one bookmark and
 * returns its row id, delete removes bookmarks by id, deleteByUrl and update run fixed SQL with
 * bound arguments, and getAll and getByUrl map cursor rows into Bookmark objects. The adapters and
 * shared statements are compiled once in the constructor and reused by every call. Each write
 * checks that it is not inside a suspending transaction and runs in its own transaction, which
 * commits only if the statement completes, so a throw rolls it back. Each read closes its cursor
 * and releases its query in a finally block.
 */
package com.example.jack8.floatwindow;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class BookmarkDaoImpl implements DataBaseForBrowser.BookmarkDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<DataBaseForBrowser.Bookmark> insertionAdapter;

    /**
     * Deletes by id only; the title and url of the bookmark passed in are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<DataBaseForBrowser.Bookmark> deletionAdapter;

    /**
     * Shared statement for removing bookmarks by URL; it is acquired and bound per call and then
     * released.
     */
    private final SharedSQLiteStatement deleteByUrlStatement;

    /**
     * Shared statement for editing the title and url of one row, chosen by id.
     */
    private final SharedSQLiteStatement updateStatement;

    public BookmarkDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DataBaseForBrowser.Bookmark>(database) {
            @Override
            protected String createQuery() {
                // nullif turns a row id of 0 into NULL so SQLite assigns a fresh id: a Bookmark
                // with rowId 0 becomes a new row, while one with rowId 12 replaces row 12.
                return "INSERT OR REPLACE INTO `bookmarks` (`id`,`title`,`url`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DataBaseForBrowser.Bookmark value) {
                bindEntity(statement, value);
            }

            protected void bindEntity(SupportSQLiteStatement statement, DataBaseForBrowser.Bookmark value) {
                // Bind indices follow the column list of the insert: 1 is id, 2 is title, 3 is
                // url; a null title or url is stored as NULL.
                statement.bindLong(1, value.rowId);
                if (value.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.title);
                }
                if (value.url == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.url);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DataBaseForBrowser.Bookmark>(database) {
            @Override
            protected String createQuery() {
                // Only the id is bound, so a bookmark whose id matches no row deletes nothing.
                return "DELETE FROM `bookmarks` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DataBaseForBrowser.Bookmark value) {
                bindEntity(statement, value);
            }

            protected void bindEntity(SupportSQLiteStatement statement, DataBaseForBrowser.Bookmark value) {
                statement.bindLong(1, value.rowId);
            }
        };
        this.deleteByUrlStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matches by exact URL equality, so every bookmark with that URL is removed.
                final String _query = "delete from bookmarks where url = ?";
                return _query;
            }
        };
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders are filled in the order title, url, id; an id that matches no row
                // changes nothing and does not throw.
                final String _query = "update bookmarks set title = ?, url = ? where id = ?";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed, since every column maps straight to long or String.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public long insert(final DataBaseForBrowser.Bookmark bookmark) {
        long _result;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id of the inserted row, taken from the insert statement itself.
            _result = insertionAdapter.insertAndReturnId(bookmark);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public void delete(final DataBaseForBrowser.Bookmark... bookmark) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Deletes each given bookmark in turn inside this one transaction; an empty array
            // deletes nothing.
            deletionAdapter.handleMultiple(bookmark);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByUrl(final String url) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByUrlStatement.acquire();
        // A null URL is bound as NULL; because url = NULL is never true in SQL, no row is deleted
        // then.
        if (url == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, url);
        }
        // The statement was acquired and bound before the transaction; the outer finally releases
        // it even if the transaction throws, so the shared statement can be handed out again.
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByUrlStatement.release(_stmt);
        }
    }

    @Override
    public void update(final long rowId, final String title, final String url) {
        database.assertNotSuspendingTransaction();
        // Binding happens before the transaction begins, with indices 1 title, 2 url and 3 id
        // matching the placeholders of the update.
        final SupportSQLiteStatement _stmt = updateStatement.acquire();
        if (title == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, title);
        }
        if (url == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, url);
        }
        _stmt.bindLong(3, rowId);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateStatement.release(_stmt);
        }
    }

    @Override
    public List getAll() {
        final String _sql = "select * from bookmarks";
        // The query has no placeholders, so it is acquired with zero bind slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            // Capacity comes from the row count; no rows give an empty list, not null.
            final List<DataBaseForBrowser.Bookmark> _result = new ArrayList<DataBaseForBrowser.Bookmark>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DataBaseForBrowser.Bookmark _item;
                final long _tmpRowId;
                // The id column is read into rowId; the Bookmark constructor takes id, title and
                // url in that order.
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
            _statement.release();
        }
    }

    @Override
    public List getByUrl(final String url) {
        final String _sql = "select * from bookmarks where url = ?";
        // One bind slot for the url placeholder; a null url binds NULL and so yields an empty
        // list, because url = NULL matches no row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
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
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
