/*
 * Drives a paged, searchable history list inside a floating window. The RecyclerView always has
 * one extra footer row. Binding that row while more rows may exist queues a background query for
 * up to 20 rows dated before the last loaded one, and the page is appended on the main thread. A
 * new search, clearing a search, or clearing history drops the loaded rows and bumps listVersion,
 * so a page still in flight is discarded. A tool bar and a search bar share the top; only the
 * active one slides in. Deletes go to the database first and reach the list afterwards.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jack8.floatwindow.Window.FloatMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HistoryPanel {

    private enum BarType {
        TOOL_BAR,
        SEARCH_BAR
    }

    /**
     * Rows asked for per query. Any non-empty page, even a short one, leads to another query when
     * the footer binds again; only an empty page ends loading.
     */
    private final int pageSize = 20;

    private BrowserCallback callback;
    Context context;
    /**
     * Rows loaded so far, in the order pages arrived. Adapter row i shows entries[i], and row
     * entries.size() is the footer.
     */
    ArrayList<DataBaseForBrowser.History> entries = new ArrayList<>();
    private RecyclerView recyclerView;
    HistoryAdapter adapter;
    TextView emptyView;

    /**
     * Maps each BarType to its bar layout. The map is raw, so its values are cast to LinearLayout
     * wherever they are used.
     */
    private Map bars;
    /**
     * The applied filter; an empty string means unfiltered history. It changes only in
     * performSearch and clearSearch, and the background query reads it.
     */
    private String searchText = "";
    private EditText searchInput;

    private BarType activeBar = BarType.TOOL_BAR;
    /**
     * Whether the bars are currently slid in. hideBars and showBars check it, so a run of scroll
     * events starts each animation only once.
     */
    private boolean barsShown = true;

    /**
     * loadMore sets this false before queuing its query, so rebinding the footer during that query
     * starts none. An arriving non-empty page, a new search, a cleared search, or refresh sets it
     * true again.
     */
    private boolean hasMore = true;
    /**
     * Counts the times the loaded rows were dropped, so a page queued before the latest drop is
     * dropped too instead of being appended to the new list.
     */
    private int listVersion;

    /**
     * Only finds views and wires listeners. The first page loads later, when the RecyclerView
     * first binds the footer row.
     */
    public HistoryPanel(Context context, View layout, BrowserCallback callback, final FloatMenu window) {
        this.context = context;
        this.callback = callback;

        emptyView = layout.findViewById(R.id.emptyview);

        recyclerView = layout.findViewById(R.id.history_list);

        // Bar related
        bars = new HashMap();
        bars.put(BarType.TOOL_BAR, layout.findViewById(R.id.tool_bar));
        bars.put(BarType.SEARCH_BAR, layout.findViewById(R.id.search_bar));

        // Tool bar
        final HistoryPanel panel = this;
        ((LinearLayout)bars.get(BarType.TOOL_BAR)).findViewById(R.id.history_clear_btn).setOnClickListener(v -> {
            final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_history, null);
            ((TextView)dialogView.findViewById(R.id.dialog_title)).setText(R.string.dialog_delete_history_title);
            // Made visible so the dialog has a way out; ClearHistoryAction wires this button to
            // close the dialog.
            dialogView.findViewById(R.id.secondary_button).setVisibility(View.VISIBLE);
            WindowStateUtils.createBuilder(context, dialogView, window)
                    .setTitles(new String[]{context.getString(R.string.action_clear_history)})
                    .setCallback(new ClearHistoryAction(panel))
                    .show();
        });
        ((LinearLayout)bars.get(BarType.TOOL_BAR)).findViewById(R.id.history_search_btn).setOnClickListener(v -> {
            panel.switchBar(HistoryPanel.BarType.SEARCH_BAR);
        });

        // Search bar
        searchInput = ((LinearLayout)bars.get(BarType.SEARCH_BAR)).findViewById(R.id.history_search_input);

        ((LinearLayout)bars.get(BarType.SEARCH_BAR)).findViewById(R.id.history_search_close_btn).setOnClickListener(v -> {
            panel.clearSearch();
        });

        ((LinearLayout)bars.get(BarType.SEARCH_BAR)).findViewById(R.id.history_search_icon).setOnClickListener(v -> {
            panel.performSearch();
        });

        // Search on enter
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    panel.performSearch();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it. Matching only ACTION_DOWN means one Enter press searches once, not again on
                // key-up.
                return false;
            }
        });

        // Recycler view
        adapter = new HistoryAdapter(window);
        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mgr);

        // Hide the bars while scrolling down, show them while scrolling up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView v, int dx, int dy) {
                    // A dead zone of 10 px keeps small jitters from toggling the bars. A scroll
                    // step of 8 px does nothing, while one of 15 px hides them.
                    if (dy > 10) {
                        hideBars();
                    } else if (dy < -10) {
                        showBars();
                    }
                }
            });
        }

        // Swipe an entry to the right to delete it; the footer row can't be swiped
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                deleteEntry(position);
            }
            @Override
            public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
                // The footer is always the last adapter position. With 5 entries the count is 6,
                // so position 5 gets 0 flags and can be neither swiped nor dragged.
                if (viewHolder.getAdapterPosition() != view.getAdapter().getItemCount() - 1) {
                    return super.getMovementFlags(view, viewHolder);
                } else {
                    return 0;
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Applies the input text as the filter; an empty input means no filter. Rows are dropped and
     * hasMore reset, so the notify rebinds the lone footer. That footer then queries the first
     * page, cut off at the current time.
     */
    private void performSearch() {
        searchText = searchInput.getText().toString();

        clearEntries();
        hasMore = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Slides every bar, the inactive one included, up by its own height over 500 ms.
     */
    private void hideBars() {
        if (!barsShown) return;
        barsShown = false;
        for (Map.Entry bar: (Set<Map.Entry>)bars.entrySet()) {
            ((LinearLayout)bar.getValue()).animate().y(-((LinearLayout) bar.getValue()).getHeight())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500).start();
        }
    }

    /**
     * Only the active bar slides to y 0; the other is sent up by its height, so it stays out of
     * view.
     */
    private void showBars() {
        if (barsShown) return;
        barsShown = true;
        for (Map.Entry bar: (Set<Map.Entry>)bars.entrySet()) {
            if (bar.getKey() == activeBar) {
                ((LinearLayout)bar.getValue()).animate().y(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(500).start();
            } else {
                ((LinearLayout)bar.getValue()).animate().y(-((LinearLayout) bar.getValue()).getHeight())
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(500).start();
            }
        }
    }

    /**
     * Choosing the already-active type does nothing. Otherwise barsShown is forced false so
     * showBars runs even when the bars are in: the new bar slides in and the old one slides out.
     */
    private void switchBar(BarType type) {
        if (activeBar == type) return;
        activeBar = type;
        barsShown = false;
        showBars();
    }

    /**
     * After this, a page that was still loading sees the null adapter and is skipped. Callers must
     * not refresh, search or delete after this call, since those use the adapter.
     */
    public void release() {
        callback = null;
        recyclerView = null;
        adapter = null;
    }

    /**
     * With a filter applied, this empties the input and the filter and reloads the way
     * performSearch does. With no filter, the loaded rows are kept. Either way the tool bar
     * becomes active again.
     */
    public void clearSearch() {
        if (!searchText.isEmpty()) {
            searchInput.setText("");
            searchText = "";

            clearEntries();
            hasMore = true;
            adapter.notifyDataSetChanged();
        }
        switchBar(BarType.TOOL_BAR);
    }

    /**
     * Does not notify the adapter; each caller does that itself afterwards.
     */
    public void clearEntries() {
        entries.clear();
        listVersion++;
    }

    /**
     * Keeps the loaded rows. Resetting hasMore and rebinding lets the footer query rows dated
     * before the last loaded one, and the empty view stays hidden until that page arrives.
     */
    public void refresh() {
        emptyView.setVisibility(View.GONE);
        hasMore = true;
        adapter.notifyDataSetChanged();
        showBars();
    }

    /**
     * Adapter over entries plus one footer row; binding the footer is what pages data in.
     */
    class HistoryAdapter
            extends RecyclerView.Adapter
    {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        FloatMenu window;
        // Outer panel, used by the entry menu listeners
        final HistoryPanel panel = HistoryPanel.this;
        public HistoryAdapter(final FloatMenu window) {
            this.window = window;
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleView;
            public TextView urlView;
            public TextView timeView;
            public ProgressBar progressBar;
            public HistoryViewHolder(View view) {
                super(view);
                rootView = view;
                titleView = view.findViewById(R.id.entry_title);
                urlView = view.findViewById(R.id.entry_url);
                timeView = view.findViewById(R.id.entry_time);
                progressBar = view.findViewById(R.id.progressBar5);
            }
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer. With no entries the count is 1, so the footer binds and loads
            // the first page.
            return entries.size() + 1;
        }

        @Override
        public HistoryAdapter.HistoryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.entry_history, parent, false);

            return new HistoryViewHolder(view);

        }

        public void bindItem(HistoryViewHolder holder, int position) {
            final int adapterPosition = holder.getAdapterPosition();
            // Holders are reused, so visibility is reset each time; a holder that was a hidden
            // footer can come back as an entry.
            holder.rootView.setVisibility(View.VISIBLE);
            // The last row is the footer that triggers loading the next page
            if (adapterPosition == getItemCount() - 1) {
                holder.titleView.setVisibility(View.GONE);
                holder.urlView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                holder.rootView.setOnClickListener(null);
                holder.rootView.setOnLongClickListener(null);

                // While more rows may exist, the footer shows a spinner and queries the next page.
                // Otherwise the whole footer is hidden, though it still counts as a row.
                if (hasMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    loadMore();
                } else {
                    holder.rootView.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);

                if (searchText.isEmpty()) {
                    holder.titleView.setText(entries.get(adapterPosition).title);
                    holder.urlView.setText(entries.get(adapterPosition).url);
                } else {
                    // Title and search text are both HTML-escaped before matching, so characters
                    // like < show as text. Each exact, case-sensitive match is wrapped in a yellow
                    // span. Searching "a&b" matches the escaped "a&amp;b".
                    holder.titleView.setText(Html.fromHtml(
                            TextUtils.htmlEncode(entries.get(adapterPosition).title)
                                    .replace(
                                            TextUtils.htmlEncode(searchText),
                                            String.format("<span style=\"background-color: yellow\">%s</span>", TextUtils.htmlEncode(searchText)))));
                    // The URL gets the same escaping and highlighting as the title.
                    holder.urlView.setText(Html.fromHtml(
                            TextUtils.htmlEncode(entries.get(adapterPosition).url)
                                    .replace(
                                            TextUtils.htmlEncode(searchText),
                                            String.format("<span style=\"background-color: yellow\">%s</span>", TextUtils.htmlEncode(searchText)))));
                }

                holder.timeView.setText(dateFormat.format(entries.get(adapterPosition).browserDate));


                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads the URL through the callback, then switches the window to its page
                        // 0.
                        callback.loadUrl(entries.get(adapterPosition).url);
                        window.showPage(0);
                    }
                });

                // The long-press menu gets the position captured at this bind.
                holder.rootView.setOnLongClickListener(new EntryLongClickListener(this, adapterPosition));
            }

        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only HistoryViewHolder instances.
            bindItem((HistoryViewHolder) holder, position);
        }
    }



    /**
     * The database delete runs on the background executor. The in-memory row is removed and the
     * adapter told only afterwards, on the main thread. position is an index into entries when the
     * row is swiped; the entry is taken there, and its index is found again at removal.
     */
    void deleteEntry(final int position) {
        final DataBaseForBrowser.History entry = entries.get(position);

        WindowStateUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseForBrowser.getInstance(context).historyModel()
                        .delete(entry);

                WindowStateUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An earlier delete may have moved the row up, or a new list dropped it.
                        int position = entries.indexOf(entry);
                        if (position < 0)
                            return;
                        entries.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds every row after the removed one, so their click listeners
                        // capture the new positions. With 5 entries, removing index 1 leaves 4,
                        // and the range (1, 3) rebinds rows 1 to 3, which now hold the former rows
                        // 2 to 4.
                        adapter.notifyItemRangeChanged(position, entries.size() - position);
                        if (entries.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

    }

    private void loadMore() {
        final Date lastTime;
        if (entries.isEmpty()) {
            // With nothing loaded, the cutoff is the current time.
            lastTime = Calendar.getInstance().getTime();
        } else {
            // The last loaded row's date becomes the cutoff for the next query.
            lastTime = entries.get(entries.size() - 1).browserDate;
        }
        hasMore = false;
        // Snapshot of the list version; the posted result is kept only if it still matches.
        final int version = listVersion;

        // asynchronously load more

        WindowStateUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DataBaseForBrowser.History> list;
                if (searchText.isEmpty()) {
                    list = DataBaseForBrowser.getInstance(context).historyModel()
                            .getByDate(lastTime, pageSize);
                } else {
                    list = DataBaseForBrowser.getInstance(context).historyModel()
                            .queryByDateAndTitle(lastTime, searchText, pageSize);
                }

                // The result is applied on the main thread, where entries and the adapter are
                // changed.
                WindowStateUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A panel released, or a list dropped, meanwhile drops the page.
                        if (adapter == null || version != listVersion)
                            return;
                        if (!list.isEmpty()) {
                            int count = entries.size();
                            entries.addAll(list);
                            hasMore = true;
                            // Rebinds positions from the old footer onward. With 20 loaded and 20
                            // new rows, rows 20 to 39 rebind, and row 20, the former footer, now
                            // shows an entry.
                            adapter.notifyItemRangeChanged(count, list.size());

                        } else {
                            // An empty page leaves hasMore false, so rebinding the footer hides
                            // it. With 40 loaded, row 40 is rebound.
                            adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        }

                        // The empty view shows only when no rows are loaded at all.
                        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
