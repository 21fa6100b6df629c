/*
 * Declares the browser's Room database: row classes for bookmarks, history, settings, ad-server
 * entries and per-domain website permissions, a DAO interface for each, converters for dates and
 * permission states, and the migrations that bring an older file up to the current schema.
 * getInstance builds one shared instance with every migration registered. destroyInstance empties
 * the shared website-permission cache, then closes the database. Bookmark, History, AdServerData
 * and WebsitePermission each have a constructor that takes rowId and one that leaves it at 0;
 * Setting only has the latter.
 */
package com.example.jack8.floatwindow;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public abstract class DataBaseForBrowser extends RoomDatabase {

    public static String browserDatabaseName = "browser_data";

    public abstract BookmarkDao bookmarkModel();
    public abstract HistoryDao historyModel();
    public abstract AdServerDataDao adServerDataModel();
    public abstract SettingDao settingModel();
    public abstract WebsitePermissionDao websitePermissionModel();


    /**
     * Room chains registered migrations, so a file at version 2 runs 2 to 3, 3 to 4, 4 to 5 and 5
     * to 6 in that order. Drop one of them and Room finds no path from the older versions and will
     * not open such a file.
     */
    public static DataBaseForBrowser getInstance(Context context){
        if(instance == null) {
            instance = Room.databaseBuilder(context, DataBaseForBrowser.class, browserDatabaseName)
                    .addMigrations(migrationFrom1To2)
                    .addMigrations(migrationFrom2To3)
                    .addMigrations(migrationFrom3To4)
                    .addMigrations(migrationFrom4To5)
                    .addMigrations(migrationFrom5To6)
                    .build();
        }
        return instance;
    }
    public static void destroyInstance(){
        if(instance!=null) {
            // An interface field is implicitly static, so this one cache is shared by every DAO
            // instance and outlives close; it is emptied here so it holds nothing from the closed
            // database.
            WebsitePermissionDao.cache.clear();
            instance.close();
            // Clearing the field makes the next getInstance build and open a new database.
            instance = null;
        }
    }

    private static DataBaseForBrowser instance;

    /**
     * The table keeps a unique index on url, so two bookmarks cannot share one url.
     */
    public static class Bookmark {
        public long rowId;
        public String title;
        public String url;

        public Bookmark(long rowId,String title,String url)
        {
            this.rowId=rowId;
            this.title=title;
            this.url=url;
        }
        /**
         * rowId keeps Java's default of 0 here.
         */
        public Bookmark(String title,String url)
        {
            this.title=title;
            this.url=url;
        }
    }
    /**
     * Like bookmarks, the History table has a unique index on url, so it holds at most one row per
     * url.
     */
    public static class History {
        public long rowId;
        public String title;
        public String url;
        public Date browserDate;

        public History(long rowId,String title,String url, Date browserDate)
        {
            this.rowId=rowId;
            this.title=title;
            this.url=url;
            this.browserDate=browserDate;
        }
        public History(String title,String url, Date browserDate)
        {
            this.title=title;
            this.url=url;
            this.browserDate=browserDate;
        }
    }
    public interface BookmarkDao {
        long insert(Bookmark bookmark);

        void update(long id, String title, String url);

        List<Bookmark> getAll();

        List<Bookmark> getByUrl(String url);

        void delete(Bookmark... bookmarks);

        void deleteByUrl(String url);

    }
    public interface HistoryDao {
        long insert(History history);

        List<History> getByDate(Date date, int limit);

        List<History> queryByDateAndTitle(Date date, String keyword, int limit);

        void delete(History... history);

        void deleteAll();

    }
    /**
     * The only constructor never sets rowId, so it stays 0 until something assigns it.
     */
    public static class Setting
    {
        public long rowId;
        public String homeLink;
        public boolean javascriptEnabled;
        public boolean supportZoom;
        public boolean displayZoomControls;
        public boolean adsBlock;
        /**
         * Added with migration 2 to 3 together with adsBlock; both columns default to 0 there, so
         * upgraded rows start with adsBlock false and version 0.
         */
        public int adServerDataVersion;
        /**
         * Added by migration 3 to 4 with default 0.
         */
        public int browserMode;

        public Setting(String homeLink,boolean javascriptEnabled,boolean supportZoom,boolean displayZoomControls,boolean adsBlock,int adServerDataVersion,int browserMode)
        {
            this.homeLink=homeLink;
            this.javascriptEnabled=javascriptEnabled;
            this.supportZoom=supportZoom;
            this.displayZoomControls=displayZoomControls;
            this.adsBlock = adsBlock;
            this.adServerDataVersion = adServerDataVersion;
            this.browserMode = browserMode;
        }
    }
    public interface SettingDao
    {
        long insert(Setting setting);
        List<Setting> getAll();
        void update(Setting setting);
    }

    public static class AdServerData
    {
        public long rowId;
        public String adServer;
        public AdServerData(long rowId, String adServer)
        {
            this.rowId = rowId;
            this.adServer=adServer;
        }
        public AdServerData(String adServer)
        {
            this.adServer=adServer;
        }
    }
    public interface AdServerDataDao
    {
        void insertAll(List<AdServerData> adServerDatas);
        void deleteAll();
        List<AdServerData> getAll();
    }

    /**
     * Each row carries both a numeric permission and a Permission state; the table requires
     * domain_name to be non-null.
     */
    public static class WebsitePermission
    {
        public long rowId;
        public String domain;
        public int permission;
        public Permission state;

        public enum Permission{
            REFUSE(-1),
            DEFAULT(0),
            ALLOW(1);

            public int value;
            Permission(int value)
            {
                this.value=value;
            }
            /**
             * Maps -1 to REFUSE and 1 to ALLOW; every other value, e.g. 0, 2 or -5, falls to
             * DEFAULT, so this never returns null.
             */
            public static Permission fromValue(int value)
            {
                switch(value)
                {
                    case -1:
                        return REFUSE;
                    case 1:
                        return ALLOW;
                    default:
                        return DEFAULT;
                }
            }
            public int getValue()
            {
                return value;
            }
        }
        public WebsitePermission(long rowId,String domain,int permission,Permission state)
        {
            this.rowId=rowId;
            this.permission=permission;
            this.domain=domain;
            this.state=state;
        }
        public WebsitePermission(String domain,int permission,Permission state)
        {
            this.domain=domain;
            this.permission=permission;
            this.state=state;
        }
    }
    public interface WebsitePermissionDao
    {
        // In-memory permission cache, cleared when the database is closed
        List<WebsitePermission> cache = new LinkedList<>();
        List<WebsitePermission> getByDomain(String domain);
        WebsitePermission findPermission(String domain,int permission,boolean incognito);
        List<WebsitePermission> getByDomainFiltered(String domain, boolean incognito);
        void deleteEntry(WebsitePermission permission);
        WebsitePermission getPermission(String domain, int permission);
        void updateEntry(WebsitePermission permission, boolean incognito);
        void updateEntryIfChanged(WebsitePermission permission, boolean incognito);
        void update(WebsitePermission permission);
        List<String> getAll();
        void insert(WebsitePermission permission);
    }

    abstract static class Converters {
        /**
         * Null stays null in both directions. Otherwise the value is epoch milliseconds, so 1000L
         * becomes a Date whose getTime() is 1000, and dateToTimestamp turns it back into 1000L.
         */
        public static Date timestampToDate(Long value) {
            return value == null ? null : new Date(value);
        }

        public static Long dateToTimestamp(Date date) {
            return date == null ? null : date.getTime();
        }

        /**
         * Never yields null, because fromValue's default branch catches any unknown number.
         */
        public static WebsitePermission.Permission intToPermission(int value) {
            return WebsitePermission.Permission.fromValue(value);
        }

        /**
         * A null permission throws NullPointerException, since getValue is called on it.
         */
        public static int permissionToInt(WebsitePermission.Permission permission) {
            return permission.getValue();
        }
    }

    static final Migration migrationFrom1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Creates Setting with the first four setting columns; later migrations add the rest.
            database.execSQL("CREATE TABLE Setting (id INTEGER NOT NULL, home_link TEXT, javascript_enabled INTEGER NOT NULL, support_zoom INTEGER NOT NULL, display_zoom_controls INTEGER NOT NULL, PRIMARY KEY(id))");
        }
    };
    static final Migration migrationFrom2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String settingTableName = "Setting";
            // SQLite needs a non-null default to add a NOT NULL column, so DEFAULT 0 also fills
            // these columns in any existing setting rows.
            database.execSQL("ALTER TABLE " + settingTableName + " ADD COLUMN ads_block INTEGER DEFAULT 0  NOT NULL");
            database.execSQL("ALTER TABLE " + settingTableName + " ADD COLUMN ad_server_data_version INTEGER DEFAULT 0  NOT NULL");
            String createTableName = "AdServerData";
            // The ad-server table starts out empty.
            database.execSQL("CREATE TABLE " + createTableName + " (id INTEGER NOT NULL, ad_server TEXT NOT NULL, PRIMARY KEY(id))");
        }
    };
    static final Migration migrationFrom3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String settingTableName = "Setting";
            // Existing setting rows get browser_mode 0.
            database.execSQL("ALTER TABLE " + settingTableName + " ADD COLUMN browser_mode INTEGER DEFAULT 0  NOT NULL");
        }
    };
    static final Migration migrationFrom4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String tableName = "WebsitePermission";
            // The state column arrives one version later, in migration 5 to 6.
            database.execSQL("CREATE TABLE " + tableName + " (id INTEGER NOT NULL, domain_name TEXT NOT NULL, permission INTEGER NOT NULL, PRIMARY KEY(id))");
        }
    };
    static final Migration migrationFrom5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String tableName = "WebsitePermission";
            // Rows that already exist get state 0, which is the value of Permission.DEFAULT.
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN state INTEGER DEFAULT 0  NOT NULL");
        }
    };

}
