/*
 * Binds the video volume layout's icon and text views. inflate adds the layout's content into the
 * caller's parent and binds that parent, so getRoot returns the parent. bind finds the icon, then
 * the text, and builds the holder only when both exist; otherwise it throws naming the first
 * missing ID.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewVideoVolumeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView videoVolumeIconView;

  @NonNull
  public final TextView videoVolumeTextView;

  /**
   * Private, so both references are guaranteed to come from bind's successful lookups.
   */
  private ViewVideoVolumeBinding(@NonNull View rootView, @NonNull ImageView videoVolumeIconView,
      @NonNull TextView videoVolumeTextView) {
    this.rootView = rootView;
    this.videoVolumeIconView = videoVolumeIconView;
    this.videoVolumeTextView = videoVolumeTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Refuses a null parent before inflating, since the content is attached directly to it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflated content becomes children of parent, so parent is what gets bound. Repeated
    // calls add more copies.
    inflater.inflate(R.layout.view_video_volume, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoVolumeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Only descendants of rootView are searched. A root that is not a ViewGroup fails here,
      // naming videoVolumeIconView.
      id = R.id.videoVolumeIconView;
      ImageView videoVolumeIconView = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeIconView == null) {
        break missingId;
      }

      id = R.id.videoVolumeTextView;
      TextView videoVolumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeTextView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded.
      return new ViewVideoVolumeBinding(rootView, videoVolumeIconView, videoVolumeTextView);
    }
    // If the icon is present but the text view is absent, id is videoVolumeTextView, and that
    // resource name is used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
