/*
 * Gives one trimmer action button typed access to its icon and its label. Both inflate overloads
 * end in bind, which finds the icon and then the label and builds the binding only when both are
 * present; otherwise it throws NullPointerException naming the first missing id. The root
 * LinearLayout is kept private and exposed through getRoot.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of R.layout.item_trimmer_action_button: the icon and the label of one action.
 */
public final class ItemTrimmerActionButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView trimmerActionButtonIcon;

  @NonNull
  public final TextView trimmerActionButtonLabel;

  private ItemTrimmerActionButtonBinding(@NonNull LinearLayout rootView, @NonNull ImageView trimmerActionButtonIcon, @NonNull TextView trimmerActionButtonLabel) {
    this.rootView = rootView;
    this.trimmerActionButtonIcon = trimmerActionButtonIcon;
    this.trimmerActionButtonLabel = trimmerActionButtonLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrimmerActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root gets no layout params from its layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrimmerActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; a true attachToParent adds the root afterwards
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_trimmer_action_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up in field order; the first one missing is reported by its resource name.
   */
  @NonNull
  public static ItemTrimmerActionButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.trimmerActionButtonIcon;
      ImageView trimmerActionButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionButtonIcon == null) {
        break missingId;
      }

      id = R.id.trimmerActionButtonLabel;
      TextView trimmerActionButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionButtonLabel == null) {
        break missingId;
      }

      return new ItemTrimmerActionButtonBinding((LinearLayout) rootView, trimmerActionButtonIcon, trimmerActionButtonLabel);
    }
    // getResourceName turns the id into its full package:type/entry name; if no resource has that
    // id, it throws Resources.NotFoundException instead of the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
