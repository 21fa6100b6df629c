/*
 * Carries out the action picked from the long-press popup, addressed by its index in that list.
 * Entry 0 opens the bookmark's URL in the normal browser activity, entry 1 opens it in the
 * incognito one, entry 2 opens a float-window editor and entry 3 deletes the bookmark. The
 * bookmark is always read from the list view at the position captured by the long-press listener.
 * Whatever the choice, the popup is dismissed afterwards.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.jack8.floatwindow.Window;


class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkLongClickListener longClickListener;
    final PopupWindow popupWindow;

    PopupItemClickListener(BookmarkLongClickListener longClickListener, PopupWindow popupWindow){
        this.longClickListener = longClickListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // The URL is passed as EXTRA_TEXT, the same way for both launchers.
                Intent intent = new Intent(longClickListener.adapter.listView.context, WebBrowserLauncher.class);
                intent.putExtra(Intent.EXTRA_TEXT, longClickListener.adapter.listView.bookmarks.get(longClickListener.position).url);
                // NEW_TASK is needed because the context used here is not guaranteed to be an
                // Activity, and starting an activity from a non-Activity context requires this
                // flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                longClickListener.adapter.listView.context.startActivity(intent);
                break;
            case 1: {
                Intent intent1 = new Intent(longClickListener.adapter.listView.context, WebBrowseIncognitoModeLauncher.class);
                intent1.putExtra(Intent.EXTRA_TEXT, longClickListener.adapter.listView.bookmarks.get(longClickListener.position).url);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                longClickListener.adapter.listView.context.startActivity(intent1);
                break;
            }
            case 2: {
                // The editor is centred over the parent float window, with sizes given in dp and
                // multiplied by density. With a density of 2, a width of 280 dp becomes 560 px; a
                // parent 1000 px wide at x 100 then gives X = 500 + 100 − 280 = 320. Y works the
                // same way with 155 dp, and the height is the title bar height plus 130 dp.
                // EditPopupBinder fills the fields when the editor is created.
                new Window.FloatMenu.FloatMenuBuilder(longClickListener.adapter.listView.context
                        ,(WindowManager) longClickListener.adapter.listView.context.getSystemService(Context.WINDOW_SERVICE))
                        .setParent(longClickListener.adapter.floatWindow).setTitles(new String[]{longClickListener.adapter.listView.context.getString(R.string.edit)})
                        .setLayouts(new int[]{R.layout.edit_bookmark_pop_layout})
                        .windowStyle(PopupDimens.getWindowStyle(longClickListener.adapter.listView.context))
                        .setFlags(Window.FloatMenu.FLAG_TITLE_BAR | Window.FloatMenu.FLAG_SIZE_BAR)
                        .setX(longClickListener.adapter.floatWindow.getWidth() / 2 + longClickListener.adapter.floatWindow.getPositionX()
                                - (int)(280 * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density) / 2)
                        .setY(longClickListener.adapter.floatWindow.getHeight() / 2 + longClickListener.adapter.floatWindow.getPositionY()
                                - (int)(155 * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density) / 2)
                        .setWidth((int)(280 * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .setHeight((int)((PopupDimens.getTitleBarHeight(longClickListener.adapter.listView.context) + 130) * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .setTitleBarHeight((int)(PopupDimens.getTitleBarHeight(longClickListener.adapter.listView.context) * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .setButtonHeight((int)(PopupDimens.getButtonHeight(longClickListener.adapter.listView.context) * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .setButtonWidth((int)(PopupDimens.getButtonWidth(longClickListener.adapter.listView.context) * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .setBarHeight((int)(PopupDimens.getBarHeight(longClickListener.adapter.listView.context) * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .borderWidth((int)(PopupDimens.getBorderWidth(longClickListener.adapter.listView.context) * longClickListener.adapter.listView.context.getResources().getDisplayMetrics().density))
                        .setCallback(new EditPopupBinder(PopupItemClickListener.this))
                        .show();
                break;
            }
            case 3:
                // Same path as the editor's delete button: the database row is removed first, then
                // the list entry is removed on the main thread.
                longClickListener.adapter.listView.deleteBookmark(longClickListener.position);
                break;
        }
        // Runs for every position, including any that matches no case, so the popup never stays
        // open after a tap.
        popupWindow.dismiss();
    }
}
