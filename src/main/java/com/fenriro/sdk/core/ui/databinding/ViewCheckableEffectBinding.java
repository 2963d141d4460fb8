/*
 * Binds the view_checkable_effect layout, which is inflated directly into a required parent that
 * then serves as the binding root. bind looks up a progress indicator, a download button image, a
 * bordered image and a title text by ID, in that order, and throws an exception naming the first
 * one absent. The fields are therefore non-null whenever a binding exists.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ViewCheckableEffectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularProgressIndicator downloadingAnimationView;

  @NonNull
  public final ImageView effectDownloadBtn;

  @NonNull
  public final BorderedImageView effectImageView;

  @NonNull
  public final TextView effectTitleView;

  private ViewCheckableEffectBinding(@NonNull View rootView,
      @NonNull CircularProgressIndicator downloadingAnimationView,
      @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
      @NonNull TextView effectTitleView) {
    this.rootView = rootView;
    this.downloadingAnimationView = downloadingAnimationView;
    this.effectDownloadBtn = effectDownloadBtn;
    this.effectImageView = effectImageView;
    this.effectTitleView = effectTitleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCheckableEffectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent becomes the root, so a null parent is rejected before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a non-null parent and no attach flag adds the layout's views to parent; bind
    // then searches under parent rather than under a separately inflated root.
    inflater.inflate(R.layout.view_checkable_effect, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewCheckableEffectBinding bind(@NonNull View rootView) {
    // Records the ID of the current lookup for the error message after the block.
    int id;
    // A break jumps past the return to the throw; reaching the return means all four views were
    // found.
    missingId: {
      id = R.id.downloadingAnimationView;
      CircularProgressIndicator downloadingAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (downloadingAnimationView == null) {
        break missingId;
      }

      id = R.id.effectDownloadBtn;
      ImageView effectDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (effectDownloadBtn == null) {
        break missingId;
      }

      id = R.id.effectImageView;
      BorderedImageView effectImageView = ViewBindings.findChildViewById(rootView, id);
      if (effectImageView == null) {
        break missingId;
      }

      id = R.id.effectTitleView;
      TextView effectTitleView = ViewBindings.findChildViewById(rootView, id);
      if (effectTitleView == null) {
        break missingId;
      }

      return new ViewCheckableEffectBinding(rootView, downloadingAnimationView, effectDownloadBtn,
          effectImageView, effectTitleView);
    }
    // getResourceName turns the numeric ID into its "package:id/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
