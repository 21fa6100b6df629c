/*
 * Shows the saved bookmarks in a vertical RecyclerView inside a browser view. Rows are read from
 * the database on the background executor and appended on the main thread to the bookmarks list,
 * which the adapter reads directly. Tapping a row loads its URL through the browser callback and
 * switches the float window to page 0, and a long press opens an action popup. deleteBookmark
 * removes a row from the database first and from the list afterwards, on the main thread.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jack8.floatwindow.Window;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListView {
    /**
     * Used for database access, for inflating rows and for building the long-press popups.
     */
    Context context;
    RecyclerView recyclerView;
    BookmarkAdapter adapter;
    /**
     * Filled on the main thread by loadBookmarks and changed there by the delete and edit tasks; the
     * adapter reads it directly, so its size is always the item count.
     */
    ArrayList<DataBaseForBrowser.Bookmark> bookmarks;
    private BrowserCallback callback;

    public BookmarkListView(final Context context, View browserView, final BrowserCallback callback, Window.FloatMenu floatWindow) {
        bookmarks = new ArrayList();
        this.context = context;
        this.callback = callback;
        // The browser view must contain a view with the id recyclerView.
        this.recyclerView = browserView.findViewById(R.id.recyclerView);

        adapter = new BookmarkAdapter(floatWindow);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * After this the callback, recycler view and adapter are null, and a list loaded later is
     * dropped.
     */
    public void release(){
        this.callback = null;
        this.recyclerView = null;
        this.adapter = null;
    }

    public void clearBookmarks() {
        bookmarks.clear();
    }

    /**
     * Appends to whatever the list already holds, so call clearBookmarks first or rows are
     * duplicated. The database read runs on the background executor; the append, the adapter
     * notification and the visibility change are posted to the main handler.
     */
    public void loadBookmarks() {
        WindowStateUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DataBaseForBrowser.Bookmark> loaded = DataBaseForBrowser.getInstance(context).bookmarkModel().getAll();
                WindowStateUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null)
                            return;
                        bookmarks.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        // An empty result hides the list entirely; any row makes it visible again.
                        if(bookmarks.size() == 0)
                            recyclerView.setVisibility(View.GONE);
                        else
                            recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    void deleteBookmark(final int position) {
        // The task looks up the entry at this index when it runs on the background thread, and
        // RemoveItemTask later removes the same index on the main thread.
        WindowStateUtils.backgroundExecutor.execute(new DeleteBookmarkTask(this,position));
    }

    class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
        // Outer list view, reached by the item listeners
        final BookmarkListView listView = BookmarkListView.this;
        Window.FloatMenu floatWindow;

        public BookmarkAdapter(Window.FloatMenu floatWindow){
            super();
            this.floatWindow = floatWindow;
        }

        public void bindItem(BookmarkViewHolder holder, final int position) {
            // Uses the holder's current adapter position rather than the parameter; the listeners
            // below capture this index at bind time, so rows after a removal must be rebound for
            // their listeners to point at the right entry.
            final int adapterPosition = holder.getAdapterPosition();
            holder.titleView.setText(bookmarks.get(adapterPosition).title);
            holder.urlView.setText(bookmarks.get(adapterPosition).url);
            // 这个itemview是recyclerview的item块，不是holder内的任何一个view
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read again at click time using the captured index, then the
                    // float window shows its first page.
                    callback.loadUrl(bookmarks.get(adapterPosition).url);
                    floatWindow.showPage(0);
                }
            });

            // The long-press listener keeps the adapter and the captured index, which every popup
            // action later uses to find the bookmark.
            holder.itemView.setOnLongClickListener(new BookmarkLongClickListener(this, adapterPosition));
        }

        @NonNull
        @Override
        public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed so the row's layout params are resolved against it.
            View itemView = LayoutInflater.from(context).inflate(R.layout.bookmark_list_item, parent,false);
            return new BookmarkViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public class BookmarkViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView titleView;
            public TextView urlView;
            public TextView iconView;

            public BookmarkViewHolder(View itemView){
                super(itemView);
                this.itemView = itemView;
                titleView = itemView.findViewById(R.id.title);
                urlView = itemView.findViewById(R.id.url);
                iconView = itemView.findViewById(R.id.icon);
            }
        }
    }
}
