/*
 * Wraps the views of the layout_bg_effect layout so callers reach six required children and the
 * root through typed final fields instead of repeated ID lookups. Both inflate overloads build the
 * view tree and then pass its root to bind. bind is the only place the fields are resolved, and it
 * can also be called on a tree inflated elsewhere. Once constructed, a binding keeps the views it
 * found and never looks them up again.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

public final class LayoutBgEffectBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bgEffectEmptyTextView;

  @NonNull
  public final RecyclerView bgEffectGalleryListView;

  @NonNull
  public final TextView bgEffectGalleryPermissionBtn;

  @NonNull
  public final TextView bgEffectHintView;

  @NonNull
  public final ImageView bgEffectOpenGalleryBtn;

  @NonNull
  public final ThrobberView bgEffectTrobber;

  /**
   * Not a child lookup: bind assigns the root itself here, so this field and getRoot return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout cameraOverlayEffectBgContainer;

  private LayoutBgEffectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bgEffectEmptyTextView, @NonNull RecyclerView bgEffectGalleryListView,
      @NonNull TextView bgEffectGalleryPermissionBtn, @NonNull TextView bgEffectHintView,
      @NonNull ImageView bgEffectOpenGalleryBtn, @NonNull ThrobberView bgEffectTrobber,
      @NonNull ConstraintLayout cameraOverlayEffectBgContainer) {
    this.rootView = rootView;
    this.bgEffectEmptyTextView = bgEffectEmptyTextView;
    this.bgEffectGalleryListView = bgEffectGalleryListView;
    this.bgEffectGalleryPermissionBtn = bgEffectGalleryPermissionBtn;
    this.bgEffectHintView = bgEffectHintView;
    this.bgEffectOpenGalleryBtn = bgEffectOpenGalleryBtn;
    this.bgEffectTrobber = bgEffectTrobber;
    this.cameraOverlayEffectBgContainer = cameraOverlayEffectBgContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBgEffectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no LayoutParams from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBgEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned view is the layout root rather
    // than parent, while parent still supplies LayoutParams. If attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_bg_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBgEffectBinding bind(@NonNull View rootView) {
    // id holds the last looked-up ID, reported if a required view is missing.
    int id;
    // Lookups run in order, and the first null breaks out of the block with id still holding that
    // view's ID. For example, if only bgEffectHintView is absent, the three earlier views are
    // found and the exception names R.id.bgEffectHintView.
    missingId: {
      id = R.id.bgEffectEmptyTextView;
      TextView bgEffectEmptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bgEffectEmptyTextView == null) {
        break missingId;
      }

      id = R.id.bgEffectGalleryListView;
      RecyclerView bgEffectGalleryListView = ViewBindings.findChildViewById(rootView, id);
      if (bgEffectGalleryListView == null) {
        break missingId;
      }

      id = R.id.bgEffectGalleryPermissionBtn;
      TextView bgEffectGalleryPermissionBtn = ViewBindings.findChildViewById(rootView, id);
      if (bgEffectGalleryPermissionBtn == null) {
        break missingId;
      }

      id = R.id.bgEffectHintView;
      TextView bgEffectHintView = ViewBindings.findChildViewById(rootView, id);
      if (bgEffectHintView == null) {
        break missingId;
      }

      id = R.id.bgEffectOpenGalleryBtn;
      ImageView bgEffectOpenGalleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (bgEffectOpenGalleryBtn == null) {
        break missingId;
      }

      id = R.id.bgEffectTrobber;
      ThrobberView bgEffectTrobber = ViewBindings.findChildViewById(rootView, id);
      if (bgEffectTrobber == null) {
        break missingId;
      }

      // The container is the root itself, so a root that is not a ConstraintLayout fails here with
      // ClassCastException rather than with the missing-view error.
      ConstraintLayout cameraOverlayEffectBgContainer = (ConstraintLayout) rootView;

      return new LayoutBgEffectBinding((ConstraintLayout) rootView, bgEffectEmptyTextView,
          bgEffectGalleryListView, bgEffectGalleryPermissionBtn, bgEffectHintView,
          bgEffectOpenGalleryBtn, bgEffectTrobber, cameraOverlayEffectBgContainer);
    }
    // getResourceName returns the full package:type/entry name, and that is what the message
    // reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
