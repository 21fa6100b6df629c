/*
 * The welcome-flow page for the overlay permission: its grant button asks the host WelcomePage's
 * permission helper for every permission it handles. If the result is fully granted, MainActivity
 * opens and the welcome page closes. If the overlay settings action is denied, a cancellable
 * dialog appears instead. Callback registration is keyed by the page position, as on the
 * notification page.
 */
package com.example.jack8.floatwindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class OverlayPermissionFragment extends Fragment implements PermissionHelper.ResultCallback {

  /**
   * Must be a WelcomePage; it is set in onCreate and used by the click handlers and onResult.
   */
  private WelcomePage welcomePage;
  private int position;

  public static OverlayPermissionFragment newInstance(int position) {
    OverlayPermissionFragment fragment = new OverlayPermissionFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResult(String[] granted, String[] denied, String[] failed) {
    // When nothing was denied or failed, the main screen opens and the welcome page closes.
    if (denied.length == 0 && failed.length == 0) {
      welcomePage.startActivity(new Intent(getActivity(), MainActivity.class));
      welcomePage.finish();
    } else {
      // Only a denied overlay settings action triggers the dialog, and the return stops after the
      // first match. Other denials or failures leave the page as it is.
      for (String deniedPermission : denied) {
        if (deniedPermission.equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
          // Cancelling the dialog only dismisses it; the user stays on this page and can tap grant
          // again.
          WindowStateUtils.createCancelDialogBuilder(getActivity(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              dialog.dismiss();
            }
          }).show();
          return;
        }
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    welcomePage = (WelcomePage) getActivity();
    // With no arguments nothing is registered, so onResult is never called for this page.
    if (getArguments() != null) {
      position = getArguments().getInt("position");
      welcomePage.setResultCallback(position, this);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_permission_overlay, container, false);
    view.findViewById(R.id.tv_grant_permission).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the notification page, this asks for the helper's full permission set, not a
        // single permission.
        welcomePage.getPermissionHelper().requestAllPermissions();
      }
    });

    view.findViewById(R.id.tv_skip_overlay_permission).setOnClickListener(new View.OnClickListener() {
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
    // Releases the callback slot registered in onCreate under the same position.
    welcomePage.removeResultCallback(position);
  }
}
