/*
 * Shows a floating settings window for one origin, with six spinners, one per permission type, and
 * saves what the user picks. createWindow builds the window centred over its parent and sets a new
 * instance as its callback. onCreate binds the spinners and tags each one with a placeholder
 * record. It then loads the stored records on the background executor and posts them to the main
 * handler to replace the tags and selections. OK copies each spinner's position into its tagged
 * record and writes them all in the background; Cancel closes without writing.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jack8.floatwindow.Window;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteSettingsDialog extends Window.FloatMenu.DialogCallback {
    /**
     * Each spinner's tag holds the record that OK will save for that permission type.
     */
    private Spinner externalAppSpinner, locationSpinner, cameraSpinner, microphoneSpinner, midiSpinner, protectedMediaSpinner;
    private AdView adView;
    /**
     * Maps a permission type id to its spinner. It is filled in onCreate and read by both the
     * loader and the OK handler.
     */
    private Map<Integer, Spinner> spinnersByPermission;
    private String origin;
    /**
     * The origin and incognito flag scope both the read and the writes to one domain and one
     * storage mode.
     */
    private boolean incognito;

    public SiteSettingsDialog(String origin, boolean incognito) {
        this.origin = origin;
        this.incognito = incognito;
    }

    /**
     * The window is 250 dp wide and 330 dp tall plus the unscaled getPaddingLeft value, and it is
     * centred on the parent. For example, with density 2, a parent at x 100 and width 1000 has its
     * centre at 600. The window is 500 px wide, so x is 600 - 250 = 350. The y value is worked out
     * the same way from the parent's height and the window height.
     */
    public static Window.FloatMenu.FloatMenuBuilder createWindow(Context context, Window.FloatMenu parent, String origin, boolean incognito) {
        return new Window.FloatMenu.FloatMenuBuilder(context, (WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .setParent(parent)
                .setTitles(new String[] { String.format("%s - %s", context.getString(R.string.site_settings), origin) })
                .setLayouts(new int[] { R.layout.site_settings })
                .setBackground(PopupDimens.getBackground(context))
                .setPaddingLeft((int) (context.getResources().getDisplayMetrics().density * PopupDimens.getPaddingLeft(context)))
                .setPaddingRight((int) (context.getResources().getDisplayMetrics().density * PopupDimens.getPaddingRight(context)))
                .setPaddingTop((int) (context.getResources().getDisplayMetrics().density * PopupDimens.getPaddingTop(context)))
                .setPaddingBottom((int) (context.getResources().getDisplayMetrics().density * PopupDimens.getPaddingBottom(context)))
                .setMarginBottom((int) (context.getResources().getDisplayMetrics().density * PopupDimens.getMarginBottom(context)))
                .setFlags(112)
                .setX(parent.getWidth()/2+parent.getPositionX()-(int)(250*context.getResources().getDisplayMetrics().density)/2)
                .setY(parent.getHeight()/2+parent.getPositionY()-(int)(330*context.getResources().getDisplayMetrics().density+PopupDimens.getPaddingLeft(context))/2)
                .setWidth((int)(250*context.getResources().getDisplayMetrics().density))
                .setHeight((int)(330*context.getResources().getDisplayMetrics().density+PopupDimens.getPaddingLeft(context)))
                .setCallback(new SiteSettingsDialog(origin, incognito));
    }

    /**
     * Runs once when the window's layout is created. It must set up the spinners, their tags and
     * the map before the background load posts its results.
     */
    @Override
    public void onCreate(final Context context, View view, int page, Map sharedMemory, final Window.FloatMenu menu) {
        locationSpinner = view.findViewById(R.id.location_spinner);
        cameraSpinner = view.findViewById(R.id.camera_spinner);
        microphoneSpinner = view.findViewById(R.id.microphone_spinner);
        midiSpinner = view.findViewById(R.id.midi_spinner);
        protectedMediaSpinner = view.findViewById(R.id.protected_media_spinner);
        externalAppSpinner = view.findViewById(R.id.external_app_spinner);

        // The five runtime permissions share one string array, and the external-app spinner uses
        // its own.
        locationSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.text, context.getResources().getStringArray(R.array.permissions)));
        cameraSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.text, context.getResources().getStringArray(R.array.permissions)));
        microphoneSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.text, context.getResources().getStringArray(R.array.permissions)));
        midiSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.text, context.getResources().getStringArray(R.array.permissions)));
        protectedMediaSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.text, context.getResources().getStringArray(R.array.permissions)));
        externalAppSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.text, context.getResources().getStringArray(R.array.permission_names)));

        // Positions are offset by one from state values: position p stands for fromValue(p - 1),
        // so position 1 is the state whose value is 0.
        locationSpinner.setSelection(1);
        cameraSpinner.setSelection(1);
        microphoneSpinner.setSelection(1);
        midiSpinner.setSelection(1);
        protectedMediaSpinner.setSelection(1);
        externalAppSpinner.setSelection(1);

        // Each placeholder has row id -1 and state DEFAULT. It stays in the tag, and is what OK
        // saves, unless a stored record for that type replaces it.
        locationSpinner.setTag(new DataBaseForBrowser.WebsitePermission(-1, origin, WebBrowserRequestPermission.PermissionType.ACCESS_COARSE_LOCATION.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT));
        cameraSpinner.setTag(new DataBaseForBrowser.WebsitePermission(-1, origin, WebBrowserRequestPermission.PermissionType.RESOURCE_VIDEO_CAPTURE.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT));
        microphoneSpinner.setTag(new DataBaseForBrowser.WebsitePermission(-1, origin, WebBrowserRequestPermission.PermissionType.RESOURCE_AUDIO_CAPTURE.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT));
        midiSpinner.setTag(new DataBaseForBrowser.WebsitePermission(-1, origin, WebBrowserRequestPermission.PermissionType.RESOURCE_MIDI_SYSEX.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT));
        protectedMediaSpinner.setTag(new DataBaseForBrowser.WebsitePermission(-1, origin, WebBrowserRequestPermission.PermissionType.RESOURCE_PROTECTED_MEDIA_ID.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT));
        externalAppSpinner.setTag(new DataBaseForBrowser.WebsitePermission(-1, origin, WebBrowserRequestPermission.PermissionType.OPEN_EXTERNAL_APP.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT));

        // Keys come from getId. The loader uses them to find the spinner for each record's
        // permission field.
        spinnersByPermission = new HashMap();
        spinnersByPermission.put(WebBrowserRequestPermission.PermissionType.ACCESS_COARSE_LOCATION.getId(), locationSpinner);
        spinnersByPermission.put(WebBrowserRequestPermission.PermissionType.RESOURCE_VIDEO_CAPTURE.getId(), cameraSpinner);
        spinnersByPermission.put(WebBrowserRequestPermission.PermissionType.RESOURCE_AUDIO_CAPTURE.getId(), microphoneSpinner);
        spinnersByPermission.put(WebBrowserRequestPermission.PermissionType.RESOURCE_MIDI_SYSEX.getId(), midiSpinner);
        spinnersByPermission.put(WebBrowserRequestPermission.PermissionType.RESOURCE_PROTECTED_MEDIA_ID.getId(), protectedMediaSpinner);
        spinnersByPermission.put(WebBrowserRequestPermission.PermissionType.OPEN_EXTERNAL_APP.getId(), externalAppSpinner);

        // The stored records are read off the main thread, while spinners may only be touched on
        // the main thread, so the results are posted back through mainHandler.
        WindowStateUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DataBaseForBrowser.WebsitePermission> list = DataBaseForBrowser.getInstance(context).websitePermissionModel().getByDomainFiltered(origin, incognito);

                WindowStateUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DataBaseForBrowser.WebsitePermission record : list) {
                            // Stored records whose permission id has no spinner in the map are
                            // skipped.
                            Spinner spinner = spinnersByPermission.get(record.permission);
                            if (spinner != null) {
                                // Swapping in the stored record keeps its real row id, so OK
                                // updates that row instead of taking the insert path.
                                spinner.setTag(record);
                                // This is the reverse of the mapping in the OK handler: a state
                                // value v is shown at position v + 1.
                                spinner.setSelection(record.state.getValue()+1);
                            }
                        }
                    }
                });
            }
        });

        // The ad view is loaded here and must be destroyed in onDestroy.
        adView = view.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // The records are updated on the main thread and then handed to the executor as a finished
        // list, so the background write does not read any views.
        view.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<DataBaseForBrowser.WebsitePermission> list = new ArrayList<DataBaseForBrowser.WebsitePermission>();
                for (Map.Entry<Integer, Spinner> entry : spinnersByPermission.entrySet()) {
                    // Every spinner gets a tag in onCreate, so in practice all six records are
                    // collected.
                    if (entry.getValue().getTag() != null) {
                        DataBaseForBrowser.WebsitePermission record = (DataBaseForBrowser.WebsitePermission) entry.getValue().getTag();
                        // If OK is pressed before the load has posted, the placeholders are saved
                        // with whatever positions are showing.
                        record.state = DataBaseForBrowser.WebsitePermission.Permission.fromValue(entry.getValue().getSelectedItemPosition()-1);
                        list.add(record);
                    }
                }

                // The writes are queued on the background executor, and the window closes without
                // waiting for them.
                WindowStateUtils.backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DataBaseForBrowser database = DataBaseForBrowser.getInstance(context);
                        DataBaseForBrowser.WebsitePermissionDao dao = database.websitePermissionModel();

                        for (DataBaseForBrowser.WebsitePermission record : list) {
                            // The same split as saveDecision: stored rows are updated directly,
                            // and placeholders get row id 0 and go through updateEntryIfChanged.
                            if (record.rowId != -1) {
                                dao.updateEntry(record, incognito);
                            }
                            else {
                                record.rowId = 0;
                                dao.updateEntryIfChanged(record, incognito);
                            }
                        }
                    }
                });
                // Closing runs right after the write is queued, so the write may finish after the
                // window is gone.
                menu.close();
            }
        });

        // Cancel discards any spinner changes, because the records are only updated inside the OK
        // handler.
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.close();
            }
        });
    }

    /**
     * Frees the ad view that was loaded in onCreate, when the window is torn down.
     */
    @Override
    public void onDestroy(final Context context, View view, int page, final Window.FloatMenu menu) {
        adView.destroy();
    }
}
