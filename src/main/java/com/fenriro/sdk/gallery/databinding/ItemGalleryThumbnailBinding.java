/*
 * Binds the item_gallery_thumbnail layout: a ConstraintLayout root with a duration label, a
 * RadioButtonWithNumber, the FrameLayout that contains it, and a rounded thumbnail. Either inflate
 * overload produces the view tree and calls bind; callers may instead pass an existing root to
 * bind. bind finds the four children in order and builds the binding only when all exist.
 * Otherwise it throws a NullPointerException naming the first id it could not find.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber;

public final class ItemGalleryThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView durationLabelView;

  /**
   * The class of this view comes from the gallery package; bind requires the view under this id to
   * be of that class.
   */
  @NonNull
  public final RadioButtonWithNumber selectRadioBtn;

  @NonNull
  public final FrameLayout selectRadioBtnContainer;

  @NonNull
  public final RoundedImageView thumbnailImageView;

  /**
   * Private: bind is the only path to an instance, so every field is non-null.
   */
  private ItemGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView durationLabelView, @NonNull RadioButtonWithNumber selectRadioBtn,
      @NonNull FrameLayout selectRadioBtnContainer, @NonNull RoundedImageView thumbnailImageView) {
    this.rootView = rootView;
    this.durationLabelView = durationLabelView;
    this.selectRadioBtn = selectRadioBtn;
    this.selectRadioBtnContainer = selectRadioBtnContainer;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the root stays unattached and its layout params are not
    // taken from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root so bind can search it. addView then attaches
    // that root only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_gallery_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as an early exit: each null lookup breaks out with id still set to
    // that lookup's id.
    missingId: {
      id = R.id.durationLabelView;
      TextView durationLabelView = ViewBindings.findChildViewById(rootView, id);
      if (durationLabelView == null) {
        break missingId;
      }

      id = R.id.selectRadioBtn;
      // The typed assignment means that a view under this id of a different class throws
      // ClassCastException, not the missing-view exception.
      RadioButtonWithNumber selectRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectRadioBtn == null) {
        break missingId;
      }

      id = R.id.selectRadioBtnContainer;
      FrameLayout selectRadioBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectRadioBtnContainer == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      RoundedImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last check; a root of any other class fails here after
      // all four lookups pass.
      return new ItemGalleryThumbnailBinding((ConstraintLayout) rootView, durationLabelView,
          selectRadioBtn, selectRadioBtnContainer, thumbnailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
