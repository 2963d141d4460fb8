/*
 * Gives typed access to the fragment_camera layout's overlay, wait dialog and surface view, plus
 * its root. The inflate overloads inflate the layout, attach it to a parent only on request, and
 * delegate to bind. bind resolves each child by id and builds the binding only when all of them
 * are present. Otherwise it throws a NullPointerException that names the first id it could not
 * find.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;

import androidx.viewbinding.ViewBindings;

public final class FragmentCameraBinding {
  /**
   * Exposed through getRoot; bind also stores this same view as cameraParentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraOverlayView cameraOverlayView;

  @NonNull
  public final ConstraintLayout cameraParentView;

  @NonNull
  public final WaitDialogView cameraWaitDialog;

  @NonNull
  public final SurfaceView surfaceView;

  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraOverlayView cameraOverlayView,
      @NonNull ConstraintLayout cameraParentView, @NonNull WaitDialogView cameraWaitDialog,
      @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.cameraOverlayView = cameraOverlayView;
    this.cameraParentView = cameraParentView;
    this.cameraWaitDialog = cameraWaitDialog;
    this.surfaceView = surfaceView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that LayoutParams can be built; attaching happens through
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing; id holds its resource id.
    int id;
    // The lookups run as cameraOverlayView, then cameraWaitDialog, then surfaceView, and the first
    // null one breaks out. If both cameraWaitDialog and surfaceView are missing, only
    // cameraWaitDialog is reported.
    missingId: {
      id = R.id.cameraOverlayView;
      CameraOverlayView cameraOverlayView = (CameraOverlayView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayView == null) {
        break missingId;
      }

      // The root doubles as the parent view; a root that is not a ConstraintLayout throws
      // ClassCastException here, after the overlay lookup has passed.
      ConstraintLayout cameraParentView = (ConstraintLayout) rootView;

      id = R.id.cameraWaitDialog;
      WaitDialogView cameraWaitDialog = (WaitDialogView) ViewBindings.findChildViewById(rootView, id);
      if (cameraWaitDialog == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      return new FragmentCameraBinding((ConstraintLayout) rootView, cameraOverlayView,
          cameraParentView, cameraWaitDialog, surfaceView);
    }
    // Runs only after a break; id still holds the failed lookup's id, which getResourceName turns
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
