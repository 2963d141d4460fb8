/*
 * Binds the fragment_loading layout: a ConstraintLayout root with three TextViews and an
 * AppCompatSeekBar, each found by id in bind and kept in a final field. inflate inflates the
 * layout and hands the root to bind. bind throws at the first child that is missing, so every
 * field of a returned binding is set.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.veui.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentLoadingBinding {
  @NonNull
  public final TextView loadingScreenCancelButton;

  @NonNull
  public final TextView loadingScreenDescriptionView;

  /**
   * Typed as AppCompatSeekBar, so the cast in bind fails if the layout uses a view that is not
   * this class or a subclass of it.
   */
  @NonNull
  public final AppCompatSeekBar loadingScreenProgressView;

  @NonNull
  public final TextView loadingScreenTitleView;

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private; reached only from bind once all four lookups have succeeded.
   */
  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView loadingScreenCancelButton,
      @NonNull TextView loadingScreenDescriptionView,
      @NonNull AppCompatSeekBar loadingScreenProgressView,
      @NonNull TextView loadingScreenTitleView) {
    this.rootView = rootView;
    this.loadingScreenCancelButton = loadingScreenCancelButton;
    this.loadingScreenDescriptionView = loadingScreenDescriptionView;
    this.loadingScreenProgressView = loadingScreenProgressView;
    this.loadingScreenTitleView = loadingScreenTitleView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params for the root; attachToRoot is false
    // because adding happens just below.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // A break lands after this block with id set to the child that was not found.
    missingId: {
      id = R.id.loadingScreenCancelButton;
      TextView loadingScreenCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenCancelButton == null) {
        break missingId;
      }

      id = R.id.loadingScreenDescriptionView;
      TextView loadingScreenDescriptionView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenDescriptionView == null) {
        break missingId;
      }

      id = R.id.loadingScreenProgressView;
      AppCompatSeekBar loadingScreenProgressView = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenProgressView == null) {
        break missingId;
      }

      id = R.id.loadingScreenTitleView;
      TextView loadingScreenTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenTitleView == null) {
        break missingId;
      }

      // The root is cast here only, after all four lookups; a root that is not a ConstraintLayout
      // throws ClassCastException.
      return new FragmentLoadingBinding((ConstraintLayout) rootView, loadingScreenCancelButton,
          loadingScreenDescriptionView, loadingScreenProgressView, loadingScreenTitleView);
    }
    // For example, if only the progress view is absent, the two lookups before it succeed, the
    // title lookup never runs, and the message names the progress view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
