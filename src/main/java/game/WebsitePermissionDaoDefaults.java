package game;

import com.example.jack8.floatwindow.DataBaseForBrowser.WebsitePermission;
import com.example.jack8.floatwindow.DataBaseForBrowser.WebsitePermissionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Bodies of WebsitePermissionDao's shared methods, each taking the dao first. With incognito set,
 * decisions live only in the interface's static cache list; otherwise in the table.
 */
public final class WebsitePermissionDaoDefaults {
    private WebsitePermissionDaoDefaults() {
    }

    /** The stored decision of one permission for a domain, or null when there is none. */
    public static WebsitePermission findPermission(WebsitePermissionDao dao, String domain, int permission, boolean incognito) {
        if (!incognito)
            return dao.getPermission(domain, permission);
        synchronized (WebsitePermissionDao.cache) {
            for (WebsitePermission entry : WebsitePermissionDao.cache)
                if (entry.domain.equals(domain) && entry.permission == permission)
                    return entry;
        }
        return null;
    }

    /** Every stored decision for a domain. */
    public static List<WebsitePermission> getByDomainFiltered(WebsitePermissionDao dao, String domain, boolean incognito) {
        if (!incognito)
            return dao.getByDomain(domain);
        List<WebsitePermission> entries = new ArrayList<>();
        synchronized (WebsitePermissionDao.cache) {
            for (WebsitePermission entry : WebsitePermissionDao.cache)
                if (entry.domain.equals(domain))
                    entries.add(entry);
        }
        return entries;
    }

    /** Writes a decision that was read back from the store. */
    public static void updateEntry(WebsitePermissionDao dao, WebsitePermission entry, boolean incognito) {
        if (!incognito) {
            dao.update(entry);
            return;
        }
        synchronized (WebsitePermissionDao.cache) {
            WebsitePermission old = findPermission(dao, entry.domain, entry.permission, true);
            if (old != null)
                WebsitePermissionDao.cache.remove(old);
            WebsitePermissionDao.cache.add(entry);
        }
    }

    /**
     * Stores a new decision only when it differs from DEFAULT: a DEFAULT one is removed from the
     * store, as there is nothing to remember.
     */
    public static void updateEntryIfChanged(WebsitePermissionDao dao, WebsitePermission entry, boolean incognito) {
        WebsitePermission old = findPermission(dao, entry.domain, entry.permission, incognito);
        if (old != null) {
            if (incognito)
                WebsitePermissionDao.cache.remove(old);
            else
                dao.deleteEntry(old);
        }
        if (entry.state == WebsitePermission.Permission.DEFAULT)
            return;
        if (incognito)
            WebsitePermissionDao.cache.add(entry);
        else
            dao.insert(entry);
    }
}
