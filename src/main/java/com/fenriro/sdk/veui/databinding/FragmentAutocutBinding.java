/*
 * Builds the view holder for the auto cut screen: either inflate creates the layout and hands its
 * root to bind, or a caller passes an existing root to bind directly. bind looks up fourteen child
 * views in a fixed order, from autocutBackView to processingTextView, and gives them to the
 * private constructor only when all are present. The first missing view stops the search and is
 * named in the NullPointerException thrown at the end. Three of the views are ConstraintLayout
 * Groups, found and kept like any other view.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of fragment_autocut, the auto cut screen. Once built, every field is non-null,
 * because bind throws instead of leaving a view unset.
 */
public final class FragmentAutocutBinding implements ViewBinding {
  /**
   * Returned by getRoot; filled by casting the view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final ImageView autocutBackView;
  @NonNull
  public final TextView autocutCancelButton;
  @NonNull
  public final TextView autocutDoneButton;
  @NonNull
  public final TextView autocutErrorButton;
  /**
   * A ConstraintLayout Group changes the visibility of the views it references together.
   */
  @NonNull
  public final Group autoCutErrorGroup;
  /**
   * Declared as a plain View, so any view type with this id in the layout satisfies bind.
   */
  @NonNull
  public final View autocutLoadingBackground;
  @NonNull
  public final Group autocutLoadingGroup;
  @NonNull
  public final ImageView autocutPlayButton;
  @NonNull
  public final RecyclerView autocutThemesRecyclerView;
  /**
   * A view of another type with this id would make the typed assignment in bind throw
   * ClassCastException.
   */
  @NonNull
  public final SurfaceView autocutVideoPreview;
  @NonNull
  public final TextView autocutWarningSubtitle;
  @NonNull
  public final ImageView imagePreview;
  @NonNull
  public final Group presentingGroup;
  @NonNull
  public final TextView processingTextView;
  /**
   * Private: only bind builds an instance, after every view has been found.
   */
  private FragmentAutocutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView autocutBackView,
      @NonNull TextView autocutCancelButton,
      @NonNull TextView autocutDoneButton,
      @NonNull TextView autocutErrorButton,
      @NonNull Group autoCutErrorGroup,
      @NonNull View autocutLoadingBackground,
      @NonNull Group autocutLoadingGroup,
      @NonNull ImageView autocutPlayButton,
      @NonNull RecyclerView autocutThemesRecyclerView,
      @NonNull SurfaceView autocutVideoPreview,
      @NonNull TextView autocutWarningSubtitle,
      @NonNull ImageView imagePreview,
      @NonNull Group presentingGroup,
      @NonNull TextView processingTextView) {
    this.rootView = rootView;
    this.autocutBackView = autocutBackView;
    this.autocutCancelButton = autocutCancelButton;
    this.autocutDoneButton = autocutDoneButton;
    this.autocutErrorButton = autocutErrorButton;
    this.autoCutErrorGroup = autoCutErrorGroup;
    this.autocutLoadingBackground = autocutLoadingBackground;
    this.autocutLoadingGroup = autocutLoadingGroup;
    this.autocutPlayButton = autocutPlayButton;
    this.autocutThemesRecyclerView = autocutThemesRecyclerView;
    this.autocutVideoPreview = autocutVideoPreview;
    this.autocutWarningSubtitle = autocutWarningSubtitle;
    this.imagePreview = imagePreview;
    this.presentingGroup = presentingGroup;
    this.processingTextView = processingTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated unattached, without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false makes inflate return this layout's root, not the parent, so bind
    // receives the root it expects; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_autocut, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its id for the error message.
    int id;
    // Any failed lookup breaks out here, skipping the return below; the views are checked in field
    // order, so only the first missing one is reported.
    missingId: {
      id = R.id.autocutBackView;
      ImageView autocutBackView = ViewBindings.findChildViewById(rootView, id);
      if (autocutBackView == null) {
        break missingId;
      }

      id = R.id.autocutCancelButton;
      TextView autocutCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutCancelButton == null) {
        break missingId;
      }

      id = R.id.autocutDoneButton;
      TextView autocutDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutDoneButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorButton;
      TextView autocutErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorButton == null) {
        break missingId;
      }

      id = R.id.autoCutErrorGroup;
      // A Group is looked up by id like any other child view.
      Group autoCutErrorGroup = ViewBindings.findChildViewById(rootView, id);
      if (autoCutErrorGroup == null) {
        break missingId;
      }

      id = R.id.autocutLoadingBackground;
      View autocutLoadingBackground = ViewBindings.findChildViewById(rootView, id);
      if (autocutLoadingBackground == null) {
        break missingId;
      }

      id = R.id.autocutLoadingGroup;
      Group autocutLoadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (autocutLoadingGroup == null) {
        break missingId;
      }

      id = R.id.autocutPlayButton;
      ImageView autocutPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutPlayButton == null) {
        break missingId;
      }

      id = R.id.autocutThemesRecyclerView;
      RecyclerView autocutThemesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (autocutThemesRecyclerView == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreview;
      SurfaceView autocutVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (autocutVideoPreview == null) {
        break missingId;
      }

      id = R.id.autocutWarningSubtitle;
      TextView autocutWarningSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (autocutWarningSubtitle == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.presentingGroup;
      Group presentingGroup = ViewBindings.findChildViewById(rootView, id);
      if (presentingGroup == null) {
        break missingId;
      }

      id = R.id.processingTextView;
      TextView processingTextView = ViewBindings.findChildViewById(rootView, id);
      if (processingTextView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root must be a ConstraintLayout, or
      // this cast throws.
      return new FragmentAutocutBinding((ConstraintLayout) rootView, autocutBackView,
          autocutCancelButton, autocutDoneButton, autocutErrorButton, autoCutErrorGroup,
          autocutLoadingBackground, autocutLoadingGroup, autocutPlayButton,
          autocutThemesRecyclerView, autocutVideoPreview, autocutWarningSubtitle,
          imagePreview, presentingGroup, processingTextView);
    }
    // getResourceName gives the full resource name, e.g. one ending in :id/processingTextView when
    // that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that inflate this layout get this exception from inflate too, since inflate ends in
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
