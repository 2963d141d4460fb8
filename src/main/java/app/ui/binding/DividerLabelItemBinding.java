/*
 * Binds a FrameLayout-rooted list item that holds a divider View and a label TextView. inflate
 * creates the layout detached, optionally adds it to the parent, and calls bind. bind looks up the
 * divider first and the label second, then builds the immutable binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class DividerLabelItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView labelText;

  private DividerLabelItemBinding(@NonNull final FrameLayout rootView,
      @NonNull final View dividerView, @NonNull final TextView labelText) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.labelText = labelText;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DividerLabelItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.dividerView;
      // ViewBindings.findChildViewById searches the root's children, not the root itself, and
      // yields null when no child has the ID; that null sends control to the throw below.
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }
      return new DividerLabelItemBinding((FrameLayout) rootView, dividerView, labelText);
    }
    // Reached only by a break. id then holds the ID of the lookup that failed, e.g.
    // ViewIds.labelText when the divider was found but the label was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DividerLabelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.dividerLabelItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
