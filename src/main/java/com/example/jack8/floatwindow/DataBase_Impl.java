/*
 * Defines Room's schema and DAO access for DataBase, which holds one WorkingWindow table keyed by
 * window ID with a nullable URI. createOpenHelper creates the table on first open and checks it
 * against the expected shape whenever the database is opened or migrated. clearAllTables empties
 * it in a transaction, and dataModel hands out one shared DAO.
 */
package com.example.jack8.floatwindow;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Schema and DAO of DataBase: the WorkingWindow table, one uri per open window.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBase_Impl extends DataBase {
  // Volatile so that the double-checked creation in dataModel publishes a fully built DAO to other
  // threads.
  private volatile DataBase.DataItemDao _dataItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version that this helper creates and validates.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // windowId is a non-null primary key, so the table holds at most one row per window ID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkingWindow` (`windowId` INTEGER NOT NULL, `uri` TEXT, PRIMARY KEY(`windowId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored identity hash with the expected one when the database opens,
        // to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3a5b0f0d2e14f7a9b6e8d1c2f3a4b5c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the app's own table is dropped; Room's master table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `WorkingWindow`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open database and starts change tracking before any query runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text search sync triggers after a migration; this table has no full-text
        // index.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(2);
        // Arguments are name, type, not-null flag, primary-key position, default value and how the
        // column was created; windowId is the first and only key column.
        _columns.put("windowId", new TableInfo.Column("windowId", "INTEGER", true, 1, null, 1));
        _columns.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, 1));
        final TableInfo _info = new TableInfo("WorkingWindow", _columns, new HashSet(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "WorkingWindow");
        // A table on disk that differs in any column, key or index fails validation, with both the
        // expected and the found shape in the message.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkingWindow(com.example.jack8.floatwindow.DataBase.DataItem).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c3a5b0f0d2e14f7a9b6e8d1c2f3a4b5c", "5b4a3f2c1d8e6b9a7f41e2d0f0b5a3c3");
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks changes only to WorkingWindow, with no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "WorkingWindow");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete is a blocking database write.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WorkingWindow`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally means a failed delete is rolled back and every row is
      // kept.
      super.endTransaction();
    }
  }

  @Override
  public DataBase.DataItemDao dataModel() {
    if (_dataItemDao == null) {
      synchronized(this) {
        // Checked again under the lock so two threads racing past the first check still create
        // only one DAO.
        if (_dataItemDao == null)
          _dataItemDao = new WorkingWindowDaoImpl(this);
      }
    }
    return _dataItemDao;
  }
}
