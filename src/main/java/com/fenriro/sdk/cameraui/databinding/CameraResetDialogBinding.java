/*
 * Holds typed references to the views of the camera_reset_dialog layout so callers need no
 * repeated id lookups. Both inflate overloads inflate that layout, optionally add it to a parent,
 * and pass the root to bind. bind looks up each required child by id in a fixed order and passes
 * the results to the private constructor. Because bind is the only way to obtain an instance,
 * every public field is non-null once a binding exists.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBindings;

public final class CameraResetDialogBinding {
  /**
   * Returned by getRoot; it is the same object as alertParentView, because bind passes the root
   * view for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertCancelButton;

  @NonNull
  public final TextView alertDescriptionText;

  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView alertResetButton;

  @NonNull
  public final TextView alertStartOverButton;

  @NonNull
  public final TextView alertTitleText;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  /**
   * Called only from bind, after every lookup has succeeded, so it stores the views without
   * checking them.
   */
  private CameraResetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertCancelButton, @NonNull TextView alertDescriptionText,
      @NonNull ConstraintLayout alertParentView, @NonNull TextView alertResetButton,
      @NonNull TextView alertStartOverButton, @NonNull TextView alertTitleText,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline) {
    this.rootView = rootView;
    this.alertCancelButton = alertCancelButton;
    this.alertDescriptionText = alertDescriptionText;
    this.alertParentView = alertParentView;
    this.alertResetButton = alertResetButton;
    this.alertStartOverButton = alertStartOverButton;
    this.alertTitleText = alertTitleText;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraResetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no LayoutParams built from a container, and it is
    // attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraResetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams that suit parent without
    // attaching the view; addView below does the attaching, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.camera_reset_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraResetDialogBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing; id holds its resource id.
    int id;
    // Children are fetched in declaration order, and the first null one exits with id set to that
    // child's id. For example, if alertResetButton and alertTitleText are both absent, the error
    // names alertResetButton. A found view of another type makes its cast throw
    // ClassCastException.
    missingId: {
      id = R.id.alertCancelButton;
      TextView alertCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertCancelButton == null) {
        break missingId;
      }

      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      // The parent view is the root itself, so it needs no lookup or null check; this cast fails
      // if the inflated root is not a ConstraintLayout.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.alertResetButton;
      TextView alertResetButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertResetButton == null) {
        break missingId;
      }

      id = R.id.alertStartOverButton;
      TextView alertStartOverButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertStartOverButton == null) {
        break missingId;
      }

      id = R.id.alertTitleText;
      TextView alertTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alertTitleText == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      return new CameraResetDialogBinding((ConstraintLayout) rootView, alertCancelButton,
          alertDescriptionText, alertParentView, alertResetButton, alertStartOverButton,
          alertTitleText, leftGuideline, rightGuideline);
    }
    // Reached only through a break; getResourceName turns the int id into its package:id/name form
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
