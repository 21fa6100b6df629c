package game;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Tidies up after a popup menu: the anchor shows as active while the menu is open, and the
 * keyboard that the focusable menu may have raised goes away with it.
 */
public class MenuDismissHelper {
    private final Context context;
    private View anchor;

    public MenuDismissHelper(Context context) {
        this.context = context;
    }

    public MenuDismissHelper setAnchor(View anchor) {
        this.anchor = anchor;
        anchor.setActivated(true);
        return this;
    }

    public void onDismiss() {
        anchor.setActivated(false);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(anchor.getWindowToken(), 0);
    }
}
