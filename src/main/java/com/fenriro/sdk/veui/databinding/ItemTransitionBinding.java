/*
 * Gives one transition list item typed access to its image, its thumb frame and its title.
 * Inflation always goes through bind, which finds the three children in field order and then uses
 * the root view itself as transitionParent, so getRoot and transitionParent return the same
 * LinearLayout. A binding is built only when every child is present.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of R.layout.item_transition; transitionParent is the root itself.
 */
public final class ItemTransitionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView transitionItemImage;

  @NonNull
  public final FrameLayout transitionItemThumb;

  @NonNull
  public final TextView transitionItemTitle;

  @NonNull
  public final LinearLayout transitionParent;

  private ItemTransitionBinding(@NonNull LinearLayout rootView, @NonNull ImageView transitionItemImage, @NonNull FrameLayout transitionItemThumb, @NonNull TextView transitionItemTitle, @NonNull LinearLayout transitionParent) {
    this.rootView = rootView;
    this.transitionItemImage = transitionItemImage;
    this.transitionItemThumb = transitionItemThumb;
    this.transitionItemTitle = transitionItemTitle;
    this.transitionParent = transitionParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no layout params are made from the root's
    // layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attaching set to false lets the inflater build layout params from it;
    // attaching then happens through addView, which throws NullPointerException if attachToParent
    // is true and parent is null.
    View root = inflater.inflate(R.layout.item_transition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up in field order; the first one missing is reported by its resource name.
   */
  @NonNull
  public static ItemTransitionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.transitionItemImage;
      ImageView transitionItemImage = ViewBindings.findChildViewById(rootView, id);
      if (transitionItemImage == null) {
        break missingId;
      }

      id = R.id.transitionItemThumb;
      // transitionItemThumb must be a FrameLayout; any other view type under this id fails the
      // assignment with ClassCastException rather than taking the missing-view path.
      FrameLayout transitionItemThumb = ViewBindings.findChildViewById(rootView, id);
      if (transitionItemThumb == null) {
        break missingId;
      }

      id = R.id.transitionItemTitle;
      TextView transitionItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (transitionItemTitle == null) {
        break missingId;
      }

      // This cast runs after the three lookups, so a missing child is reported before a root that
      // is not a LinearLayout raises ClassCastException.
      LinearLayout transitionParent = (LinearLayout) rootView;

      return new ItemTransitionBinding((LinearLayout) rootView, transitionItemImage, transitionItemThumb, transitionItemTitle, transitionParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
