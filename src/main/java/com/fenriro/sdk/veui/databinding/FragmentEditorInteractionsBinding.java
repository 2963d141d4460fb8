/*
 * Binds the interactions list layout. bind finds a close ImageView, two TextViews and a
 * RecyclerView under the ConstraintLayout root, then passes all four plus the root to the private
 * constructor. No public field refers to the root, so getRoot is the only way to reach it. Callers
 * either call inflate, which builds the tree and binds it, or call bind on a tree they have
 * already inflated from the same layout.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class FragmentEditorInteractionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editorInteractionsCloseBtn;

  @NonNull
  public final TextView editorInteractionsDesc;

  @NonNull
  public final RecyclerView editorInteractionsRecyclerView;

  @NonNull
  public final TextView editorInteractionsTitle;

  private FragmentEditorInteractionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView editorInteractionsCloseBtn, @NonNull TextView editorInteractionsDesc,
      @NonNull RecyclerView editorInteractionsRecyclerView,
      @NonNull TextView editorInteractionsTitle) {
    this.rootView = rootView;
    this.editorInteractionsCloseBtn = editorInteractionsCloseBtn;
    this.editorInteractionsDesc = editorInteractionsDesc;
    this.editorInteractionsRecyclerView = editorInteractionsRecyclerView;
    this.editorInteractionsTitle = editorInteractionsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorInteractionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching happens in the next step if asked for, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_editor_interactions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its id for the error message.
    int id;
    // The checks run in the order close button, description, RecyclerView, title. The first null
    // ends the block and is reported by the throw, and later views are never searched.
    missingId: {
      id = R.id.editorInteractionsCloseBtn;
      // findChildViewById searches below rootView and skips rootView itself, so these ids must sit
      // on descendants of the root.
      ImageView editorInteractionsCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionsDesc;
      TextView editorInteractionsDesc = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsDesc == null) {
        break missingId;
      }

      id = R.id.editorInteractionsRecyclerView;
      RecyclerView editorInteractionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.editorInteractionsTitle;
      TextView editorInteractionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsTitle == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a view of another type throws ClassCastException
      // here, after all four lookups have succeeded.
      return new FragmentEditorInteractionsBinding((ConstraintLayout) rootView,
          editorInteractionsCloseBtn, editorInteractionsDesc, editorInteractionsRecyclerView,
          editorInteractionsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
