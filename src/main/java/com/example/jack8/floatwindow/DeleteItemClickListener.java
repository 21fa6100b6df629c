/*
 * Delete button of the edit popup: it starts deleting the long-pressed bookmark through the list
 * view's deleteBookmark and closes the edit popup at once, without waiting for the database.
 */
package com.example.jack8.floatwindow;

import android.view.View;

import com.jack8.floatwindow.Window;

class DeleteItemClickListener implements View.OnClickListener {
    final EditPopupBinder binder;
    final Window.FloatMenu floatMenu;

    DeleteItemClickListener(EditPopupBinder binder, Window.FloatMenu menu){
        this.binder = binder;
        this.floatMenu = menu;
    }

    @Override
    public void onClick(View v) {
        binder.itemClickListener.longClickListener.adapter.listView.deleteBookmark(binder.itemClickListener.longClickListener.position);
        floatMenu.close();
    }
}
