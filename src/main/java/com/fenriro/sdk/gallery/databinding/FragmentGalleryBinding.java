/*
 * Holds typed references to the views of the fragment_gallery layout, whose root must be a
 * ConstraintLayout. Both inflate methods end in bind, and callers can also pass bind a root they
 * already have. bind looks up each required child by id and builds the instance only when every
 * child is found. If a child is missing, the lookup stops and bind throws a NullPointerException
 * naming that id.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.ThrobberView;
import com.fenriro.sdk.gallery.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView galleryEmptyDescriptionView;

  @NonNull
  public final TextView galleryEmptyTitleView;

  @NonNull
  public final LinearLayout galleryEmptyView;

  /**
   * bind does not look this up by id; it assigns the root itself, so this field and getRoot return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout galleryParentView;

  @NonNull
  public final RecyclerView galleryRecyclerView;

  @NonNull
  public final ThrobberView loadingTrobber;

  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView galleryEmptyDescriptionView, @NonNull TextView galleryEmptyTitleView,
      @NonNull LinearLayout galleryEmptyView, @NonNull ConstraintLayout galleryParentView,
      @NonNull RecyclerView galleryRecyclerView, @NonNull ThrobberView loadingTrobber) {
    this.rootView = rootView;
    this.galleryEmptyDescriptionView = galleryEmptyDescriptionView;
    this.galleryEmptyTitleView = galleryEmptyTitleView;
    this.galleryEmptyView = galleryEmptyView;
    this.galleryParentView = galleryParentView;
    this.galleryRecyclerView = galleryRecyclerView;
    this.loadingTrobber = loadingTrobber;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to LayoutInflater.inflate with false, so it only supplies layout params
   * and the call returns the layout's own root, not the parent. That root is what bind needs.
   * Attaching is done afterwards by addView, so attachToParent true requires a non-null parent.
   */
  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id on the first missing view.
    // For example, if galleryEmptyTitleView is absent, id still holds R.id.galleryEmptyTitleView
    // and the message names it.
    missingId: {
      id = R.id.galleryEmptyDescriptionView;
      TextView galleryEmptyDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmptyDescriptionView == null) {
        break missingId;
      }

      id = R.id.galleryEmptyTitleView;
      TextView galleryEmptyTitleView = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmptyTitleView == null) {
        break missingId;
      }

      id = R.id.galleryEmptyView;
      LinearLayout galleryEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmptyView == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a ConstraintLayout throws
      // ClassCastException here, before the last two lookups run.
      ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

      id = R.id.galleryRecyclerView;
      RecyclerView galleryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (galleryRecyclerView == null) {
        break missingId;
      }

      id = R.id.loadingTrobber;
      ThrobberView loadingTrobber = ViewBindings.findChildViewById(rootView, id);
      if (loadingTrobber == null) {
        break missingId;
      }

      return new FragmentGalleryBinding((ConstraintLayout) rootView,
          galleryEmptyDescriptionView, galleryEmptyTitleView, galleryEmptyView, galleryParentView,
          galleryRecyclerView, loadingTrobber);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
