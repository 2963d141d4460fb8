/*
 * Binds the fragment_preview layout, a ConstraintLayout root with five required children. inflate
 * creates the tree without attaching it through the inflater, attaches it by addView when asked,
 * and then calls bind. bind finds each child by id in order and throws a NullPointerException
 * naming the first one that is absent. The root is only cast to ConstraintLayout when the binding
 * is built, after all lookups have succeeded.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedConstraintLayout;
import com.fenriro.sdk.core.ui.widget.blur.BlurView;
import com.fenriro.sdk.gallery.R;

public final class FragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView previewActionBtn;

  @NonNull
  public final BlurView previewBlurView;

  @NonNull
  public final RoundedConstraintLayout previewContainer;

  @NonNull
  public final ImageView previewImageView;

  @NonNull
  public final SurfaceView previewVideoSurface;

  private FragmentPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView previewActionBtn, @NonNull BlurView previewBlurView,
      @NonNull RoundedConstraintLayout previewContainer, @NonNull ImageView previewImageView,
      @NonNull SurfaceView previewVideoSurface) {
    this.rootView = rootView;
    this.previewActionBtn = previewActionBtn;
    this.previewBlurView = previewBlurView;
    this.previewContainer = previewContainer;
    this.previewImageView = previewImageView;
    this.previewVideoSurface = previewVideoSurface;
  }

  /**
   * The root is exposed here as a ConstraintLayout, not as the plain View that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is left unattached and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root, not the parent, and addView then
    // attaches it. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Any break out of this block leaves id on the lookup that failed. For example, a missing
    // previewBlurView leaves id set to R.id.previewBlurView.
    missingId: {
      id = R.id.previewActionBtn;
      TextView previewActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (previewActionBtn == null) {
        break missingId;
      }

      id = R.id.previewBlurView;
      BlurView previewBlurView = ViewBindings.findChildViewById(rootView, id);
      if (previewBlurView == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      RoundedConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewImageView;
      ImageView previewImageView = ViewBindings.findChildViewById(rootView, id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.previewVideoSurface;
      SurfaceView previewVideoSurface = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoSurface == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all five children were found, so a root of the
      // wrong class throws ClassCastException only then.
      return new FragmentPreviewBinding((ConstraintLayout) rootView, previewActionBtn,
          previewBlurView, previewContainer, previewImageView, previewVideoSurface);
    }
    // getResourceName converts the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
