/*
 * Gives typed access to the views of the activity_video_creation layout. Either inflate method
 * parses the layout and hands its root to bind, which finds each required child by ID, wraps the
 * included revoked-licence layout in its own ViewRevokedLicenseBinding, and builds the binding; a
 * missing view fails at once with the view's resource name. The fields are final, so a binding
 * always refers to the views it was built from.
 */
package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.blur.BlurView;
import com.fenriro.sdk.ve.flow.R;

/**
 * Binding for activity_video_creation: the container of the flow's screens, the blur shown under
 * loading dialogs, the progress bar and the revoked-licence view.
 */
public final class ActivityVideoCreationBinding implements ViewBinding {
  /**
   * Holds the same CoordinatorLayout as videoCreationParentView, because bind casts rootView for
   * both fields.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A nested binding, not a View; call getRoot() on it to reach the included layout's root.
   */
  @NonNull
  public final ViewRevokedLicenseBinding revokedLicenseParentView;

  @NonNull
  public final BlurView videoCreationBlurView;

  @NonNull
  public final FrameLayout videoCreationFragmentContainer;

  @NonNull
  public final CoordinatorLayout videoCreationParentView;

  private ActivityVideoCreationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull ViewRevokedLicenseBinding revokedLicenseParentView,
      @NonNull BlurView videoCreationBlurView, @NonNull FrameLayout videoCreationFragmentContainer,
      @NonNull CoordinatorLayout videoCreationParentView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.revokedLicenseParentView = revokedLicenseParentView;
    this.videoCreationBlurView = videoCreationBlurView;
    this.videoCreationFragmentContainer = videoCreationFragmentContainer;
    this.videoCreationParentView = videoCreationParentView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout params declared on the layout's root are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand, so bind receives the layout's own root
    // rather than the parent; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_video_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoCreationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves its ID in id and breaks out of this block, so the code after the
    // block reports the first missing view; reaching the return means every view was found.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.revokedLicenseParentView;
      View revokedLicenseParentView = ViewBindings.findChildViewById(rootView, id);
      if (revokedLicenseParentView == null) {
        break missingId;
      }
      // The include is found as a plain View and bound separately; that bind throws its own
      // exception if its button is absent.
      ViewRevokedLicenseBinding binding_revokedLicenseParentView =
          ViewRevokedLicenseBinding.bind(revokedLicenseParentView);

      id = R.id.videoCreationBlurView;
      BlurView videoCreationBlurView = ViewBindings.findChildViewById(rootView, id);
      if (videoCreationBlurView == null) {
        break missingId;
      }

      id = R.id.videoCreationFragmentContainer;
      FrameLayout videoCreationFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoCreationFragmentContainer == null) {
        break missingId;
      }

      // The root itself serves as the parent view, so a root of any other type fails here with
      // ClassCastException.
      CoordinatorLayout videoCreationParentView = (CoordinatorLayout) rootView;

      return new ActivityVideoCreationBinding((CoordinatorLayout) rootView, progressBar,
          binding_revokedLicenseParentView, videoCreationBlurView, videoCreationFragmentContainer,
          videoCreationParentView);
    }
    // Converts the numeric ID into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
