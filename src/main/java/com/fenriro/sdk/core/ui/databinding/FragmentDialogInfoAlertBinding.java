/*
 * Binds the fragment_dialog_info_alert layout, finding a description text and an allow button by
 * ID, with the root ConstraintLayout doubling as alertParentView. inflate inflates the layout
 * detached, attaches it to the parent only on request, and passes the root to bind, which throws
 * an exception naming the first missing view.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;

public final class FragmentDialogInfoAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertDescriptionText;

  /**
   * The root itself, cast in bind, not a looked-up child.
   */
  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView allowButton;

  private FragmentDialogInfoAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertDescriptionText, @NonNull ConstraintLayout alertParentView,
      @NonNull TextView allowButton) {
    this.rootView = rootView;
    this.alertDescriptionText = alertDescriptionText;
    this.alertParentView = alertParentView;
    this.allowButton = allowButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView runs only when attachToParent is true; a null parent in that case throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dialog_info_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogInfoAlertBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so the failure message can name the missing ID.
    int id;
    missingId: {
      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.allowButton;
      TextView allowButton = ViewBindings.findChildViewById(rootView, id);
      if (allowButton == null) {
        break missingId;
      }

      return new FragmentDialogInfoAlertBinding((ConstraintLayout) rootView, alertDescriptionText,
          alertParentView, allowButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
