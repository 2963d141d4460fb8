/*
 * Binds the config viewer layout, a LinearLayout root holding a close image and a text view.
 * inflate builds the layout detached, optionally adds it to parent, and passes the new root to
 * bind. bind looks up the two children by id and reuses the root itself as
 * editorConfigViewerParentView, so that field and getRoot return the same object.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewEditorConfigViewerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView editorConfigViewerCloseView;

  @NonNull
  public final LinearLayout editorConfigViewerParentView;

  @NonNull
  public final TextView editorConfigViewerText;

  private ViewEditorConfigViewerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView editorConfigViewerCloseView,
      @NonNull LinearLayout editorConfigViewerParentView,
      @NonNull TextView editorConfigViewerText) {
    this.rootView = rootView;
    this.editorConfigViewerCloseView = editorConfigViewerCloseView;
    this.editorConfigViewerParentView = editorConfigViewerParentView;
    this.editorConfigViewerText = editorConfigViewerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout parameters; attaching happens below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_editor_config_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorConfigViewerBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in 'id'.
    int id;
    missingId: {
      id = R.id.editorConfigViewerCloseView;
      AppCompatImageView editorConfigViewerCloseView = ViewBindings.findChildViewById(rootView, id);
      if (editorConfigViewerCloseView == null) {
        break missingId;
      }

      // Taken directly from rootView rather than by id, so id is not updated for it, and a root
      // that is not a LinearLayout fails with ClassCastException instead of the missing-view
      // message.
      LinearLayout editorConfigViewerParentView = (LinearLayout) rootView;

      // If the text is missing, the message names editorConfigViewerText, because id is reassigned
      // just before the lookup.
      id = R.id.editorConfigViewerText;
      TextView editorConfigViewerText = ViewBindings.findChildViewById(rootView, id);
      if (editorConfigViewerText == null) {
        break missingId;
      }

      return new ViewEditorConfigViewerBinding((LinearLayout) rootView,
          editorConfigViewerCloseView, editorConfigViewerParentView, editorConfigViewerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
