/*
 * Binds the editor board layout, exposing only its delete image. inflate places the layout's views
 * into a required parent and binds from that parent, so getRoot returns the caller's ViewGroup;
 * bind alone can be used on any view that contains the delete image.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewEditorBoardBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorBoardDeleteImage;

  private ViewEditorBoardBinding(@NonNull View rootView,
      @NonNull ImageView editorBoardDeleteImage) {
    this.rootView = rootView;
    this.editorBoardDeleteImage = editorBoardDeleteImage;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorBoardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_editor_board, parent);
    // Binding from parent works because the two-argument inflate has already attached the new
    // views to it.
    return bind(parent);
  }

  @NonNull
  public static ViewEditorBoardBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in 'id'.
    int id;
    // With a single required child, the missing-view message can only name editorBoardDeleteImage.
    missingId: {
      id = R.id.editorBoardDeleteImage;
      ImageView editorBoardDeleteImage = ViewBindings.findChildViewById(rootView, id);
      if (editorBoardDeleteImage == null) {
        break missingId;
      }

      return new ViewEditorBoardBinding(rootView, editorBoardDeleteImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
