/*
 * Binds a gallery item layout that is inflated straight into a parent supplied by the caller, and
 * exposes its duration label and its bordered thumbnail. There is no overload that inflates
 * without a parent, and the binding's root is that parent itself.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;

public final class ViewCheckableGalleryItemBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView durationView;

  @NonNull
  public final BorderedImageView thumbImageView;

  private ViewCheckableGalleryItemBinding(@NonNull View rootView, @NonNull TextView durationView,
      @NonNull BorderedImageView thumbImageView) {
    this.rootView = rootView;
    this.durationView = durationView;
    this.thumbImageView = thumbImageView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCheckableGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull  ViewGroup parent) {
    // The two-argument inflate attaches the layout to parent, so a null parent is rejected up
    // front with the argument name as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_checkable_gallery_item, parent);
    // Binds parent, not the value inflate returns, so getRoot returns the caller's ViewGroup and
    // the lookups search from there.
    return bind(parent);
  }

  @NonNull
  public static ViewCheckableGalleryItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up ID, reported if a required view is missing.
    int id;
    missingId: {
      // durationView is checked first, so when both views are missing the exception names
      // durationView.
      id = R.id.durationView;
      TextView durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.thumbImageView;
      BorderedImageView thumbImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbImageView == null) {
        break missingId;
      }

      return new ViewCheckableGalleryItemBinding((View) rootView, durationView, thumbImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
