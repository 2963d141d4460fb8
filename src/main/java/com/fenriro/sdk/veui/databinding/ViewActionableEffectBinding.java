/*
 * Binds the four child views of the actionable effect layout: a circular progress indicator, a
 * download image, a bordered thumbnail and a title. inflate adds the layout's views straight into
 * the required parent and then binds from that parent, so the binding's root is the ViewGroup the
 * caller passed. bind checks each child in a fixed order and throws on the first one that is
 * missing.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ViewActionableEffectBinding {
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

  private ViewActionableEffectBinding(@NonNull View rootView,
      @NonNull CircularProgressIndicator downloadingAnimationView,
      @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
      @NonNull TextView effectTitleView) {
    this.rootView = rootView;
    this.downloadingAnimationView = downloadingAnimationView;
    this.effectDownloadBtn = effectDownloadBtn;
    this.effectImageView = effectImageView;
    this.effectTitleView = effectTitleView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewActionableEffectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views under parent, so the lookups in bind
    // run against parent itself.
    inflater.inflate(R.layout.view_actionable_effect, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewActionableEffectBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in 'id'.
    int id;
    // Example: if only effectImageView is absent, the first two lookups succeed, id holds
    // R.id.effectImageView at the break, and the message carries that resource name.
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

      // rootView is stored as a plain View, so no cast is made and any view type can serve as the
      // root.
      return new ViewActionableEffectBinding(rootView, downloadingAnimationView, effectDownloadBtn,
          effectImageView, effectTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
