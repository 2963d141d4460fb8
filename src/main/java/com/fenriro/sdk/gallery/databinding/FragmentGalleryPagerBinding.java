/*
 * Binds the views of the fragment_gallery_pager layout, whose root must be a ConstraintLayout.
 * Both inflate overloads funnel into bind, and bind also accepts a root inflated elsewhere. bind
 * searches for sixteen children in a fixed order and constructs the binding only if all are
 * present, taking galleryParentView from the root itself. The first child not found ends the
 * search with a NullPointerException carrying that child's resource name.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.gallery.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentGalleryPagerBinding implements ViewBinding {
  /**
   * This is the root passed to bind; it is the same object as galleryParentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autocutButtonView;

  /**
   * A ConstraintLayout Group; visibility set on it applies to the views it references, so those
   * views can be shown or hidden together.
   */
  @NonNull
  public final Group autocutGroup;

  @NonNull
  public final TextView autocutNextButtonView;

  /**
   * A ConstraintLayout Barrier; it positions itself at the edge of the views it references.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final Group commonBottomButtonsGroup;

  @NonNull
  public final FrameLayout galleryAlbumsListContainer;

  @NonNull
  public final AppCompatImageView galleryBackView;

  @NonNull
  public final TextView galleryNextButtonView;

  /**
   * Typed only as View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View galleryNextParentView;

  /**
   * Not found by id; bind takes it from the root, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout galleryParentView;

  @NonNull
  public final TextView gallerySelectionDescription;

  @NonNull
  public final TabLayout galleryTabs;

  @NonNull
  public final ImageView galleryTitleArrowView;

  @NonNull
  public final TextView galleryTitleView;

  @NonNull
  public final LinearLayout galleryTitleViewContainer;

  @NonNull
  public final ViewPager2 galleryViewPager;

  @NonNull
  public final RecyclerView selectedItemsRecyclerView;

  /**
   * Private: instances come only from bind, which guarantees every argument is non-null.
   */
  private FragmentGalleryPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autocutButtonView, @NonNull Group autocutGroup,
      @NonNull TextView autocutNextButtonView, @NonNull Barrier bottomBarrier,
      @NonNull Group commonBottomButtonsGroup, @NonNull FrameLayout galleryAlbumsListContainer,
      @NonNull AppCompatImageView galleryBackView, @NonNull TextView galleryNextButtonView,
      @NonNull View galleryNextParentView, @NonNull ConstraintLayout galleryParentView,
      @NonNull TextView gallerySelectionDescription, @NonNull TabLayout galleryTabs,
      @NonNull ImageView galleryTitleArrowView, @NonNull TextView galleryTitleView,
      @NonNull LinearLayout galleryTitleViewContainer, @NonNull ViewPager2 galleryViewPager,
      @NonNull RecyclerView selectedItemsRecyclerView) {
    this.rootView = rootView;
    this.autocutButtonView = autocutButtonView;
    this.autocutGroup = autocutGroup;
    this.autocutNextButtonView = autocutNextButtonView;
    this.bottomBarrier = bottomBarrier;
    this.commonBottomButtonsGroup = commonBottomButtonsGroup;
    this.galleryAlbumsListContainer = galleryAlbumsListContainer;
    this.galleryBackView = galleryBackView;
    this.galleryNextButtonView = galleryNextButtonView;
    this.galleryNextParentView = galleryNextParentView;
    this.galleryParentView = galleryParentView;
    this.gallerySelectionDescription = gallerySelectionDescription;
    this.galleryTabs = galleryTabs;
    this.galleryTitleArrowView = galleryTitleArrowView;
    this.galleryTitleView = galleryTitleView;
    this.galleryTitleViewContainer = galleryTitleViewContainer;
    this.galleryViewPager = galleryViewPager;
    this.selectedItemsRecyclerView = selectedItemsRecyclerView;
  }

  /**
   * Returns the root as a ConstraintLayout instead of the plain View that ViewBinding declares.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * params from a parent.
   */
  @NonNull
  public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than the parent; the parent only shapes
    // the layout params. Attaching is left to addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_gallery_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryPagerBinding bind(@NonNull View rootView) {
    // Holds the id of the child being searched for, so on a break it names the first view that was
    // not found.
    int id;
    missingId: {
      id = R.id.autocutButtonView;
      // findChildViewById is generic and the result is assigned straight to the declared type. A
      // view under this id with a different class throws ClassCastException instead of reaching
      // the missing-view path.
      TextView autocutButtonView = ViewBindings.findChildViewById(rootView, id);
      if (autocutButtonView == null) {
        break missingId;
      }

      id = R.id.autocutGroup;
      Group autocutGroup = ViewBindings.findChildViewById(rootView, id);
      if (autocutGroup == null) {
        break missingId;
      }

      id = R.id.autocutNextButtonView;
      TextView autocutNextButtonView = ViewBindings.findChildViewById(rootView, id);
      if (autocutNextButtonView == null) {
        break missingId;
      }

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.commonBottomButtonsGroup;
      Group commonBottomButtonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (commonBottomButtonsGroup == null) {
        break missingId;
      }

      id = R.id.galleryAlbumsListContainer;
      FrameLayout galleryAlbumsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (galleryAlbumsListContainer == null) {
        break missingId;
      }

      id = R.id.galleryBackView;
      AppCompatImageView galleryBackView = ViewBindings.findChildViewById(rootView, id);
      if (galleryBackView == null) {
        break missingId;
      }

      id = R.id.galleryNextButtonView;
      TextView galleryNextButtonView = ViewBindings.findChildViewById(rootView, id);
      if (galleryNextButtonView == null) {
        break missingId;
      }

      id = R.id.galleryNextParentView;
      View galleryNextParentView = ViewBindings.findChildViewById(rootView, id);
      if (galleryNextParentView == null) {
        break missingId;
      }

      // The cast happens in the middle of the lookups. A root that is not a ConstraintLayout
      // throws ClassCastException here, after the first nine children have been found.
      ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

      id = R.id.gallerySelectionDescription;
      TextView gallerySelectionDescription = ViewBindings.findChildViewById(rootView, id);
      if (gallerySelectionDescription == null) {
        break missingId;
      }

      id = R.id.galleryTabs;
      TabLayout galleryTabs = ViewBindings.findChildViewById(rootView, id);
      if (galleryTabs == null) {
        break missingId;
      }

      id = R.id.galleryTitleArrowView;
      ImageView galleryTitleArrowView = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleArrowView == null) {
        break missingId;
      }

      id = R.id.galleryTitleView;
      TextView galleryTitleView = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleView == null) {
        break missingId;
      }

      id = R.id.galleryTitleViewContainer;
      LinearLayout galleryTitleViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleViewContainer == null) {
        break missingId;
      }

      id = R.id.galleryViewPager;
      ViewPager2 galleryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (galleryViewPager == null) {
        break missingId;
      }

      id = R.id.selectedItemsRecyclerView;
      RecyclerView selectedItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectedItemsRecyclerView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so no constructor argument is null.
      return new FragmentGalleryPagerBinding((ConstraintLayout) rootView, autocutButtonView,
          autocutGroup, autocutNextButtonView, bottomBarrier, commonBottomButtonsGroup,
          galleryAlbumsListContainer, galleryBackView, galleryNextButtonView,
          galleryNextParentView, galleryParentView, gallerySelectionDescription, galleryTabs,
          galleryTitleArrowView, galleryTitleView, galleryTitleViewContainer, galleryViewPager,
          selectedItemsRecyclerView);
    }
    // Only a break gets here. id still holds the failed lookup's id, and getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
