package registry;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The open floating windows by id, in the order they were shown. FloatMenu adds itself when shown
 * and removes itself when closed.
 */
public final class WindowRegistry {
    private static final Map<Integer, FloatMenu> windows = new LinkedHashMap<>();

    private WindowRegistry() {
    }

    public static synchronized void register(FloatMenu window) {
        windows.put(window.getId(), window);
    }

    public static synchronized void unregister(FloatMenu window) {
        windows.remove(window.getId());
    }

    /** The open window with this id, or null. */
    public static synchronized FloatMenu getWindow(int id) {
        return windows.get(id);
    }

    /** A copy, so a caller may close windows while it walks the entries. */
    public static synchronized Set<Map.Entry<Integer, FloatMenu>> getEntries() {
        return new LinkedHashMap<>(windows).entrySet();
    }
}
