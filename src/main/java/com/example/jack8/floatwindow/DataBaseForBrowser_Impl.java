/*
 * Room implementation of the browser database at schema version 6. createOpenHelper gives Room a
 * delegate that builds all five tables and their indices on a new file, drops them on a
 * destructive migration, and checks each table's columns and indices against the expected layout
 * on open. The delegate also passes create, open and destructive-migration events to the
 * registered callbacks. Each DAO is built on first request and then reused, guarded by a volatile
 * field and a lock on the database object. clearAllTables empties every table in one transaction,
 * and the invalidation tracker watches the same five tables so observers learn of writes to them.
 */
package com.example.jack8.floatwindow;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBaseForBrowser_Impl extends DataBaseForBrowser {
  // Null until websitePermissionModel first runs. volatile lets a reader outside the lock see a
  // DAO written inside it; the four fields below work the same way.
  private volatile DataBaseForBrowser.WebsitePermissionDao _websitePermissionDao;

  private volatile DataBaseForBrowser.BookmarkDao _bookmarkDao;

  private volatile DataBaseForBrowser.HistoryDao _historyDao;

  private volatile DataBaseForBrowser.SettingDao _settingDao;

  private volatile DataBaseForBrowser.AdServerDataDao _adServerDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here is 6. The first string given after the delegate is the one written
    // into room_master_table by createAllTables, and Room compares the stored copy with it on
    // later opens to detect a schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs only on a brand-new file; IF NOT EXISTS keeps a table that is already there from
      // causing an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Because of the unique index, inserting a second bookmark with an existing url violates
        // the constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bookmarks_url` ON `bookmarks` (`url`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT, `browser_date` INTEGER)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_History_url` ON `History` (`url`)");
        // Every setting column except home_link is NOT NULL, matching the primitive fields of
        // Setting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `home_link` TEXT, `javascript_enabled` INTEGER NOT NULL, `support_zoom` INTEGER NOT NULL, `display_zoom_controls` INTEGER NOT NULL, `ads_block` INTEGER NOT NULL, `ad_server_data_version` INTEGER NOT NULL, `browser_mode` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdServerData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_server` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WebsitePermission` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `domain_name` TEXT NOT NULL, `permission` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        // INSERT OR REPLACE with a fixed id keeps room_master_table at a single row even if this
        // runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c58d90798dc2e528f1bba97a887aaed')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All five tables are dropped before the callbacks in mCallbacks are called. The list may be null.
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `History`");
        _db.execSQL("DROP TABLE IF EXISTS `Setting`");
        _db.execSQL("DROP TABLE IF EXISTS `AdServerData`");
        _db.execSQL("DROP TABLE IF EXISTS `WebsitePermission`");
        final List<RoomDatabase.Callback> _callbacks = DataBaseForBrowser_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // A null list means no callbacks are registered; otherwise each is told in list order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<RoomDatabase.Callback> _callbacks = DataBaseForBrowser_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // _db is stored in mDatabase before internalInitInvalidationTracker and the callbacks run,
        // so they already see it.
        DataBaseForBrowser_Impl.this.mDatabase = _db;
        DataBaseForBrowser_Impl.this.internalInitInvalidationTracker(_db);
        final List<RoomDatabase.Callback> _callbacks = DataBaseForBrowser_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing is prepared before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after the migrations, so any FTS sync triggers left in the file are dropped before it
      // is used.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table in turn and compares it with the layout read
      // from the file. The first mismatch returns a failure that names the table and prints both
      // layouts, and the tables after it are not checked. Only if all five match is the result
      // valid.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(3);
        // Column arguments give name, type, NOT NULL flag and position in the primary key: id is
        // NOT NULL and key column 1, while title is nullable and has position 0, i.e. outside the
        // key.
        _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysBookmarks = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(1);
        // Must match the unique ascending url index created in createAllTables, or validation
        // fails.
        _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_url", true, Arrays.asList("url"), Arrays.asList("ASC")));
       
        final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
        // Any difference in columns, foreign keys or indices makes the tables unequal.
        if (! _infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.example.jack8.floatwindow.DataBaseForBrowser.Bookmark).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsHistory.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsHistory.put("browser_date", new TableInfo.Column("browser_date", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysHistory = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(1);
        _indicesHistory.add(new TableInfo.Index("index_History_url", true, Arrays.asList("url"), Arrays.asList("ASC")));
        final TableInfo _infoHistory = new TableInfo("History", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "History");
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "History(com.example.jack8.floatwindow.DataBaseForBrowser.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Eight entries: id plus the seven setting columns.
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(8);
        _columnsSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSetting.put("home_link", new TableInfo.Column("home_link", "TEXT", false, 0, null, 1));
        _columnsSetting.put("javascript_enabled", new TableInfo.Column("javascript_enabled", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("support_zoom", new TableInfo.Column("support_zoom", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("display_zoom_controls", new TableInfo.Column("display_zoom_controls", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("ads_block", new TableInfo.Column("ads_block", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("ad_server_data_version", new TableInfo.Column("ad_server_data_version", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("browser_mode", new TableInfo.Column("browser_mode", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSetting = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("Setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final TableInfo _existingSetting = TableInfo.read(_db, "Setting");
        if (! _infoSetting.equals(_existingSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "Setting(com.example.jack8.floatwindow.DataBaseForBrowser.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        final HashMap<String, TableInfo.Column> _columnsAdServerData = new HashMap<String, TableInfo.Column>(2);
        _columnsAdServerData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAdServerData.put("ad_server", new TableInfo.Column("ad_server", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysAdServerData = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesAdServerData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdServerData = new TableInfo("AdServerData", _columnsAdServerData, _foreignKeysAdServerData, _indicesAdServerData);
        final TableInfo _existingAdServerData = TableInfo.read(_db, "AdServerData");
        if (! _infoAdServerData.equals(_existingAdServerData)) {
          return new RoomOpenHelper.ValidationResult(false, "AdServerData(com.example.jack8.floatwindow.DataBaseForBrowser.AdServerData).\n"
                  + " Expected:\n" + _infoAdServerData + "\n"
                  + " Found:\n" + _existingAdServerData);
        }
        final HashMap<String, TableInfo.Column> _columnsWebsitePermission = new HashMap<String, TableInfo.Column>(4);
        _columnsWebsitePermission.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // domain_name must be NOT NULL, as created by migration 4 to 5.
        _columnsWebsitePermission.put("domain_name", new TableInfo.Column("domain_name", "TEXT", true, 0, null, 1));
        _columnsWebsitePermission.put("permission", new TableInfo.Column("permission", "INTEGER", true, 0, null, 1));
        // state is expected as INTEGER NOT NULL, which migration 5 to 6 provides through its
        // DEFAULT 0.
        _columnsWebsitePermission.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWebsitePermission = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesWebsitePermission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebsitePermission = new TableInfo("WebsitePermission", _columnsWebsitePermission, _foreignKeysWebsitePermission, _indicesWebsitePermission);
        final TableInfo _existingWebsitePermission = TableInfo.read(_db, "WebsitePermission");
        if (! _infoWebsitePermission.equals(_existingWebsitePermission)) {
          return new RoomOpenHelper.ValidationResult(false, "WebsitePermission(com.example.jack8.floatwindow.DataBaseForBrowser.WebsitePermission).\n"
                  + " Expected:\n" + _infoWebsitePermission + "\n"
                  + " Found:\n" + _existingWebsitePermission);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8c58d90798dc2e528f1bba97a887aaed", "0f9e79707e0f2ed77e6c0c8a15f40c8b");
    // The callback runs when the helper first opens the file, not here; configuration.name is the
    // name given to the builder in getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Removes every row but keeps the tables, indices and schema version.
  @Override
  public void clearAllTables() {
    // Fails when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction: if any throws, the transaction ends without being
      // marked successful and is rolled back, so tables are never left partly cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bookmarks`");
      _db.execSQL("DELETE FROM `History`");
      _db.execSQL("DELETE FROM `Setting`");
      _db.execSQL("DELETE FROM `AdServerData`");
      _db.execSQL("DELETE FROM `WebsitePermission`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is ended even when a delete throws.
      super.endTransaction();
    }
  }

  // No FTS shadow tables or views exist, so both maps are empty.
  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created above for change notices to reach observers.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmarks","History","Setting","AdServerData","WebsitePermission");
  }

  // There are no automatic migrations; every upgrade comes from the Migration objects registered
  // in DataBaseForBrowser.getInstance.
  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  // Maps each DAO interface to the converter list that its implementation class reports through
  // the static method called here.
  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DataBaseForBrowser.BookmarkDao.class, com.example.jack8.floatwindow.BookmarkDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DataBaseForBrowser.HistoryDao.class, com.example.jack8.floatwindow.HistoryDaoImpl.getEmptyList());
    _typeConvertersMap.put(DataBaseForBrowser.SettingDao.class, com.example.jack8.floatwindow.SettingDaoImpl.getEmptyList());
    _typeConvertersMap.put(DataBaseForBrowser.AdServerDataDao.class, com.example.jack8.floatwindow.AdServerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DataBaseForBrowser.WebsitePermissionDao.class, com.example.jack8.floatwindow.WebsitePermissionDaoImpl.getEmptyList());
    return _typeConvertersMap;
  }

  // Returns without locking once the field is set.
  @Override
  public DataBaseForBrowser.WebsitePermissionDao websitePermissionModel() {
    if (_websitePermissionDao != null) {
      return _websitePermissionDao;
    } else {
      // The second null check under the lock lets only one of two racing threads build the DAO, so
      // each database object has a single WebsitePermissionDaoImpl.
      synchronized(this) {
        if(_websitePermissionDao == null) {
          _websitePermissionDao = new com.example.jack8.floatwindow.WebsitePermissionDaoImpl(this);
        }
        return _websitePermissionDao;
      }
    }
  }

  // Same check, lock and re-check as websitePermissionModel, for bookmarks.
  @Override
  public DataBaseForBrowser.BookmarkDao bookmarkModel() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new com.example.jack8.floatwindow.BookmarkDaoImpl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  // Same lazy, locked creation, for history.
  @Override
  public DataBaseForBrowser.HistoryDao historyModel() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new com.example.jack8.floatwindow.HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }

  // Same lazy, locked creation, for settings.
  @Override
  public DataBaseForBrowser.SettingDao settingModel() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new com.example.jack8.floatwindow.SettingDaoImpl(this);
        }
        return _settingDao;
      }
    }
  }

  // Same lazy, locked creation; the class built here is AdServerDaoImpl.
  @Override
  public DataBaseForBrowser.AdServerDataDao adServerDataModel() {
    if (_adServerDataDao != null) {
      return _adServerDataDao;
    } else {
      synchronized(this) {
        if(_adServerDataDao == null) {
          _adServerDataDao = new com.example.jack8.floatwindow.AdServerDaoImpl(this);
        }
        return _adServerDataDao;
      }
    }
  }
}
