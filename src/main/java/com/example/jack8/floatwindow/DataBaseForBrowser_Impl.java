package com.example.jack8.floatwindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema, validation and lazily created DAOs for DataBaseForBrowser.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBaseForBrowser_Impl extends DataBaseForBrowser {
  // volatile pairs with the locked second check in each getter. Another thread then sees either
  // null or a fully built DAO.
  private volatile DataBaseForBrowser.WebsitePermissionDao _websitePermissionDao;

  private volatile DataBaseForBrowser.BookmarkDao _bookmarkDao;

  private volatile DataBaseForBrowser.HistoryDao _historyDao;

  private volatile DataBaseForBrowser.SettingDao _settingDao;

  private volatile DataBaseForBrowser.AdServerDataDao _adServerDataDao;

  @Override
  protected i0.h_2 i(e0.f_2 configuration) {
    final e0.s_2 _openCallback = new e0.s_2(configuration, new e0.s_2.b_2(6) {
      @Override
      public void a(i0.g_2 _db) {
        // The full current schema in one pass: every column the five migration steps add, with
        // AUTOINCREMENT ids and unique url indices.
        _db.A("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT)");
        // A second bookmark with a url already stored violates this index. The same holds for
        // History below.
        _db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_bookmarks_url` ON `bookmarks` (`url`)");
        _db.A("CREATE TABLE IF NOT EXISTS `History` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT, `browser_date` INTEGER)");
        _db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_History_url` ON `History` (`url`)");
        _db.A("CREATE TABLE IF NOT EXISTS `Setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `home_link` TEXT, `javascript_enabled` INTEGER NOT NULL, `support_zoom` INTEGER NOT NULL, `display_zoom_controls` INTEGER NOT NULL, `ads_block` INTEGER NOT NULL, `ad_server_data_version` INTEGER NOT NULL, `browser_mode` INTEGER NOT NULL)");
        _db.A("CREATE TABLE IF NOT EXISTS `AdServerData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_server` TEXT NOT NULL)");
        _db.A("CREATE TABLE IF NOT EXISTS `WebsitePermission` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `domain_name` TEXT NOT NULL, `permission` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This string is the same one passed as the first hash argument further down. Change both
        // together or neither.
        _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c58d90798dc2e528f1bba97a887aaed')");
      }

      @Override
      public void b(i0.g_2 _db) {
        // All five tables are dropped before the callbacks in h are called. The list may be null.
        _db.A("DROP TABLE IF EXISTS `bookmarks`");
        _db.A("DROP TABLE IF EXISTS `History`");
        _db.A("DROP TABLE IF EXISTS `Setting`");
        _db.A("DROP TABLE IF EXISTS `AdServerData`");
        _db.A("DROP TABLE IF EXISTS `WebsitePermission`");
        final List<e0.q_2.b_2> _callbacks = DataBaseForBrowser_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(i0.g_2 _db) {
        final List<e0.q_2.b_2> _callbacks = DataBaseForBrowser_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(i0.g_2 _db) {
        // _db is stored in field a before v and the callbacks run, so they already see it.
        DataBaseForBrowser_Impl.this.a = _db;
        DataBaseForBrowser_Impl.this.v(_db);
        final List<e0.q_2.b_2> _callbacks = DataBaseForBrowser_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(i0.g_2 _db) {
      }

      @Override
      public void f(i0.g_2 _db) {
        g0.b_2.a(_db);
      }

      @Override
      public e0.s_2.c_2 g(i0.g_2 _db) {
        // Each table is compared in turn with what this class expects. The first mismatch returns
        // at once, with the expected and found descriptions, so later tables are not checked.
        final HashMap<String, g0.d_2.a_2> _columnsBookmarks = new HashMap<String, g0.d_2.a_2>(3);
        _columnsBookmarks.put("id", new g0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsBookmarks.put("title", new g0.d_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("url", new g0.d_2.a_2("url", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysBookmarks = new HashSet(0);
        final HashSet<g0.d_2.e_2> _indicesBookmarks = new HashSet<g0.d_2.e_2>(1);
        _indicesBookmarks.add(new g0.d_2.e_2("index_bookmarks_url", true, Arrays.asList("url"), Arrays.asList("ASC")));
       
        final g0.d_2 _infoBookmarks = new g0.d_2("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final g0.d_2 _existingBookmarks = g0.d_2.a(_db, "bookmarks");
        if (! _infoBookmarks.equals(_existingBookmarks)) {
          return new e0.s_2.c_2(false, "bookmarks(com.example.jack8.floatwindow.DataBaseForBrowser.Bookmark).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        final HashMap<String, g0.d_2.a_2> _columnsHistory = new HashMap<String, g0.d_2.a_2>(4);
        _columnsHistory.put("id", new g0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsHistory.put("title", new g0.d_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsHistory.put("url", new g0.d_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsHistory.put("browser_date", new g0.d_2.a_2("browser_date", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysHistory = new HashSet(0);
        final HashSet<g0.d_2.e_2> _indicesHistory = new HashSet<g0.d_2.e_2>(1);
        _indicesHistory.add(new g0.d_2.e_2("index_History_url", true, Arrays.asList("url"), Arrays.asList("ASC")));
        final g0.d_2 _infoHistory = new g0.d_2("History", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final g0.d_2 _existingHistory = g0.d_2.a(_db, "History");
        if (! _infoHistory.equals(_existingHistory)) {
          return new e0.s_2.c_2(false, "History(com.example.jack8.floatwindow.DataBaseForBrowser.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Setting must have exactly these eight columns and no index. A column added through a
        // migration must be listed here too.
        final HashMap<String, g0.d_2.a_2> _columnsSetting = new HashMap<String, g0.d_2.a_2>(8);
        _columnsSetting.put("id", new g0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSetting.put("home_link", new g0.d_2.a_2("home_link", "TEXT", false, 0, null, 1));
        _columnsSetting.put("javascript_enabled", new g0.d_2.a_2("javascript_enabled", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("support_zoom", new g0.d_2.a_2("support_zoom", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("display_zoom_controls", new g0.d_2.a_2("display_zoom_controls", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("ads_block", new g0.d_2.a_2("ads_block", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("ad_server_data_version", new g0.d_2.a_2("ad_server_data_version", "INTEGER", true, 0, null, 1));
        _columnsSetting.put("browser_mode", new g0.d_2.a_2("browser_mode", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSetting = new HashSet(0);
        final HashSet<g0.d_2.e_2> _indicesSetting = new HashSet<g0.d_2.e_2>(0);
        final g0.d_2 _infoSetting = new g0.d_2("Setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final g0.d_2 _existingSetting = g0.d_2.a(_db, "Setting");
        if (! _infoSetting.equals(_existingSetting)) {
          return new e0.s_2.c_2(false, "Setting(com.example.jack8.floatwindow.DataBaseForBrowser.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        final HashMap<String, g0.d_2.a_2> _columnsAdServerData = new HashMap<String, g0.d_2.a_2>(2);
        _columnsAdServerData.put("id", new g0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAdServerData.put("ad_server", new g0.d_2.a_2("ad_server", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysAdServerData = new HashSet(0);
        final HashSet<g0.d_2.e_2> _indicesAdServerData = new HashSet<g0.d_2.e_2>(0);
        final g0.d_2 _infoAdServerData = new g0.d_2("AdServerData", _columnsAdServerData, _foreignKeysAdServerData, _indicesAdServerData);
        final g0.d_2 _existingAdServerData = g0.d_2.a(_db, "AdServerData");
        if (! _infoAdServerData.equals(_existingAdServerData)) {
          return new e0.s_2.c_2(false, "AdServerData(com.example.jack8.floatwindow.DataBaseForBrowser.AdServerData).\n"
                  + " Expected:\n" + _infoAdServerData + "\n"
                  + " Found:\n" + _existingAdServerData);
        }
        // The state column only exists after migration 5 to 6. A version 5 table without it fails
        // this check.
        final HashMap<String, g0.d_2.a_2> _columnsWebsitePermission = new HashMap<String, g0.d_2.a_2>(4);
        _columnsWebsitePermission.put("id", new g0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsWebsitePermission.put("domain_name", new g0.d_2.a_2("domain_name", "TEXT", true, 0, null, 1));
        _columnsWebsitePermission.put("permission", new g0.d_2.a_2("permission", "INTEGER", true, 0, null, 1));
        _columnsWebsitePermission.put("state", new g0.d_2.a_2("state", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWebsitePermission = new HashSet(0);
        final HashSet<g0.d_2.e_2> _indicesWebsitePermission = new HashSet<g0.d_2.e_2>(0);
        final g0.d_2 _infoWebsitePermission = new g0.d_2("WebsitePermission", _columnsWebsitePermission, _foreignKeysWebsitePermission, _indicesWebsitePermission);
        final g0.d_2 _existingWebsitePermission = g0.d_2.a(_db, "WebsitePermission");
        if (! _infoWebsitePermission.equals(_existingWebsitePermission)) {
          return new e0.s_2.c_2(false, "WebsitePermission(com.example.jack8.floatwindow.DataBaseForBrowser.WebsitePermission).\n"
                  + " Expected:\n" + _infoWebsitePermission + "\n"
                  + " Found:\n" + _existingWebsitePermission);
        }
        // Reached only when all five tables match.
        return new e0.s_2.c_2(true, null);
      }
    }, "8c58d90798dc2e528f1bba97a887aaed", "0f9e79707e0f2ed77e6c0c8a15f40c8b");
    final i0.h_2.b_2 _sqliteConfig = i0.h_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
    final i0.h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  // Room tracks changes only for the tables named here. A new table must be added both to this
  // list and to the schema above.
  @Override
  protected androidx.room.InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmarks","History","Setting","AdServerData","WebsitePermission");
  }

  // Always returns a new empty list, whatever map is passed.
  @Override
  public List k(Map autoMigrationSpecs) {
    return new ArrayList<f0.b_2>();
  }

  @Override
  public Set p() {
    return new HashSet<>();
  }

  @Override
  protected Map q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DataBaseForBrowser.BookmarkDao.class, com.example.jack8.floatwindow.BookmarkDaoImpl.emptyList());
    _typeConvertersMap.put(DataBaseForBrowser.HistoryDao.class, com.example.jack8.floatwindow.HistoryDaoImpl.emptyList());
    _typeConvertersMap.put(DataBaseForBrowser.SettingDao.class, com.example.jack8.floatwindow.SettingDaoImpl.emptyList());
    _typeConvertersMap.put(DataBaseForBrowser.AdServerDataDao.class, com.example.jack8.floatwindow.AdServerDaoImpl.emptyList());
    _typeConvertersMap.put(DataBaseForBrowser.WebsitePermissionDao.class, com.example.jack8.floatwindow.WebsitePermissionDaoImpl.emptyList());
    return _typeConvertersMap;
  }

  // The unlocked read skips the lock once the DAO exists. The second check inside the lock keeps
  // two racing threads from each building one. The other DAO getters below follow the same
  // pattern.
  @Override
  public DataBaseForBrowser.WebsitePermissionDao websitePermissionModel() {
    if (_websitePermissionDao != null) {
      return _websitePermissionDao;
    } else {
      synchronized(this) {
        if(_websitePermissionDao == null) {
          _websitePermissionDao = new com.example.jack8.floatwindow.WebsitePermissionDaoImpl(this);
        }
        return _websitePermissionDao;
      }
    }
  }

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
