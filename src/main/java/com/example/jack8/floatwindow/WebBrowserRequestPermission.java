/*
 * Maps WebView permission resources and geolocation requests to PermissionType ids and looks up
 * each host's stored decision on a background executor. It then answers on the main thread, either
 * straight from that decision or after a floating prompt. A request naming several resources is
 * answered once, after each of its resources has been settled, and only the allowed ones are
 * granted. The prompt's answer is taken when its window is destroyed, so the request is answered
 * whichever way the prompt closes.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a site may ask for, and the prompt that answers it: a stored ALLOW or REFUSE answers at once,
 * DEFAULT asks in a floating prompt whose "remember" box stores the answer (in memory only for an
 * incognito page).
 */
public final class WebBrowserRequestPermission {
    private WebBrowserRequestPermission() {
    }

    /**
     * The id indexes R.array.permission_types in the prompt text and is the type key used to look
     * up stored decisions, so renumbering ids changes which labels and stored decisions match each
     * type.
     */
    public enum PermissionType {
        ACCESS_COARSE_LOCATION(0, "android.permission.ACCESS_COARSE_LOCATION"),
        RESOURCE_VIDEO_CAPTURE(1, PermissionRequest.RESOURCE_VIDEO_CAPTURE),
        RESOURCE_AUDIO_CAPTURE(2, PermissionRequest.RESOURCE_AUDIO_CAPTURE),
        RESOURCE_MIDI_SYSEX(3, PermissionRequest.RESOURCE_MIDI_SYSEX),
        RESOURCE_PROTECTED_MEDIA_ID(4, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID),
        OPEN_EXTERNAL_APP(5, "open_external_app");

        private final int id;
        private final String resource;

        PermissionType(int id, String resource) {
            this.id = id;
            this.resource = resource;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear search over the six types. It returns null for a resource not listed, and
         * showPermissionPrompt counts that resource as answered without granting it.
         */
        static PermissionType fromResource(String resource) {
            for (PermissionType type : values())
                if (type.resource.equals(resource))
                    return type;
            return null;
        }
    }

    /** One site's request: each permission in it is answered from its stored decision or by the user. */
    public static class PermissionPrompt {
        /** Answers the request: true grants. */
        interface Answer {
            void answer(boolean allow);
        }

        public void showGeolocationPrompt(Context context, String origin, String host, FloatMenu menu, boolean incognito,
                                          final GeolocationPermissions.Callback callback) {
            // The host is both the lookup key and the name shown. invoke() is called with retain
            // false, so WebView does not keep the answer itself and the next request comes back
            // here.
            ask(context, host, host, menu, incognito, PermissionType.ACCESS_COARSE_LOCATION, allow -> callback.invoke(origin, allow, false));
        }

        public void showPermissionPrompt(Context context, final PermissionRequest request, String title, FloatMenu menu, boolean incognito) {
            final List<String> granted = new ArrayList<>();
            final String host = request.getOrigin().getHost();
            final String[] resources = request.getResources();
            // A one-element array so that the lambdas can count down. With resources a, b and an
            // unknown c, left drops from 3 to 2 at once for c, then to 0 after a and b are
            // answered, and only that last call grants or denies.
            final int[] left = {resources.length};
            for (final String resource : resources) {
                PermissionType type = PermissionType.fromResource(resource);
                if (type == null) {
                    answerOne(request, granted, left);
                    continue;
                }
                // A null or empty page title falls back to the host in the prompt text, while the
                // decision is still looked up by host.
                ask(context, host, title == null || title.isEmpty() ? host : title, menu, incognito, type, allow -> {
                    if (allow)
                        granted.add(resource);
                    answerOne(request, granted, left);
                });
            }
        }

        /** Grants what was allowed once every resource of the request has its answer. */
        private static void answerOne(PermissionRequest request, List<String> granted, int[] left) {
            // Pre-decrement: every call but the one that takes the count to 0 returns without
            // answering.
            if (--left[0] > 0)
                return;
            // An empty granted list denies the whole request rather than granting an empty set.
            if (granted.isEmpty())
                request.deny();
            else
                request.grant(granted.toArray(new String[0]));
        }

        /** Decisions are kept by host; name is how the prompt calls the site. */
        private void ask(final Context context, final String host, final String name, final FloatMenu menu, final boolean incognito,
                         final PermissionType type, final Answer answer) {
            // The database lookup runs off the main thread. The result comes back through
            // mainHandler because prompt inflates views and the answers reach WebView callbacks.
            WindowStateUtils.backgroundExecutor.execute(() -> {
                DataBaseForBrowser.WebsitePermission stored = DataBaseForBrowser.getInstance(context)
                        .websitePermissionModel().findPermission(host, type.getId(), incognito);
                // With no stored row, a fresh DEFAULT record with id -1 is used, so the user is
                // asked.
                final DataBaseForBrowser.WebsitePermission record = stored != null ? stored
                        : new DataBaseForBrowser.WebsitePermission(-1, host, type.getId(), DataBaseForBrowser.WebsitePermission.Permission.DEFAULT);
                WindowStateUtils.mainHandler.post(() -> {
                    if (record.state == DataBaseForBrowser.WebsitePermission.Permission.DEFAULT)
                        prompt(context, name, menu, incognito, type, record, answer);
                    else
                        answer.answer(record.state == DataBaseForBrowser.WebsitePermission.Permission.ALLOW);
                });
            });
        }

        private void prompt(Context context, String site, FloatMenu menu, final boolean incognito, PermissionType type,
                            final DataBaseForBrowser.WebsitePermission record, final Answer answer) {
            // Inflated with no parent, because the layout is handed to the builder as a page view.
            View layout = LayoutInflater.from(context).inflate(R.layout.permission_message, null);
            final CheckBox remember = layout.findViewById(R.id.checkbox);
            ((TextView) layout.findViewById(R.id.message)).setText(context.getString(R.string.permission_question, site,
                    context.getResources().getStringArray(R.array.permission_types)[type.getId()]));
            WindowStateUtils.createBuilder(context, layout, menu)
                    .setTitles(new String[]{context.getString(R.string.permission_dialog_title)})
                    .setCallback(new FloatMenu.DialogCallback() {
                        @Override
                        public void onCreate(Context c, View view, int page, Map sharedMemory, final FloatMenu dialog) {
                            Button allow = view.findViewById(R.id.bt_ok), refuse = view.findViewById(R.id.bt_cancel);
                            allow.setOnClickListener(v -> {
                                // The buttons only set the state and close the window; the answer
                                // itself is given in onDestroy.
                                record.state = DataBaseForBrowser.WebsitePermission.Permission.ALLOW;
                                dialog.close();
                            });
                            refuse.setOnClickListener(v -> {
                                record.state = DataBaseForBrowser.WebsitePermission.Permission.REFUSE;
                                dialog.close();
                            });
                        }

                        @Override
                        public void onDestroy(Context c, View view, int page, FloatMenu dialog) {
                            // onDestroy runs on every close, including the title bar's X. In that
                            // case the state is still DEFAULT and the answer is a refusal.
                            answer.answer(record.state == DataBaseForBrowser.WebsitePermission.Permission.ALLOW);
                            // The checkbox is read when the window closes, so ticking it after
                            // choosing still takes effect.
                            if (remember.isChecked())
                                ExternalAppPermission.saveDecision(c, record, incognito);
                        }
                    }).show();
        }
    }
}
