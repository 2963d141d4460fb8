/*
 * Binds the layout_wait_dialog layout, which is inflated straight into a given parent, so the
 * parent itself becomes the binding's root. bind requires a blur view and an image view found by
 * ID under the root and throws an exception naming the first one that is missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.blur.BlurView;

public final class LayoutWaitDialogBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BlurView waitDialogBlurView;

  @NonNull
  public final AppCompatImageView waitDialogImageView;

  private LayoutWaitDialogBinding(@NonNull View rootView,
      @NonNull BlurView waitDialogBlurView, @NonNull AppCompatImageView waitDialogImageView) {
    this.rootView = rootView;
    this.waitDialogBlurView = waitDialogBlurView;
    this.waitDialogImageView = waitDialogImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWaitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is checked explicitly because the layout is added to it and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to it, and bind
    // then looks them up under that parent.
    inflater.inflate(R.layout.layout_wait_dialog, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutWaitDialogBinding bind(@NonNull View rootView) {
    // id keeps the ID being searched so the error can name it.
    int id;
    missingId: {
      id = R.id.waitDialogBlurView;
      BlurView waitDialogBlurView = ViewBindings.findChildViewById(rootView, id);
      if (waitDialogBlurView == null) {
        break missingId;
      }

      id = R.id.waitDialogImageView;
      AppCompatImageView waitDialogImageView = ViewBindings.findChildViewById(rootView, id);
      if (waitDialogImageView == null) {
        break missingId;
      }

      return new LayoutWaitDialogBinding(rootView, waitDialogBlurView, waitDialogImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
