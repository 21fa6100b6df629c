/*
 * Helpers for floating FloatMenu windows: building popups centred over a parent window or the
 * screen, carrying a window's position, size, mode and screen orientation in Intent extras or a
 * URI query string, and rebuilding a window builder from those extras. Saved state flows from
 * buildUri to a string, back through uriToIntent into extras, then splitPathExtra takes the class
 * name and recoverActivities starts that activity. collectWindowStates and restoreWindowStates
 * save and reapply window modes through WindowRegistry by window id. mainHandler is shared, and
 * recoverActivities uses it to start one saved activity per main-thread message.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jack8.floatwindow.Window.FloatMenu;

import registry.WindowRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WindowStateUtils {

    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    public static final Handler mainHandler=new Handler(Looper.getMainLooper());
    /**
     * Has a single worker thread, so submitted tasks run one at a time in submission order.
     */
    public static ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * create the popup builder
     * parameter parent is the FloatMenu which the displayed popup belongs to, null if not
     * belong to any FloatMenu
     * the popup is centred over the parent if given, else over the screen
     */
    public static FloatMenu.FloatMenuBuilder createBuilder(Context context, View popupView, FloatMenu parent){
        // AT_MOST lets the view report its natural size without going past the screen bounds.
        popupView.measure(
                View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST)
                );
        int width = Math.min(popupView.getMeasuredWidth(), context.getResources().getDisplayMetrics().widthPixels);
        // Height adds the left padding converted to pixels and is capped at screen height:
        // measured 300, padding 8 dp, density 2 gives 316.
        int height=Math.min(popupView.getMeasuredHeight()+(int)(PopupDimens.getPaddingLeft(context)*context.getResources().getDisplayMetrics().density),context.getResources().getDisplayMetrics().heightPixels);
        FloatMenu.FloatMenuBuilder popupBuilder=new FloatMenu.FloatMenuBuilder(context,(WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .setViews(new View[]{popupView})
                .setFlags(FloatMenu.FLAG_TITLE_BAR | FloatMenu.FLAG_SIZE_BAR)
                .setWidth(width)
                .setHeight(height)
                .setBackground(PopupDimens.getBackground(context))
                .setPaddingLeft((int)(PopupDimens.getPaddingLeft(context)*context.getResources().getDisplayMetrics().density))
                .setPaddingTop((int)(PopupDimens.getPaddingTop(context)*context.getResources().getDisplayMetrics().density))
                .setPaddingRight((int)(PopupDimens.getPaddingRight(context)*context.getResources().getDisplayMetrics().density))
                .setPaddingBottom((int)(PopupDimens.getPaddingBottom(context)*context.getResources().getDisplayMetrics().density))
                .setElevation((int)(PopupDimens.getElevation(context)*context.getResources().getDisplayMetrics().density));
        if(parent!=null){
            // Centres over the parent: parent at x=100 with width 600 and popup width 200 gives x
            // = 300 + 100 - 100 = 300.
            popupBuilder.setParent(parent)
                    .setX(parent.getWidth()/2+parent.getPositionX()-width/2)
                    .setY(parent.getHeight()/2+parent.getPositionY()-height/2);
        }else{
            // Screen centring uses the measured width and the same padded height as above, not the
            // capped width and height values.
            popupBuilder.setX(context.getResources().getDisplayMetrics().widthPixels/2-popupView.getMeasuredWidth()/2)
                    .setY(context.getResources().getDisplayMetrics().heightPixels/2-(popupView.getMeasuredHeight()+(int)(PopupDimens.getPaddingLeft(context)*context.getResources().getDisplayMetrics().density))/2);

        }
        return popupBuilder;
    }
    public static FloatMenu.FloatMenuBuilder createDefaultBuilder(Context context,View popupView){
        return createBuilder(context,popupView,null);
    }
    /**
     * top holds Y and left holds X; WindowIntentParser reads these keys back under the same names.
     */
    public static void putPositionExtras(FloatMenu w, Intent i){
        i.putExtra("top",w.getPositionY());
        i.putExtra("left",w.getPositionX());
    }
    public static void putSizeExtras(FloatMenu w, Intent i){
        i.putExtra("width",w.getWidth());
        i.putExtra("height",w.getHeight());
    }
    public static void putOrientationExtra(Context context, Intent i){
        i.putExtra("orientation",context.getResources().getConfiguration().orientation);
    }
    public static void putStateExtra(FloatMenu w,Intent i){
        i.putExtra("state",w.getWindowMode().getValue());
    }
    /**
     * Path pieces are appended as already encoded, so callers must escape them first. The six
     * window keys come first, then each extras entry, so an extras key that repeats one of them
     * adds a second parameter.
     */
    public static String buildUri(String[] path, FloatMenu w, Context context, Map<String,String> extras){
        Uri.Builder b=new Uri.Builder();
        for(String p:path){
            b.appendEncodedPath(p);
        }
        b.appendQueryParameter("top",String.valueOf(w.getPositionY()));
        b.appendQueryParameter("left",String.valueOf(w.getPositionX()));
        b.appendQueryParameter("width",String.valueOf(w.getWidth()));
        b.appendQueryParameter("height",String.valueOf(w.getHeight()));
        b.appendQueryParameter("state",String.valueOf(w.getWindowMode().getValue()));
        b.appendQueryParameter("orientation",String.valueOf(context.getResources().getConfiguration().orientation));
        for(String key:extras.keySet()){
            b.appendQueryParameter(key,extras.get(key));
        }
        return b.build().toString();
    }
    /**
     * Does nothing if either intent is null or the source has no extras; putExtras overwrites keys
     * that both hold.
     */
    public static void copyExtras(Intent exportSrc, @Nullable Intent exportDes){
        if(exportDes==null)
            return;
        if(exportSrc==null||exportSrc.getExtras()==null)
            return;
        exportDes.putExtras(exportSrc.getExtras());
    }
    /**
     * Reverses the segment order: "/a/b/c" becomes "/c/b/a".
     */
    public static String reversePath(String path){
        List<String> p=new LinkedList<>(Arrays.asList(path.split("/")));
        // Size is 0 only when the path is made of slashes alone, because split drops trailing
        // empty strings.
        if(p.size()==0){
            return path;
        }
        // Drops the empty string before the leading slash; a path without a leading slash loses
        // its real first segment instead.
        p.remove(0);
        Collections.reverse(p);
        return "/"+TextUtils.join("/",p);
    }
    public static String splitPathExtra(Intent i){
        String path=i.getStringExtra("path");
        if(path==null){
            return "";
        }
        //the first path segment is returned as the class name, the remaining segments are stored back as the path extra
        File f=new File(reversePath(path));
        String className=f.getName();
        String str;
        // An empty name comes from a reversed path of "/", and the path extra stays "/"; a single
        // segment such as "/A" leaves "/".
        if(className.equals("")){
            str=f.getPath();
        }else{
            str=reversePath(Objects.requireNonNull(f.getParent()));
        }
        i.putExtra("path",str);
        return className;
    }
    public static final class WindowIntentParser{
        private Intent i;
        /**
         * Integer.MAX_VALUE marks a value as unset; only height can be given a fallback, through
         * setHeight.
         */
        private int top=Integer.MAX_VALUE,left=Integer.MAX_VALUE,height=Integer.MAX_VALUE,
                width=Integer.MAX_VALUE,state=Integer.MAX_VALUE;
        public WindowIntentParser(Intent i){
            this.i=i;
        }

        /**
         * Each extra is read with the matching field as its default, and the builder setter is
         * called only if the result is not the unset marker, so missing values keep the builder's
         * defaults.
         */
        public FloatMenu.FloatMenuBuilder buildWindow(Context context, WindowManager wm){
            FloatMenu.FloatMenuBuilder builder=new FloatMenu.FloatMenuBuilder(context, wm);
            int widthExtra=i.getIntExtra("width",width);
            if(widthExtra!=Integer.MAX_VALUE){
                builder.setWidth(widthExtra);
            }
            int heightExtra=i.getIntExtra("height",height);
            if(heightExtra!=Integer.MAX_VALUE){
                builder.setHeight(heightExtra);
            }
            int stateExtra=i.getIntExtra("state",state);
            if(stateExtra!=Integer.MAX_VALUE){
                builder.setMode(FloatMenu.WindowMode.fromValue(stateExtra));
            }
            int topExtra=i.getIntExtra("top",top);
            int leftExtra=i.getIntExtra("left",left);
            int orientation=i.getIntExtra("orientation",Integer.MAX_VALUE);
            if(orientation!=Integer.MAX_VALUE){
                //swap top and left if the current orientation differs from the saved one
                if(orientation!=context.getResources().getConfiguration().orientation){
                    int tmp=topExtra;
                    topExtra=leftExtra;
                    leftExtra=tmp;
                }
            }
            if(topExtra!=Integer.MAX_VALUE){
                builder.setY(topExtra);
            }
            if(leftExtra!=Integer.MAX_VALUE){
                builder.setX(leftExtra);
            }
            return builder;
        }
        /**
         * Sets the height used when the intent has no "height" extra; returns this for chaining.
         */
        public WindowIntentParser setHeight(int height){
            this.height=height;
            return this;
        }
    }

    /**
     * The URI path becomes the "path" extra for splitPathExtra. Each query name is stored once,
     * using its first value.
     */
    public static Intent uriToIntent(Uri u){
        Intent i=new Intent();
        i.putExtra("path",u.getPath());
        for(String key:u.getQueryParameterNames()){
            if(WindowExtraKeys.keys.contains(key)){
                // Keys in WindowExtraKeys are parsed as Integer so getIntExtra can read them; a
                // non-numeric value throws NumberFormatException.
                i.putExtra(key,Integer.valueOf(Objects.requireNonNull(u.getQueryParameter(key))));
            }else{
                i.putExtra(key,u.getQueryParameter(key));
            }
        }
        return i;
    }
    /**
     * The six query names written by buildUri whose values uriToIntent stores as integers.
     */
    public static abstract class WindowExtraKeys{
        public static final Set keys;
        static{
            keys=new HashSet();
            keys.add("width");
            keys.add("height");
            keys.add("top");
            keys.add("left");
            keys.add("state");
            keys.add("orientation");
        }
    }
    /**
     * Ids with no window in WindowRegistry are skipped.
     */
    public static void restoreWindowStates(Map<Integer,FloatMenu.WindowMode> modes){
        for(Map.Entry<Integer,FloatMenu.WindowMode> e:modes.entrySet()){
            FloatMenu w=WindowRegistry.getWindow(e.getKey());
            if(w==null)
                continue;
            // With no default branch, any mode other than these five causes no change.
            switch(e.getValue()) {
                case FULLSCREEN:
                    w.fullscreen();
                    break;
                case MAX:
                    w.maximize();
                    break;
                case CLOSE:
                    w.close();
                    break;
                case GENERAL:
                    w.general();
                    break;
                case HIDE:
                    w.hide();
                    break;
            }
        }
    }
    /**
     * Records each window's mode, keyed by its own getId(), except HIDE and FULLSCREEN windows,
     * which are neither recorded nor reset.
     */
    public static Map<Integer,FloatMenu.WindowMode> collectWindowStates(){
        Map<Integer,FloatMenu.WindowMode> map=new HashMap<>();
        for(Map.Entry<Integer,FloatMenu> e:WindowRegistry.getEntries()){
            if((e.getValue().getWindowMode()!= FloatMenu.WindowMode.HIDE)&&(e.getValue().getWindowMode()!= FloatMenu.WindowMode.FULLSCREEN)) {
                map.put(e.getValue().getId(), e.getValue().getWindowMode());
                // The mode is read before resetState runs, so the map keeps the pre-reset mode for
                // restoreWindowStates.
                e.getValue().resetState();
            }
        }
        return map;
    }
    /**
     * Starts one activity per call, then posts the next call, so the iterator is used up across
     * several main-thread messages.
     */
    public static void recoverActivities(Context context, Iterator<String> activities){
        if (activities.hasNext()) {
            try {
                Intent i=uriToIntent(Uri.parse(activities.next()));
                i.setClass(context,Class.forName(splitPathExtra(i)));
                // setFlags replaces any flags on the intent; NEW_TASK lets a non-activity context
                // start the activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On API 21 and later each activity opens as its own document task; earlier
                // versions clear the target task instead.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }else{
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(i);
                mainHandler.post(()->recoverActivities(context,activities));
            } catch (ClassNotFoundException e) {
                Log.e("workPhaseRecover", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Both the cancel button and system cancels, such as back, reach cancelListener.
     */
    public static AlertDialog.Builder createCancelDialogBuilder(Context context,DialogInterface.OnCancelListener cancelListener){
        return new AlertDialog.Builder(context)
                .setTitle(R.string.title_backup)
                .setMessage(R.string.message_backing)
                .setNegativeButton(R.string.d_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() fires the OnCancelListener set below, unlike dismiss().
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(cancelListener);
    }
}
