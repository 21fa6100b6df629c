/*
 * Builds floating overlay windows from a FloatMenuBuilder. The constructor assembles a vertical
 * LinearLayout of title bar, page body, size bar and optional footer, and show() adds it to the
 * WindowManager, registers it and only then runs the page callbacks. Pages share one FrameLayout
 * with only the current one visible; DialogCallbacks get onCreate for every page, onResume and
 * onPause as pages switch, and onDestroy for every page at close. Mode changes keep the last
 * GENERAL position and size so that the window can be restored, and DragListener moves or resizes
 * a window only in GENERAL mode. Closing a window first closes its child windows.
 */
package com.jack8.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jack8.floatwindow.PopupDimens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import registry.WindowRegistry;
import window.ThemeColors;

/**
 * The app's floating windows: views added to the WindowManager over other apps.
 */
public final class Window {
    private Window() {
    }

    /**
     * One floating window: a title bar with a title per page and a close button (flag 0x40), the
     * shown page, a size bar that resizes it (flag 0x10) and an optional footer. Its children close
     * with it. It is in WindowRegistry from show() to close().
     */
    public static final class FloatMenu {
        /**
         * Bits tested by applyFlags. The builder sets both by default, so a new window shows both
         * bars unless setFlags clears them.
         */
        public static final int FLAG_TITLE_BAR = 0x40;
        public static final int FLAG_SIZE_BAR = 0x10;
        /**
         * Shared by all windows: ids start at 1 and rise by one for each window built.
         */
        private static int nextId = 1;

        public enum WindowMode {
            GENERAL(0), MAX(1), FULLSCREEN(2), HIDE(3), CLOSE(4);

            private final int value;

            WindowMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /** An unknown value reads as GENERAL. */
            public static WindowMode fromValue(int value) {
                // Linear search over the five modes by their value.
                for (WindowMode mode : values())
                    if (mode.value == value)
                        return mode;
                return GENERAL;
            }
        }

        private final Context context;
        private final WindowManager windowManager;
        /**
         * Field initialisers run before the constructor body, so the id is taken even when
         * construction later throws.
         */
        private final int id = nextId++;
        private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        private final LinearLayout root, titleBar;
        private final View sizeBar;
        private final View[] pages;
        private final TextView[] titles;
        /**
         * Passed to every page's onCreate; there is one map per window, so the pages of a window
         * can share objects through it.
         */
        private final Map<String, Object> sharedMemory = new HashMap<>();
        private final FloatMenuBuilder builder;
        private final List<DialogCallback> callbacks = new ArrayList<>();
        private final List<FloatMenu> children = new ArrayList<>();
        private WindowMode mode = WindowMode.GENERAL;
        /**
         * page is -1 until the first showPage. The general fields hold the GENERAL-mode geometry
         * to restore after MAX, FULLSCREEN or HIDE.
         */
        private int flags, page = -1, generalX, generalY, generalWidth, generalHeight;

        private FloatMenu(FloatMenuBuilder b) {
            builder = b;
            // callback comes before cancelCallback, and this is the order in which every hook is
            // dispatched.
            for (DialogCallback callback : new DialogCallback[]{b.callback, b.cancelCallback})
                if (callback != null)
                    callbacks.add(callback);
            context = b.context;
            windowManager = b.windowManager;
            flags = b.flags;
            ThemeColors colors = new ThemeColors(context);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(b.background != null ? b.background : colors.getBackgroundColor());
            // The border width is added to the padding on every side, and marginBottom only at the
            // bottom. With bottom padding 8, border 2 and margin 8, the bottom inset is 18 px.
            root.setPadding(b.paddingLeft + b.borderWidth, b.paddingTop + b.borderWidth,
                    b.paddingRight + b.borderWidth, b.paddingBottom + b.borderWidth + b.marginBottom);
            root.setElevation(b.elevation);

            // Given views take precedence over layouts. With neither set, pages is empty and the
            // window has only its bars. A null entry in the views array is inflated from layouts
            // at the same index.
            pages = b.views != null ? b.views : new View[b.layouts != null ? b.layouts.length : 0];
            titleBar = new LinearLayout(context);
            titleBar.setBackgroundColor(colors.getTitleBarColor());
            // A drag on the title bar moves the window; a resize listener is used only on the size
            // bar.
            titleBar.setOnTouchListener(new DragListener(false));
            titles = new TextView[pages.length];
            FrameLayout body = new FrameLayout(context);
            body.setBackgroundColor(colors.getBodyColor());
            for (int i = 0; i < pages.length; i++) {
                if (pages[i] == null)
                    pages[i] = LayoutInflater.from(context).inflate(b.layouts[i], body, false);
                // Every page starts hidden, and showPage makes exactly one visible.
                pages[i].setVisibility(View.GONE);
                body.addView(pages[i]);
                titles[i] = new TextView(context);
                // A missing or short titles array leaves the remaining titles empty.
                titles[i].setText(b.titles != null && i < b.titles.length ? b.titles[i] : "");
                titles[i].setTypeface(null, b.windowStyle);
                titles[i].setGravity(Gravity.CENTER);
                titles[i].setTextColor(0xFFFFFFFF);
                titles[i].setSingleLine();
                final int index = i;
                // The same title also has a DragListener, so this click fires only when
                // DragListener's ACTION_UP calls performClick for a touch that did not move.
                titles[i].setOnClickListener(v -> showPage(index));
                titles[i].setOnTouchListener(new DragListener(false));
                titleBar.addView(titles[i], new LinearLayout.LayoutParams(b.titleBarWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A weight-1 spacer with zero width pushes the close button to the right end.
            titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
            Button closeButton = new Button(context);
            closeButton.setText("X");
            closeButton.setBackgroundColor(colors.getBarColor());
            closeButton.setTextColor(0xFFFFFFFF);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setOnClickListener(v -> close());
            titleBar.addView(closeButton, new LinearLayout.LayoutParams(b.buttonWidth, b.buttonHeight));
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, b.titleBarHeight));
            // Height 0 with weight 1 lets the body take whatever height the bars leave.
            root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            sizeBar = new View(context);
            sizeBar.setBackgroundColor(colors.getBarColor());
            sizeBar.setOnTouchListener(new DragListener(true));
            root.addView(sizeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, b.sizeBarHeight));
            if (b.bottomBarHeight > 0) {
                View footer = new View(context);
                footer.setBackgroundColor(colors.getFooterColor());
                root.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, b.bottomBarHeight));
            }
            // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. A touch elsewhere makes
            // the window unfocusable again so that the app below gets key input, and a touch down
            // here makes it focusable. Returning false leaves the event unconsumed.
            root.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    unfocus();
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    focusWindow();
                return false;
            });
            // Applied before the window is shown, so a hidden bar never appears.
            applyFlags();

            // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; earlier versions use
            // TYPE_PHONE.
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            // Starts unfocusable, so the overlay does not take key input from the app below until
            // it is touched.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            // The 0–1000 scale maps to 0–1: 1000 gives 1.0 and 250 gives 0.25.
            layoutParams.alpha = b.alpha / 1000f;
            // Also seeds the general fields, so the first restore to GENERAL returns to the built
            // position and size.
            layoutParams.x = generalX = b.x;
            layoutParams.y = generalY = b.y;
            layoutParams.width = generalWidth = b.width;
            layoutParams.height = generalHeight = b.height;
            // The child joins the parent's list at construction, before it is shown, so closing
            // the parent closes it as well.
            if (b.parent != null)
                b.parent.children.add(this);
        }

        private void show() {
            // The view is attached before any callback runs. showPage(0) below pauses nothing,
            // because page is still -1.
            windowManager.addView(root, layoutParams);
            WindowRegistry.register(this);
            for (int i = 0; i < pages.length; i++)
                for (DialogCallback callback : callbacks)
                    callback.onCreate(context, pages[i], i, sharedMemory, this);
            // The first page is resumed only after every page has had its onCreate.
            if (pages.length > 0)
                showPage(0);
            if (builder.clickCallback != null)
                builder.clickCallback.onShow(this);
            if (builder.windowListener != null)
                builder.windowListener.onCreated(this);
            // An initial mode is applied last, after the listeners have seen the window with its
            // built geometry.
            if (builder.mode != null)
                setWindowState(builder.mode.getValue());
        }

        /** Closes the children, then this window; a closed window ignores the call. */
        public void close() {
            if (mode == WindowMode.CLOSE)
                return;
            // Iterates over a copy, because each child's close removes it from this list.
            for (FloatMenu child : new ArrayList<>(children))
                child.close();
            if (mode == WindowMode.CLOSE) // a child's close callback closed this window
                return;
            // Pauses the shown page before the destroy pass, just as showPage pauses a page it
            // leaves.
            if (page >= 0)
                for (DialogCallback callback : callbacks)
                    callback.onPause(context, pages[page], page, this);
            // Set before onDestroy and removeView, so a re-entrant close returns early and
            // update() calls from callbacks do nothing.
            mode = WindowMode.CLOSE;
            for (int i = 0; i < pages.length; i++)
                for (DialogCallback callback : callbacks)
                    callback.onDestroy(context, pages[i], i, this);
            windowManager.removeView(root);
            WindowRegistry.unregister(this);
            if (builder.parent != null)
                builder.parent.children.remove(this);
            // clickCallback.onClick is called once, at the end of close, after the window is gone.
            if (builder.clickCallback != null)
                builder.clickCallback.onClick(this);
            if (builder.windowListener != null)
                builder.windowListener.onClosed(this);
        }

        public int getId() {
            return id;
        }

        public int getWidth() {
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) read as the full display width, so a
            // maximised window on a 1080-px-wide screen reports 1080.
            return layoutParams.width < 0 ? context.getResources().getDisplayMetrics().widthPixels : layoutParams.width;
        }

        public int getHeight() {
            return layoutParams.height < 0 ? context.getResources().getDisplayMetrics().heightPixels : layoutParams.height;
        }

        public int getPositionX() {
            return layoutParams.x;
        }

        public int getPositionY() {
            return layoutParams.y;
        }

        public void setPosition(int x, int y) {
            // Does not touch the mode or the general fields. In GENERAL mode the new position is
            // saved at the next setMode.
            layoutParams.x = x;
            layoutParams.y = y;
            update();
        }

        private void setSize(int width, int height) {
            layoutParams.width = width;
            layoutParams.height = height;
            update();
        }

        private void update() {
            // A closed window's view has been removed, so its layout is no longer pushed.
            if (mode != WindowMode.CLOSE)
                windowManager.updateViewLayout(root, layoutParams);
        }

        public WindowMode getWindowMode() {
            return mode;
        }

        public int getWindowFlags() {
            return flags;
        }

        public void setWindowFlags(int flags) {
            this.flags = flags;
            applyFlags();
        }

        private void applyFlags() {
            titleBar.setVisibility((flags & FLAG_TITLE_BAR) != 0 ? View.VISIBLE : View.GONE);
            sizeBar.setVisibility((flags & FLAG_SIZE_BAR) != 0 ? View.VISIBLE : View.GONE);
        }

        public void setWindowTitle(int index, String title) {
            // An index outside the pages throws ArrayIndexOutOfBoundsException.
            titles[index].setText(title);
        }

        /** Shows page index in place of the shown one, pausing that and resuming this. */
        public void showPage(int index) {
            // Choosing the shown page again fires no callbacks.
            if (index == page)
                return;
            ThemeColors colors = new ThemeColors(context);
            // Skipped on the first call, when page is -1.
            if (page >= 0) {
                pages[page].setVisibility(View.GONE);
                titles[page].setBackgroundColor(colors.getTitleBarColor());
                for (DialogCallback callback : callbacks)
                    callback.onPause(context, pages[page], page, this);
            }
            // index must be within the pages; an out-of-range index throws here after the old page
            // has already been hidden and paused.
            page = index;
            pages[page].setVisibility(View.VISIBLE);
            // The shown page's title gets the highlight colour, and the others keep the title bar
            // colour.
            titles[page].setBackgroundColor(colors.getSectionTwoColor());
            for (DialogCallback callback : callbacks)
                callback.onResume(context, pages[page], page, this);
        }

        /** Lets the window take key input, such as typing into its fields. */
        public void focusWindow() {
            // Clearing FLAG_NOT_FOCUSABLE lets the window take key input until unfocus sets it
            // again.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            update();
        }

        public void unfocus() {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            update();
        }

        /** Puts the window in the mode of this WindowMode value. */
        public void setWindowState(int state) {
            // Unknown values act as GENERAL, through fromValue.
            switch (WindowMode.fromValue(state)) {
                case MAX: maximize(); break;
                case FULLSCREEN: fullscreen(); break;
                case HIDE: hide(); break;
                case CLOSE: close(); break;
                default: general();
            }
        }

        public void resetState() {
            general();
        }

        private void setMode(WindowMode newMode, boolean full) {
            // A closed window keeps CLOSE, so its geometry and flags stay as they were.
            if (mode == WindowMode.CLOSE)
                return;
            // Geometry is saved only when leaving GENERAL. Going MAX then FULLSCREEN keeps the
            // size from before MAX, not the maximised one.
            if (mode == WindowMode.GENERAL) {
                generalX = layoutParams.x;
                generalY = layoutParams.y;
                generalWidth = layoutParams.width;
                generalHeight = layoutParams.height;
            }
            mode = newMode;
            // HIDE hides the root view, but the window stays added to the WindowManager.
            root.setVisibility(newMode == WindowMode.HIDE ? View.GONE : View.VISIBLE);
            // Only layoutParams changes here; the caller's setSize or update pushes it to the
            // WindowManager.
            if (full)
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            else
                layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }

        public void fullscreen() {
            setMode(WindowMode.FULLSCREEN, true);
            // Pinned to the top-left corner before being sized to match the screen.
            layoutParams.x = layoutParams.y = 0;
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            changed();
        }

        public void maximize() {
            setMode(WindowMode.MAX, false);
            layoutParams.x = layoutParams.y = 0;
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            changed();
        }

        public void general() {
            setMode(WindowMode.GENERAL, false);
            // Restores the geometry saved when the window last left GENERAL.
            layoutParams.x = generalX;
            layoutParams.y = generalY;
            setSize(generalWidth, generalHeight);
            changed();
        }

        public void hide() {
            setMode(WindowMode.HIDE, false);
            // hide() does not resize, so update() is called here to push the mode's flag change.
            update();
            changed();
        }

        /** Tells the window listener that a move, a resize or a mode change has ended. */
        private void changed() {
            // Also skipped once closed, so a closing window never reports a change.
            if (mode != WindowMode.CLOSE && builder.windowListener != null)
                builder.windowListener.onChanged(this);
        }

        /** Moves the window by a drag, or resizes it; a touch that doesn't move is a click. */
        private final class DragListener implements View.OnTouchListener {
            /**
             * true on the size bar, which resizes; false on the title bar and titles, which move.
             */
            private final boolean resize;
            private float startRawX, startRawY;
            private int startX, startY, startWidth, startHeight;
            private boolean moved;

            DragListener(boolean resize) {
                this.resize = resize;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        // getWidth turns MATCH_PARENT into pixels, so a resize starts from a real
                        // size.
                        startWidth = getWidth();
                        startHeight = getHeight();
                        moved = false;
                        // Touching a bar makes the window focusable.
                        focusWindow();
                        // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP
                        // events that follow.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - startRawX), dy = (int) (event.getRawY() - startRawY);
                        // Once the total travel passes 8 px, the gesture stays a drag: dx 5 and dy
                        // 4 sum to 9 and count as moved, even if the finger comes back.
                        moved |= Math.abs(dx) + Math.abs(dy) > 8;
                        // In MAX, FULLSCREEN or HIDE a drag is swallowed without moving, yet moved
                        // stays set, so ACTION_UP reports changed() instead of a click.
                        if (!moved || mode != WindowMode.GENERAL)
                            return true;
                        if (resize)
                            setSize(Math.max(startWidth + dx, builder.buttonWidth), Math.max(startHeight + dy, builder.titleBarHeight));
                        else
                            setPosition(startX + dx, startY + dy);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved)
                            v.performClick();
                        else
                            changed();
                        return true;
                    default:
                        // Other actions, such as ACTION_CANCEL, are not consumed and leave moved
                        // as it was.
                        return false;
                }
            }
        }

        /** Page hooks: each page is created, resumed when shown, paused when left, destroyed. */
        public abstract static class DialogCallback {
            /**
             * Every hook is a no-op by default, so subclasses override only what they need.
             */
            public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu menu) {
            }

            public void onResume(Context context, View view, int page, FloatMenu menu) {
            }

            public void onPause(Context context, View view, int page, FloatMenu menu) {
            }

            public void onDestroy(Context context, View view, int page, FloatMenu menu) {
            }
        }

        /** onShow when the window opens, onClick when it ends. */
        public interface ClickCallback {
            void onShow(FloatMenu menu);

            void onClick(FloatMenu menu);
        }

        public interface WindowListener {
            void onCreated(FloatMenu menu);

            /** The window was moved or resized, or its mode changed. */
            default void onChanged(FloatMenu menu) {
            }

            void onClosed(FloatMenu menu);
        }

        /** The screen that windows are laid out on. */
        public static class ScreenBase {
            private final Context context;

            public ScreenBase(Context context) {
                this.context = context;
            }

            public int getWidth() {
                return context.getResources().getDisplayMetrics().widthPixels;
            }

            public int getHeight() {
                return context.getResources().getDisplayMetrics().heightPixels;
            }

            public int getStatusBarHeight() {
                // Read from the platform's "android" dimen resources, and 0 when no such resource
                // exists.
                return dimension("status_bar_height");
            }

            public int getNavigationBarHeight() {
                return dimension("navigation_bar_height");
            }

            private int dimension(String name) {
                int id = context.getResources().getIdentifier(name, "dimen", "android");
                // getIdentifier returns 0 for an unknown name, so that case is checked before the
                // size is read.
                return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
            }
        }

        /** Builds and shows a window; sizes are in pixels. */
        public static final class FloatMenuBuilder {
            private final Context context;
            private final WindowManager windowManager;
            private View[] views;
            private int[] layouts;
            private String[] titles;
            /**
             * Both bars are shown by default.
             */
            private int flags = FLAG_TITLE_BAR | FLAG_SIZE_BAR;
            /**
             * alpha and windowStyle start at 1000 and BOLD; the constructor then replaces alpha
             * with the stored PopupDimens value.
             */
            private int x, y, width, height, alpha = 1000, windowStyle = Typeface.BOLD;
            /**
             * bottomBarHeight is not read from PopupDimens here and stays 0, meaning no footer,
             * unless it is set.
             */
            private int titleBarHeight, titleBarWidth, sizeBarHeight, bottomBarHeight, buttonHeight, buttonWidth;
            /**
             * The paddings, margin and elevation are not read from PopupDimens either and stay 0
             * unless set.
             */
            private int borderWidth, paddingLeft, paddingTop, paddingRight, paddingBottom, marginBottom, elevation;
            /**
             * An Integer so that null can mean the theme's background colour.
             */
            private Integer background;
            private FloatMenu parent;
            private DialogCallback callback, cancelCallback;
            private ClickCallback clickCallback;
            private WindowListener windowListener;
            private WindowMode mode;

            public FloatMenuBuilder(Context context, WindowManager windowManager) {
                this.context = context;
                this.windowManager = windowManager;
                // At density 2.625 the default 300 dp width becomes 787 px, capped at the screen
                // width.
                float density = context.getResources().getDisplayMetrics().density;
                width = Math.min((int) (300 * density), context.getResources().getDisplayMetrics().widthPixels);
                height = Math.min((int) (400 * density), context.getResources().getDisplayMetrics().heightPixels);
                // The (int) cast truncates: 30 dp at density 2.625 is 78.75 and becomes 78 px.
                titleBarHeight = (int) (PopupDimens.getTitleBarHeight(context) * density);
                titleBarWidth = (int) (PopupDimens.getTitleBarWidth(context) * density);
                sizeBarHeight = (int) (PopupDimens.getBarHeight(context) * density);
                buttonHeight = (int) (PopupDimens.getButtonHeight(context) * density);
                buttonWidth = (int) (PopupDimens.getButtonWidth(context) * density);
                borderWidth = (int) (PopupDimens.getBorderWidth(context) * density);
                // Stored on the 0–1000 scale, not scaled by density.
                alpha = PopupDimens.getAlpha(context);
            }

            public FloatMenuBuilder setViews(View[] views) { this.views = views; return this; }
            public FloatMenuBuilder setLayouts(int[] layouts) { this.layouts = layouts; return this; }
            public FloatMenuBuilder setTitles(String[] titles) { this.titles = titles; return this; }
            /** FLAG_TITLE_BAR and FLAG_SIZE_BAR bits; other bits are ignored. */
            public FloatMenuBuilder setFlags(int flags) { this.flags = flags; return this; }
            public FloatMenuBuilder setX(int x) { this.x = x; return this; }
            public FloatMenuBuilder setY(int y) { this.y = y; return this; }
            public FloatMenuBuilder setWidth(int width) { this.width = width; return this; }
            public FloatMenuBuilder setHeight(int height) { this.height = height; return this; }
            public FloatMenuBuilder setParent(FloatMenu parent) { this.parent = parent; return this; }
            public FloatMenuBuilder setCallback(DialogCallback callback) { this.callback = callback; return this; }
            /** A second callback that gets the same hooks, for the page's cancel path. */
            public FloatMenuBuilder setCancelCallback(DialogCallback callback) { this.cancelCallback = callback; return this; }
            public FloatMenuBuilder windowAction(ClickCallback clickCallback) { this.clickCallback = clickCallback; return this; }
            public FloatMenuBuilder setWindowListener(WindowListener listener) { this.windowListener = listener; return this; }
            public FloatMenuBuilder setMode(WindowMode mode) { this.mode = mode; return this; }
            /** Opacity from 0 to 1000. */
            public FloatMenuBuilder setAlpha(int alpha) { this.alpha = alpha; return this; }
            public FloatMenuBuilder setBackground(int color) { this.background = color; return this; }
            public FloatMenuBuilder setTitleBarHeight(int height) { this.titleBarHeight = height; return this; }
            public FloatMenuBuilder setTitleBarWidth(int width) { this.titleBarWidth = width; return this; }
            public FloatMenuBuilder setBarHeight(int height) { this.sizeBarHeight = height; return this; }
            public FloatMenuBuilder bottomBarHeight(int height) { this.bottomBarHeight = height; return this; }
            public FloatMenuBuilder setButtonHeight(int height) { this.buttonHeight = height; return this; }
            public FloatMenuBuilder setButtonWidth(int width) { this.buttonWidth = width; return this; }
            public FloatMenuBuilder borderWidth(int width) { this.borderWidth = width; return this; }
            /** Typeface style of the page titles. */
            public FloatMenuBuilder windowStyle(int style) { this.windowStyle = style; return this; }
            public FloatMenuBuilder setPaddingLeft(int padding) { this.paddingLeft = padding; return this; }
            public FloatMenuBuilder setPaddingTop(int padding) { this.paddingTop = padding; return this; }
            public FloatMenuBuilder setPaddingRight(int padding) { this.paddingRight = padding; return this; }
            public FloatMenuBuilder setPaddingBottom(int padding) { this.paddingBottom = padding; return this; }
            public FloatMenuBuilder setMarginBottom(int margin) { this.marginBottom = margin; return this; }
            public FloatMenuBuilder setElevation(int elevation) { this.elevation = elevation; return this; }

            public FloatMenu show() {
                // The constructor builds the views and joins the parent's child list; show() then
                // adds the window and runs the callbacks.
                FloatMenu menu = new FloatMenu(this);
                menu.show();
                return menu;
            }
        }
    }
}
