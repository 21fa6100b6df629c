package androidx.viewbinding;

import android.view.View;

/** The one-method interface that the colour picker's binding classes implement; not served here. */
public interface ViewBinding {
    View getRoot();
}
