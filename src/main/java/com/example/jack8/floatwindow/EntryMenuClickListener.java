/*
 * Acts on a choice from a history row's long-press menu. The clicked index picks the action.
 * Indices 0 and 1 each start a launcher activity with the row's URL as EXTRA_TEXT, one for normal
 * browsing and one for incognito. Index 2 deletes the row through the panel. Whatever index is
 * clicked, the popup is dismissed afterwards.
 */
package com.example.jack8.floatwindow;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

class EntryMenuClickListener implements AdapterView.OnItemClickListener {
    final EntryLongClickListener listener;
    final PopupWindow window;
    EntryMenuClickListener(EntryLongClickListener listener, PopupWindow window) {
        this.listener = listener;
        this.window = window;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                Intent normalIntent = new Intent(listener.adapter.panel.context, WebBrowserLauncher.class);
                normalIntent.putExtra(Intent.EXTRA_TEXT, listener.adapter.panel.entries.get(listener.position).url);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // activity.
                normalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                listener.adapter.panel.context.startActivity(normalIntent);
                break;
            case 1:
                Intent incognitoIntent = new Intent(listener.adapter.panel.context, WebBrowseIncognitoModeLauncher.class);
                incognitoIntent.putExtra(Intent.EXTRA_TEXT, listener.adapter.panel.entries.get(listener.position).url);
                incognitoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                listener.adapter.panel.context.startActivity(incognitoIntent);
                break;
            case 2:
                // deleteEntry reads the row at this stored position right away, then removes it
                // from the list only after the database delete finishes.
                listener.adapter.panel.deleteEntry(listener.position);
                break;
        }

        window.dismiss();
    }


}
