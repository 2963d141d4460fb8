/*
 * Gives typed access to the view_camera_config_viewer layout: a close icon, a text view and the
 * LinearLayout root. The inflate overloads build the tree and pass its root to bind. bind resolves
 * the two child IDs and fails fast, naming the first one that is missing.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.cameraui.R;

public final class ViewCameraConfigViewerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView cameraConfigViewerCloseView;

  /**
   * Not a child: bind assigns the root itself here, so this field and getRoot return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout cameraConfigViewerParentView;

  @NonNull
  public final TextView cameraConfigViewerText;

  private ViewCameraConfigViewerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView cameraConfigViewerCloseView,
      @NonNull LinearLayout cameraConfigViewerParentView,
      @NonNull TextView cameraConfigViewerText) {
    this.rootView = rootView;
    this.cameraConfigViewerCloseView = cameraConfigViewerCloseView;
    this.cameraConfigViewerParentView = cameraConfigViewerParentView;
    this.cameraConfigViewerText = cameraConfigViewerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCameraConfigViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the inflated root. If attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_camera_config_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraConfigViewerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up ID, reported if a required view is missing.
    int id;
    missingId: {
      id = R.id.cameraConfigViewerCloseView;
      AppCompatImageView cameraConfigViewerCloseView = ViewBindings.findChildViewById(rootView, id);
      if (cameraConfigViewerCloseView == null) {
        break missingId;
      }

      // This cast runs between the two lookups, so a root of the wrong type throws
      // ClassCastException before cameraConfigViewerText is checked.
      LinearLayout cameraConfigViewerParentView = (LinearLayout) rootView;

      id = R.id.cameraConfigViewerText;
      TextView cameraConfigViewerText = ViewBindings.findChildViewById(rootView, id);
      if (cameraConfigViewerText == null) {
        break missingId;
      }

      return new ViewCameraConfigViewerBinding((LinearLayout) rootView,
          cameraConfigViewerCloseView, cameraConfigViewerParentView, cameraConfigViewerText);
    }
    // Names whichever lookup failed: the close view if it was missing, otherwise the text view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
