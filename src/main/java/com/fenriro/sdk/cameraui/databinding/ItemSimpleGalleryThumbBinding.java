/*
 * Binds the item_simple_gallery_thumb layout, giving typed access to a ThrobberView and a
 * CheckableThumbView under a ConstraintLayout root. The inflate overloads inflate the layout,
 * attach it only if asked, and pass the root to bind. bind requires both children and throws a
 * NullPointerException naming the first one that is missing.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CheckableThumbView;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

import androidx.viewbinding.ViewBindings;

public final class ItemSimpleGalleryThumbBinding {
  /**
   * Exposed only through getRoot; unlike some other layouts, the root has no separate public
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ThrobberView checkableThumbTrobber;

  @NonNull
  public final CheckableThumbView checkableThumbView;

  private ItemSimpleGalleryThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull ThrobberView checkableThumbTrobber, @NonNull CheckableThumbView checkableThumbView) {
    this.rootView = rootView;
    this.checkableThumbTrobber = checkableThumbTrobber;
    this.checkableThumbView = checkableThumbView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimpleGalleryThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleGalleryThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only; attaching is done through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_simple_gallery_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleGalleryThumbBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing; id holds its resource id.
    int id;
    // checkableThumbTrobber is checked first, so when both children are absent the exception names
    // that id.
    missingId: {
      id = R.id.checkableThumbTrobber;
      ThrobberView checkableThumbTrobber = (ThrobberView) ViewBindings.findChildViewById(rootView, id);
      if (checkableThumbTrobber == null) {
        break missingId;
      }

      id = R.id.checkableThumbView;
      CheckableThumbView checkableThumbView = (CheckableThumbView) ViewBindings.findChildViewById(rootView, id);
      if (checkableThumbView == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException only when both children are present.
      return new ItemSimpleGalleryThumbBinding((ConstraintLayout) rootView,
          checkableThumbTrobber, checkableThumbView);
    }
    // Reached only via a break; id holds the failed lookup's id, which is turned into its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
