/*
 * Exercises the Room databases directly: bookmarks, history paging and search, per-site permission
 * decisions with their incognito memory cache, settings, ad servers, a migration from a hand-built
 * version 1 file, and the saved working windows. Every DAO call runs inside off, and close calls
 * Screen.reset after each test.
 */
package com.example.jack8.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.example.jack8.floatwindow.DataBaseForBrowser.Bookmark;
import com.example.jack8.floatwindow.DataBaseForBrowser.History;
import com.example.jack8.floatwindow.DataBaseForBrowser.WebsitePermission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Room refuses the main thread, as the app does: run each step off it. */
    static <T> T off(Callable<T> call) throws Exception {
        // Each call gets a new single-thread executor and blocks on get. An exception thrown by
        // the step therefore comes back wrapped in ExecutionException, which the bookmark test
        // unwraps.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @After
    public void close() throws Exception {
        Screen.reset();
    }

    @Test
    public void bookmarksInsertUpdateAndDelete() throws Exception {
        DataBaseForBrowser.BookmarkDao dao = DataBaseForBrowser.getInstance(context).bookmarkModel();
        List<Bookmark> all = off(() -> {
            // insert returns the new row id, which update takes to rename A and move it to a new
            // URL.
            long a = dao.insert(new Bookmark("A", "https://a.example/"));
            dao.insert(new Bookmark("B", "https://b.example/"));
            dao.update(a, "A2", "https://a2.example/");
            return dao.getAll();
        });
        assertEquals(2, all.size());
        assertEquals("A2", all.get(0).title);
        assertEquals(1, off(() -> dao.getByUrl("https://a2.example/")).size());
        try {
            // Moving A2 to B's URL breaks the unique URL rule, so the update must throw
            // SQLiteConstraintException.
            off(() -> { dao.update(all.get(0).rowId, "A3", "https://b.example/"); return null; });
            fail("a URL that another bookmark holds must fail");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
        }
        List<Bookmark> left = off(() -> {
            // One row goes by URL and the other by entity, leaving none.
            dao.deleteByUrl("https://b.example/");
            dao.delete(all.get(0));
            return dao.getAll();
        });
        assertEquals(0, left.size());
    }

    @Test
    public void historyPagesSearchAndDelete() throws Exception {
        DataBaseForBrowser.HistoryDao dao = DataBaseForBrowser.getInstance(context).historyModel();
        off(() -> {
            for (int i = 1; i <= 5; i++)
                dao.insert(new History("Page " + i, "https://site" + i + ".example/", new Date(i * 1000L)));
            return null;
        });
        // Below 5000 with a limit of 2 the page holds Page 4 then Page 3. Page 5, dated exactly
        // 5000, is left out, and the newest comes first.
        List<History> page = off(() -> dao.getByDate(new Date(5000), 2));
        assertEquals(Arrays.asList("Page 4", "Page 3"), Arrays.asList(page.get(0).title, page.get(1).title));
        // The titles are Page 1 to Page 5, so site2 can only match Page 2's URL. A term found
        // nowhere gives an empty list.
        assertEquals("Page 2", off(() -> dao.queryByDateAndTitle(new Date(9000), "site2", 20)).get(0).title);
        assertEquals(0, off(() -> dao.queryByDateAndTitle(new Date(9000), "nothing", 20)).size());
        // Deleting Page 4 leaves 4 rows dated before 9000, and deleteAll leaves none.
        assertEquals(4, off(() -> { dao.delete(page.get(0)); return dao.getByDate(new Date(9000), 20); }).size());
        assertEquals(0, off(() -> { dao.deleteAll(); return dao.getByDate(new Date(9000), 20); }).size());
    }

    @Test
    public void siteDecisionsGoToTheTableOrToMemoryInIncognito() throws Exception {
        DataBaseForBrowser.WebsitePermissionDao dao = DataBaseForBrowser.getInstance(context).websitePermissionModel();
        for (boolean incognito : new boolean[]{false, true}) {
            String host = incognito ? "private.example" : "normal.example";
            // Each host starts with no decision for type 1, normal.example going through the table
            // and private.example through incognito.
            assertNull(off(() -> dao.findPermission(host, 1, incognito)));
            // A new DEFAULT decision stores nothing; another is stored.
            off(() -> { dao.updateEntryIfChanged(new WebsitePermission(0, host, 2, WebsitePermission.Permission.DEFAULT), incognito); return null; });
            off(() -> { dao.updateEntryIfChanged(new WebsitePermission(0, host, 1, WebsitePermission.Permission.ALLOW), incognito); return null; });
            List<WebsitePermission> stored = off(() -> dao.getByDomainFiltered(host, incognito));
            assertEquals(1, stored.size());
            WebsitePermission record = stored.get(0);
            // The stored row is changed to REFUSE and written with updateEntry, after which
            // findPermission for type 1 must return REFUSE.
            record.state = WebsitePermission.Permission.REFUSE;
            off(() -> { dao.updateEntry(record, incognito); return null; });
            assertEquals(WebsitePermission.Permission.REFUSE, off(() -> dao.findPermission(host, 1, incognito)).state);
        }
        // getAll lists only the table's domains, so private.example is absent, and its decision is
        // the static cache's one entry.
        assertEquals(Arrays.asList("normal.example"), off(dao::getAll));
        assertEquals(1, DataBaseForBrowser.WebsitePermissionDao.cache.size());
        // Asked outside incognito, the cached decision for private.example is not found.
        assertNull(off(() -> dao.findPermission("private.example", 1, false)));
    }

    @Test
    public void settingsAndAdServers() throws Exception {
        DataBaseForBrowser database = DataBaseForBrowser.getInstance(context);
        DataBaseForBrowser.Setting stored = off(() -> {
            // The stored Setting is read back, its browserMode set to 1 and updated. The reread
            // row keeps the home link and the new mode.
            database.settingModel().insert(new DataBaseForBrowser.Setting("https://home.example/", true, true, false, false, 0, 0));
            DataBaseForBrowser.Setting setting = database.settingModel().getAll().get(0);
            setting.browserMode = 1;
            database.settingModel().update(setting);
            return database.settingModel().getAll().get(0);
        });
        assertEquals("https://home.example/", stored.homeLink);
        assertEquals(1, stored.browserMode);
        List<DataBaseForBrowser.AdServerData> ads = off(() -> {
            // insertAll stores both hosts in one call, and deleteAll then empties the table.
            database.adServerDataModel().insertAll(Arrays.asList(new DataBaseForBrowser.AdServerData("ads.example"),
                    new DataBaseForBrowser.AdServerData("track.example")));
            return database.adServerDataModel().getAll();
        });
        assertEquals(2, ads.size());
        assertEquals(0, off(() -> { database.adServerDataModel().deleteAll(); return database.adServerDataModel().getAll(); }).size());
    }

    @Test
    public void versionOneDatabaseIsMigratedToSix() throws Exception {
        // The file is written by hand with the version 1 schema: bookmarks and History, each with
        // a unique index on url, plus one bookmark and user_version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DataBaseForBrowser.browserDatabaseName), null);
        old.execSQL("CREATE TABLE `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT)");
        old.execSQL("CREATE UNIQUE INDEX `index_bookmarks_url` ON `bookmarks` (`url`)");
        old.execSQL("CREATE TABLE `History` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT, `browser_date` INTEGER)");
        old.execSQL("CREATE UNIQUE INDEX `index_History_url` ON `History` (`url`)");
        old.execSQL("INSERT INTO bookmarks (title, url) VALUES ('Kept', 'https://kept.example/')");
        old.setVersion(1);
        old.close();
        // Opening it through getInstance must migrate it. The bookmark survives, and the settings
        // and website permission tables exist and are empty.
        DataBaseForBrowser database = DataBaseForBrowser.getInstance(context);
        assertEquals("Kept", off(() -> database.bookmarkModel().getAll()).get(0).title);
        assertEquals(0, off(() -> database.settingModel().getAll()).size());
        assertEquals(0, off(() -> database.websitePermissionModel().getByDomain("x")).size());
    }

    @Test
    public void workingWindows() throws Exception {
        DataBase.DataItemDao dao = DataBase.getInstance(context).dataModel();
        List<DataBase.DataItem> items = off(() -> {
            // A second insert with id 3 still leaves one row for that id, so three inserts give 2
            // rows. deleteById(3) leaves only id 4, and deleteAll empties the table.
            dao.insert(new DataBase.DataItem(3, "float://a"));
            dao.insert(new DataBase.DataItem(4, "float://b"));
            dao.insert(new DataBase.DataItem(3, "float://c"));
            return dao.getAll();
        });
        assertEquals(2, items.size());
        assertEquals(1, off(() -> { dao.deleteById(3); return dao.getAll(); }).size());
        assertEquals(0, off(() -> { dao.deleteAll(); return dao.getAll(); }).size());
    }
}
