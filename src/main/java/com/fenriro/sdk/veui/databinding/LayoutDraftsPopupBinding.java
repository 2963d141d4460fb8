/*
 * Gives the draft options popup typed access to its delete and edit buttons. The only inflate
 * takes an explicit parent and hands the root to bind. bind looks up the delete button before the
 * edit button and returns a binding only when both are found.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Binds layout_drafts_popup, the edit/delete menu of a draft.
 */
public final class LayoutDraftsPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView draftOptionsDeleteButton;

  @NonNull
  public final TextView draftOptionsEditButton;

  private LayoutDraftsPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView draftOptionsDeleteButton, @NonNull TextView draftOptionsEditButton) {
    this.rootView = rootView;
    this.draftOptionsDeleteButton = draftOptionsDeleteButton;
    this.draftOptionsEditButton = draftOptionsEditButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDraftsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, since attaching calls addView on it;
    // otherwise it only shapes the root's layout params.
    View root = inflater.inflate(R.layout.layout_drafts_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDraftsPopupBinding bind(@NonNull View rootView) {
    int id;
    // A missing delete button is reported even when the edit button is missing too, because the
    // lookups stop at the first failure.
    missingId: {
      id = R.id.draftOptionsDeleteButton;
      TextView draftOptionsDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsDeleteButton == null) {
        break missingId;
      }

      id = R.id.draftOptionsEditButton;
      TextView draftOptionsEditButton = ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsEditButton == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only when both buttons exist.
      return new LayoutDraftsPopupBinding((ConstraintLayout) rootView, draftOptionsDeleteButton,
          draftOptionsEditButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
