/*
 * One page of a welcome flow hosted by a WelcomePage activity. newInstance stores the page
 * position in the fragment's arguments. onCreate reads it and registers the fragment with the host
 * as the permission-result callback for that position, and onDestroy removes the registration. Any
 * permission result makes the host refresh its permission state. The close button finishes the
 * host, and the next button asks it to show the next page.
 */
package com.example.jack8.floatwindow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class WelcomePageFragment
        extends Fragment
        implements PermissionHelper.ResultCallback  {

    private int position;
    private WelcomePage host;

    public static WelcomePageFragment newInstance(int position) {
        WelcomePageFragment fragment = new WelcomePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResult(String[] granted, String[] denied, String[] failed) {
        host.refreshPermissionState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be attached to a WelcomePage; any other activity fails at this cast.
        host = (WelcomePage) getActivity();
        // Without arguments, position stays 0 and no callback is registered.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            host.setResultCallback(position, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_welcome_page, container, false);

        view.findViewById(R.id.close_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.finish();
                    }
                });
        view.findViewById(R.id.next_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.showNextPage();
                    }
                });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this position, so the host no longer routes permission results to a
        // destroyed fragment.
        host.removeResultCallback(position);
    }
}
