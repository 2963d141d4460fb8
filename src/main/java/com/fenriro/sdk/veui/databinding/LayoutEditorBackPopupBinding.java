/*
 * Holds typed references to the two text buttons of the editor back popup layout, whose root is a
 * ConstraintLayout. Callers either use an inflate overload or pass an already inflated view to
 * bind, and both paths end in bind. bind looks up each required child by id and builds the holder
 * only when every child is found. The fields are final, so a holder keeps the views found at bind
 * time, and a missing child makes bind throw rather than return a partial holder.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class LayoutEditorBackPopupBinding {
  @NonNull
  public final TextView editorDiscardChangesButton;

  @NonNull
  public final TextView editorUpdateDraftButton;

  @NonNull
  private final ConstraintLayout rootView;

  private LayoutEditorBackPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView editorDiscardChangesButton, @NonNull TextView editorUpdateDraftButton) {
    this.rootView = rootView;
    this.editorDiscardChangesButton = editorDiscardChangesButton;
    this.editorUpdateDraftButton = editorUpdateDraftButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditorBackPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditorBackPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout parameters; attaching is done by hand
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_editor_back_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditorBackPopupBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in 'id'.
    int id;
    // Children are checked in declaration order, so when both are absent the message names
    // editorDiscardChangesButton, the first one looked up.
    missingId: {
      id = R.id.editorDiscardChangesButton;
      TextView editorDiscardChangesButton = ViewBindings.findChildViewById(rootView, id);
      if (editorDiscardChangesButton == null) {
        break missingId;
      }

      id = R.id.editorUpdateDraftButton;
      TextView editorUpdateDraftButton = ViewBindings.findChildViewById(rootView, id);
      if (editorUpdateDraftButton == null) {
        break missingId;
      }

      // The cast runs only after both children are found; a root that is not a ConstraintLayout
      // then throws ClassCastException instead of the missing-view exception.
      return new LayoutEditorBackPopupBinding((ConstraintLayout) rootView,
          editorDiscardChangesButton, editorUpdateDraftButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
