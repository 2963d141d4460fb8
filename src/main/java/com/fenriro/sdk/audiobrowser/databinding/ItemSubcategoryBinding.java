/*
 * Binds the item_subcategory layout, a ConstraintLayout root with one image view and one text
 * view. inflate creates the root without attaching it, optionally adds it to parent, and passes it
 * to bind. bind finds the image first and then the name, and throws with the id of whichever is
 * missing first, so a layout lacking both reports only the image.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSubcategoryBinding {
  private final ConstraintLayout rootView;

  public final ImageView categoryImageView;

  public final TextView categoryName;

  /**
   * Reached only from bind, with both views already found and non-null.
   */
  private ItemSubcategoryBinding(ConstraintLayout rootView,
      ImageView categoryImageView, TextView categoryName) {
    this.rootView = rootView;
    this.categoryImageView = categoryImageView;
    this.categoryName = categoryName;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemSubcategoryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSubcategoryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach false the call returns the root itself, while a non-null parent still supplies
    // its layout params.
    View root = inflater.inflate(R.layout.item_subcategory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSubcategoryBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.categoryImageView;
      ImageView categoryImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (categoryImageView == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; calling bind on a root of another type throws
      // ClassCastException here.
      return new ItemSubcategoryBinding((ConstraintLayout) rootView, categoryImageView,
          categoryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
