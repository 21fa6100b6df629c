/*
 * A welcome-flow page that asks for permission to post notifications through the host
 * WelcomePage's shared permission helper, or lets the user skip. The page position, stored in the
 * fragment arguments, is the key under which the fragment registers as the result callback in
 * onCreate and unregisters in onDestroy. The host activity must be a WelcomePage, or the cast in
 * onCreate fails.
 */
package com.example.jack8.floatwindow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class NotificationPermissionFragment extends Fragment implements PermissionHelper.ResultCallback {

  /**
   * Host activity, cast in onCreate; it serves as both the permission helper source and the page
   * navigator.
   */
  private WelcomePage welcomePage;
  /**
   * Page index from the arguments; the same value must key both the registration and the removal
   * of the callback.
   */
  private int position;

  /**
   * Use this factory so the position is kept in the arguments Bundle and is read back if the
   * fragment is recreated.
   */
  public static NotificationPermissionFragment newInstance(int position) {
    NotificationPermissionFragment fragment = new NotificationPermissionFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResult(String[] granted, String[] denied, String[] failed) {
    // Moves on only when the result has neither denied nor failed entries; any other outcome
    // leaves this page in place.
    if (denied.length == 0 && failed.length == 0) {
      welcomePage.showNextPage();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    welcomePage = (WelcomePage) getActivity();
    // Without arguments no callback is registered and position stays 0, yet onDestroy still
    // removes the entry at 0.
    if (getArguments() != null) {
      position = getArguments().getInt("position");
      welcomePage.setResultCallback(position, this);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_permission_notification, container, false);
    // Chinese-speaking regions get a localized illustration
    if (getActivity() != null && getActivity().getResources().getConfiguration().locale != null && (getActivity().getResources().getConfiguration().locale.getCountry().equals("TW") || getActivity().getResources().getConfiguration().locale.getCountry().equals("HK") || getActivity().getResources().getConfiguration().locale.getCountry().equals("CN") )) {
      ((ImageView) view.findViewById(R.id.iv_intro_post_notifications)).setImageResource(R.drawable.img_intro_post_notifications_tw);
    }

    view.findViewById(R.id.tv_grant_permission_notification).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Requests only the notification permission; the outcome arrives later through onResult,
        // not in this handler.
        welcomePage.getPermissionHelper().requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"});
      }
    });

    view.findViewById(R.id.tv_skip_notification_permission).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        welcomePage.skipPermission();
      }
    });
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate, using the same position key.
    welcomePage.removeResultCallback(position);
  }
}
