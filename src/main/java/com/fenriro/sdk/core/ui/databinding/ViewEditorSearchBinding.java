package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;

/**
 * Bindings for view_editor_search. Its views are inflated straight into the parent passed in, and
 * getRoot() returns that parent.
 */
public final class ViewEditorSearchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView editorSearchCancelButton;

  @NonNull
  public final AppCompatImageView editorSearchClearButton;

  @NonNull
  public final EditText editorSearchTextView;

  private ViewEditorSearchBinding(@NonNull View rootView,
      @NonNull TextView editorSearchCancelButton,
      @NonNull AppCompatImageView editorSearchClearButton,
      @NonNull EditText editorSearchTextView) {
    this.rootView = rootView;
    this.editorSearchCancelButton = editorSearchCancelButton;
    this.editorSearchClearButton = editorSearchClearButton;
    this.editorSearchTextView = editorSearchTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory: the layout's views attach to it, and it is the view that is bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_editor_search, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break reports exactly the first missing view.
    missingId: {
      id = R.id.editorSearchCancelButton;
      TextView editorSearchCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchCancelButton == null) {
        break missingId;
      }

      id = R.id.editorSearchClearButton;
      AppCompatImageView editorSearchClearButton = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchClearButton == null) {
        break missingId;
      }

      id = R.id.editorSearchTextView;
      EditText editorSearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchTextView == null) {
        break missingId;
      }

      return new ViewEditorSearchBinding(rootView, editorSearchCancelButton,
          editorSearchClearButton, editorSearchTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
