/*
 * Binds the item_selected_gallery_thumbnail layout: a ConstraintLayout root holding an ImageView,
 * a duration label and a rounded thumbnail. inflate creates the view tree, attaches it to a parent
 * only when attachToParent is true, and passes the root to bind. bind looks up the three children
 * in order and constructs the binding only when all are found. A missing child ends bind with a
 * NullPointerException naming its id.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

public final class ItemSelectedGalleryThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView selectedDeleteButton;

  @NonNull
  public final TextView selectedDurationLabelView;

  @NonNull
  public final RoundedImageView selectedThumbnailImageView;

  /**
   * Private: instances come only from bind, which has already checked every argument for null.
   */
  private ItemSelectedGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView selectedDeleteButton, @NonNull TextView selectedDurationLabelView,
      @NonNull RoundedImageView selectedThumbnailImageView) {
    this.rootView = rootView;
    this.selectedDeleteButton = selectedDeleteButton;
    this.selectedDurationLabelView = selectedDurationLabelView;
    this.selectedThumbnailImageView = selectedThumbnailImageView;
  }

  /**
   * Returns the root typed as ConstraintLayout instead of View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the item root; the parent, if any, only supplies layout
    // params. Attaching happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_selected_gallery_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectedGalleryThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before each lookup, a break leaves the failed lookup's id in it. For
    // example, a missing selectedDurationLabelView leaves R.id.selectedDurationLabelView.
    missingId: {
      id = R.id.selectedDeleteButton;
      ImageView selectedDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (selectedDeleteButton == null) {
        break missingId;
      }

      id = R.id.selectedDurationLabelView;
      TextView selectedDurationLabelView = ViewBindings.findChildViewById(rootView, id);
      if (selectedDurationLabelView == null) {
        break missingId;
      }

      id = R.id.selectedThumbnailImageView;
      RoundedImageView selectedThumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectedThumbnailImageView == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ItemSelectedGalleryThumbnailBinding((ConstraintLayout) rootView,
          selectedDeleteButton, selectedDurationLabelView, selectedThumbnailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
