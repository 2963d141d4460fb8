/*
 * Binds the fragment_dialog_alert layout to typed view fields. inflate inflates the layout without
 * attaching it, adds it to the parent only when asked, and hands the root to bind. bind looks up
 * each required child by ID in a fixed order and throws on the first one that is missing. The root
 * ConstraintLayout is stored both as the private root and as alertParentView.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;

public final class FragmentDialogAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertDescriptionText;

  @NonNull
  public final TextView alertNegativeButton;

  @NonNull
  public final TextView alertOkayButton;

  /**
   * Same object as the root, taken by a cast in bind rather than by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout alertParentView;

  @NonNull
  public final TextView alertPositiveButton;

  @NonNull
  public final TextView alertTitleText;

  @NonNull
  public final Guideline midGuideline;

  private FragmentDialogAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alertDescriptionText, @NonNull TextView alertNegativeButton,
      @NonNull TextView alertOkayButton, @NonNull ConstraintLayout alertParentView,
      @NonNull TextView alertPositiveButton, @NonNull TextView alertTitleText,
      @NonNull Guideline midGuideline) {
    this.rootView = rootView;
    this.alertDescriptionText = alertDescriptionText;
    this.alertNegativeButton = alertNegativeButton;
    this.alertOkayButton = alertOkayButton;
    this.alertParentView = alertParentView;
    this.alertPositiveButton = alertPositiveButton;
    this.alertTitleText = alertTitleText;
    this.midGuideline = midGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is detached and the root element's layout_*
    // attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only to build layout parameters; attaching is done by addView below, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogAlertBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break the error can name the view that was not
    // found.
    int id;
    // Any missing view breaks out of this labeled block to the throw below; only a complete set of
    // views reaches the return.
    missingId: {
      id = R.id.alertDescriptionText;
      TextView alertDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (alertDescriptionText == null) {
        break missingId;
      }

      id = R.id.alertNegativeButton;
      TextView alertNegativeButton = ViewBindings.findChildViewById(rootView, id);
      if (alertNegativeButton == null) {
        break missingId;
      }

      id = R.id.alertOkayButton;
      TextView alertOkayButton = ViewBindings.findChildViewById(rootView, id);
      if (alertOkayButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout alertParentView = (ConstraintLayout) rootView;

      id = R.id.alertPositiveButton;
      TextView alertPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (alertPositiveButton == null) {
        break missingId;
      }

      id = R.id.alertTitleText;
      TextView alertTitleText = ViewBindings.findChildViewById(rootView, id);
      if (alertTitleText == null) {
        break missingId;
      }

      id = R.id.midGuideline;
      Guideline midGuideline = ViewBindings.findChildViewById(rootView, id);
      if (midGuideline == null) {
        break missingId;
      }

      return new FragmentDialogAlertBinding((ConstraintLayout) rootView, alertDescriptionText,
          alertNegativeButton, alertOkayButton, alertParentView, alertPositiveButton,
          alertTitleText, midGuideline);
    }
    // getResourceName gives the full "package:type/entry" name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
