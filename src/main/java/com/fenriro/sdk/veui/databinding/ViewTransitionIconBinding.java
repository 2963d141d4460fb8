/*
 * Binds the transition icon layout's single ImageView. inflate adds the content into the given
 * parent and binds that parent, and bind throws if the image is not found beneath it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewTransitionIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView transitionIconView;

  /**
   * Private, so the image reference always comes from a successful lookup in bind.
   */
  private ViewTransitionIconBinding(@NonNull View rootView,
      @NonNull ImageView transitionIconView) {
    this.rootView = rootView;
    this.transitionIconView = transitionIconView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTransitionIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent" before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's content to parent. bind below then searches parent for the image.
    inflater.inflate(R.layout.view_transition_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTransitionIconBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the break can only leave id as transitionIconView, so a failure always
    // names that ID.
    missingId: {
      id = R.id.transitionIconView;
      ImageView transitionIconView = ViewBindings.findChildViewById(rootView, id);
      if (transitionIconView == null) {
        break missingId;
      }

      return new ViewTransitionIconBinding(rootView, transitionIconView);
    }
    // Resolves the ID to its resource name and throws a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
