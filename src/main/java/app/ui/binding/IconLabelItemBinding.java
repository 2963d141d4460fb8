/*
 * Binds a ConstraintLayout-rooted item made of an icon ImageView and an AppCompatTextView label.
 * bind resolves ViewIds.itemIcon, then ViewIds.itemLabel, and stores them in iconView and
 * labelText. inflate produces the root and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class IconLabelItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final AppCompatTextView labelText;

  private IconLabelItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView iconView, @NonNull final AppCompatTextView labelText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.labelText = labelText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static IconLabelItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.itemIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.itemLabel;
      // The result is assigned to AppCompatTextView without a check, so the view under this ID
      // must be that type or a subclass, or a ClassCastException follows.
      AppCompatTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }
      return new IconLabelItemBinding((ConstraintLayout) rootView, iconView, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName renders the failing ID in package:type/name form for the message, and itself
    // throws Resources.NotFoundException if the ID is not a known resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static IconLabelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.iconLabelItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
