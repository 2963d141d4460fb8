/*
 * Binds the text editor layout. It resolves ten views under the ConstraintLayout root and uses the
 * root itself as editorTextParentView. The ten are a Barrier, a Space, an EditorTextActionsView,
 * an AutoSizeEditText, and two groups, each holding a TextView label, a LinearLayout container and
 * a RecyclerView. bind checks them in field order and builds the binding only when all are
 * present. inflate produces the tree and delegates to bind, so both entry points share the same
 * checks and throw the same exception on the first missing id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView;

public final class FragmentEditorTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper view, bound like any widget, so removing it or its id from the
   * layout makes bind throw.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final EditorTextActionsView editorTextActionsView;

  @NonNull
  public final TextView editorTextColorLabel;

  @NonNull
  public final LinearLayout editorTextColorParentView;

  @NonNull
  public final RecyclerView editorTextColorRecyclerView;

  @NonNull
  public final AutoSizeEditText editorTextInputText;

  /**
   * Required like the other views: a layout without it cannot be bound.
   */
  @NonNull
  public final Space editorTextKeyboardSpace;

  @NonNull
  public final ConstraintLayout editorTextParentView;

  @NonNull
  public final TextView editorTextTypefaceLabel;

  @NonNull
  public final LinearLayout editorTextTypefaceParentView;

  @NonNull
  public final RecyclerView editorTextTypefaceRecyclerView;

  /**
   * Private, with twelve parameters in field order; bind passes the root twice, as rootView and as
   * editorTextParentView.
   */
  private FragmentEditorTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier bottomBarrier, @NonNull EditorTextActionsView editorTextActionsView,
      @NonNull TextView editorTextColorLabel, @NonNull LinearLayout editorTextColorParentView,
      @NonNull RecyclerView editorTextColorRecyclerView,
      @NonNull AutoSizeEditText editorTextInputText, @NonNull Space editorTextKeyboardSpace,
      @NonNull ConstraintLayout editorTextParentView, @NonNull TextView editorTextTypefaceLabel,
      @NonNull LinearLayout editorTextTypefaceParentView,
      @NonNull RecyclerView editorTextTypefaceRecyclerView) {
    this.rootView = rootView;
    this.bottomBarrier = bottomBarrier;
    this.editorTextActionsView = editorTextActionsView;
    this.editorTextColorLabel = editorTextColorLabel;
    this.editorTextColorParentView = editorTextColorParentView;
    this.editorTextColorRecyclerView = editorTextColorRecyclerView;
    this.editorTextInputText = editorTextInputText;
    this.editorTextKeyboardSpace = editorTextKeyboardSpace;
    this.editorTextParentView = editorTextParentView;
    this.editorTextTypefaceLabel = editorTextTypefaceLabel;
    this.editorTextTypefaceParentView = editorTextTypefaceParentView;
    this.editorTextTypefaceRecyclerView = editorTextTypefaceRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here together with the addView below attaches the root at most once;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorTextBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its id for the error message.
    int id;
    // Ten lookups follow, each setting id before its search, with a single cast of the root
    // between the keyboard space and the typeface label.
    missingId: {
      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.editorTextActionsView;
      EditorTextActionsView editorTextActionsView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextActionsView == null) {
        break missingId;
      }

      id = R.id.editorTextColorLabel;
      TextView editorTextColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorLabel == null) {
        break missingId;
      }

      id = R.id.editorTextColorParentView;
      LinearLayout editorTextColorParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorParentView == null) {
        break missingId;
      }

      id = R.id.editorTextColorRecyclerView;
      RecyclerView editorTextColorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.editorTextInputText;
      AutoSizeEditText editorTextInputText = ViewBindings.findChildViewById(rootView, id);
      if (editorTextInputText == null) {
        break missingId;
      }

      id = R.id.editorTextKeyboardSpace;
      Space editorTextKeyboardSpace = ViewBindings.findChildViewById(rootView, id);
      if (editorTextKeyboardSpace == null) {
        break missingId;
      }

      // A cast instead of a lookup, so the root has no id check. A root that is not a
      // ConstraintLayout throws ClassCastException here, after seven lookups have already passed.
      ConstraintLayout editorTextParentView = (ConstraintLayout) rootView;

      id = R.id.editorTextTypefaceLabel;
      TextView editorTextTypefaceLabel = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceLabel == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceParentView;
      LinearLayout editorTextTypefaceParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceParentView == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceRecyclerView;
      RecyclerView editorTextTypefaceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceRecyclerView == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null, which is why every field can be
      // declared @NonNull.
      return new FragmentEditorTextBinding((ConstraintLayout) rootView, bottomBarrier,
          editorTextActionsView, editorTextColorLabel, editorTextColorParentView,
          editorTextColorRecyclerView, editorTextInputText, editorTextKeyboardSpace,
          editorTextParentView, editorTextTypefaceLabel, editorTextTypefaceParentView,
          editorTextTypefaceRecyclerView);
    }
    // For example, with the typeface RecyclerView missing and everything else present, the block
    // breaks on the last check, id equals R.id.editorTextTypefaceRecyclerView, and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
