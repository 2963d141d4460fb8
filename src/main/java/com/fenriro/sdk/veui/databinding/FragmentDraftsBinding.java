/*
 * Binds the drafts screen layout. inflate turns the layout into views, and bind finds the back
 * button, the empty-state TextView, the RecyclerView and the title under the root. It then wraps
 * them and the root in one immutable object. The root is kept twice, as rootView for getRoot and
 * as draftsParentView, so both refer to the same ConstraintLayout. Lookups run in field order and
 * stop at the first miss, which is reported by its resource name.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class FragmentDraftsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView draftsBackView;

  @NonNull
  public final TextView draftsEmptyDescriptionView;

  @NonNull
  public final ConstraintLayout draftsParentView;

  @NonNull
  public final RecyclerView draftsRecyclerView;

  @NonNull
  public final TextView draftsTitleView;

  private FragmentDraftsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView draftsBackView,
      @NonNull TextView draftsEmptyDescriptionView,
      @NonNull ConstraintLayout draftsParentView,
      @NonNull RecyclerView draftsRecyclerView,
      @NonNull TextView draftsTitleView) {
    this.rootView = rootView;
    this.draftsBackView = draftsBackView;
    this.draftsEmptyDescriptionView = draftsEmptyDescriptionView;
    this.draftsParentView = draftsParentView;
    this.draftsRecyclerView = draftsRecyclerView;
    this.draftsTitleView = draftsTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_drafts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDraftsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its id for the error message.
    int id;
    // Labeled block: each failed check jumps past the constructor call to the throw below, so a
    // successful bind can only leave through the return inside the block.
    missingId: {
      id = R.id.draftsBackView;
      AppCompatImageView draftsBackView = ViewBindings.findChildViewById(rootView, id);
      if (draftsBackView == null) {
        break missingId;
      }

      id = R.id.draftsEmptyDescriptionView;
      TextView draftsEmptyDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (draftsEmptyDescriptionView == null) {
        break missingId;
      }

      // The parent view is the root itself, not a child, so there is nothing to look up and no
      // failure case for it; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout draftsParentView = (ConstraintLayout) rootView;

      id = R.id.draftsRecyclerView;
      RecyclerView draftsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (draftsRecyclerView == null) {
        break missingId;
      }

      id = R.id.draftsTitleView;
      TextView draftsTitleView = ViewBindings.findChildViewById(rootView, id);
      if (draftsTitleView == null) {
        break missingId;
      }

      return new FragmentDraftsBinding((ConstraintLayout) rootView, draftsBackView,
          draftsEmptyDescriptionView, draftsParentView, draftsRecyclerView, draftsTitleView);
    }
    // Only the first missing view is reported: if both the RecyclerView and the title were absent,
    // the message names the RecyclerView, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
