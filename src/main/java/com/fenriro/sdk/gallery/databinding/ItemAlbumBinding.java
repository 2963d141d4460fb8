/*
 * Binds the item_album layout, a FrameLayout root holding a count label, a rounded thumbnail and a
 * title. inflate builds the tree and hands it to bind, attaching it to a parent only when asked.
 * bind looks up the three children in order and fails with a NullPointerException naming the first
 * missing id. The root is cast to FrameLayout only after every child is found.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

public final class ItemAlbumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView albumItemImagesCountView;

  @NonNull
  public final RoundedImageView albumItemThumbnailView;

  @NonNull
  public final TextView albumItemTitleView;

  /**
   * Private: only bind creates instances, after it has checked that every view exists.
   */
  private ItemAlbumBinding(@NonNull FrameLayout rootView,
      @NonNull TextView albumItemImagesCountView, @NonNull RoundedImageView albumItemThumbnailView,
      @NonNull TextView albumItemTitleView) {
    this.rootView = rootView;
    this.albumItemImagesCountView = albumItemImagesCountView;
    this.albumItemThumbnailView = albumItemThumbnailView;
    this.albumItemTitleView = albumItemTitleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the item root rather than the parent. The parent still provides
    // the layout params, which matters when the item is measured inside a list.
    View root = inflater.inflate(R.layout.item_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first missing view.
    missingId: {
      id = R.id.albumItemImagesCountView;
      TextView albumItemImagesCountView = ViewBindings.findChildViewById(rootView, id);
      if (albumItemImagesCountView == null) {
        break missingId;
      }

      id = R.id.albumItemThumbnailView;
      RoundedImageView albumItemThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (albumItemThumbnailView == null) {
        break missingId;
      }

      id = R.id.albumItemTitleView;
      TextView albumItemTitleView = ViewBindings.findChildViewById(rootView, id);
      if (albumItemTitleView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after all three lookups
      // have succeeded.
      return new ItemAlbumBinding((FrameLayout) rootView, albumItemImagesCountView,
          albumItemThumbnailView, albumItemTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
