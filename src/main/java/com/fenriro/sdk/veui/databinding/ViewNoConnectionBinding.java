/*
 * Binds the no-connection layout, whose root is a ConstraintLayout holding a title, a message and
 * a retry button. The inflate overloads create a new root, attach it to the parent only when
 * asked, and pass it to bind. bind looks up the three children in order, stops at the first
 * missing one, and otherwise casts the root and builds the holder.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewNoConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noConnectionMessageView;

  @NonNull
  public final Button noConnectionRetryButton;

  @NonNull
  public final TextView noConnectionTitleView;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees that none of the
   * views are null.
   */
  private ViewNoConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noConnectionMessageView, @NonNull Button noConnectionRetryButton,
      @NonNull TextView noConnectionTitleView) {
    this.rootView = rootView;
    this.noConnectionMessageView = noConnectionMessageView;
    this.noConnectionRetryButton = noConnectionRetryButton;
    this.noConnectionTitleView = noConnectionTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNoConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. When attachToParent is true, the root is added
    // to it afterwards through addView.
    View root = inflater.inflate(R.layout.view_no_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoConnectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // The lookup order (message, retry button, title) decides which ID the exception names when
      // more than one view is absent.
      id = R.id.noConnectionMessageView;
      TextView noConnectionMessageView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionMessageView == null) {
        break missingId;
      }

      id = R.id.noConnectionRetryButton;
      Button noConnectionRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionRetryButton == null) {
        break missingId;
      }

      id = R.id.noConnectionTitleView;
      TextView noConnectionTitleView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionTitleView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ViewNoConnectionBinding((ConstraintLayout) rootView, noConnectionMessageView,
          noConnectionRetryButton, noConnectionTitleView);
    }
    // Reached only by a break. id is the ID of the lookup that returned null, turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
