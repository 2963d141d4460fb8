/*
 * Binds the view_control layout, inflated directly into a required parent that becomes the binding
 * root. bind finds an image, a title text, its containing linear layout and a subtitle text by ID,
 * in that order. It throws on the first one that is missing, so a returned binding always has all
 * four.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.PermanentImageView;

public final class ViewControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final PermanentImageView titledImageImage;

  @NonNull
  public final TextView titledImageText;

  @NonNull
  public final LinearLayout titledImageTextContainer;

  @NonNull
  public final TextView titledImageTextSubtitle;

  private ViewControlBinding(@NonNull View rootView, @NonNull PermanentImageView titledImageImage,
      @NonNull TextView titledImageText, @NonNull LinearLayout titledImageTextContainer,
      @NonNull TextView titledImageTextSubtitle) {
    this.rootView = rootView;
    this.titledImageImage = titledImageImage;
    this.titledImageText = titledImageText;
    this.titledImageTextContainer = titledImageTextContainer;
    this.titledImageTextSubtitle = titledImageTextSubtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejected early because the parent is both the inflate target and the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent; bind then receives parent, so getRoot returns parent
    // rather than the layout's top view.
    inflater.inflate(R.layout.view_control, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewControlBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress so a failure can name it.
    int id;
    // Each failed lookup breaks to the throw below, and the lookups after it are skipped.
    missingId: {
      id = R.id.titledImageImage;
      PermanentImageView titledImageImage = ViewBindings.findChildViewById(rootView, id);
      if (titledImageImage == null) {
        break missingId;
      }

      id = R.id.titledImageText;
      TextView titledImageText = ViewBindings.findChildViewById(rootView, id);
      if (titledImageText == null) {
        break missingId;
      }

      id = R.id.titledImageTextContainer;
      LinearLayout titledImageTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (titledImageTextContainer == null) {
        break missingId;
      }

      id = R.id.titledImageTextSubtitle;
      TextView titledImageTextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (titledImageTextSubtitle == null) {
        break missingId;
      }

      return new ViewControlBinding(rootView, titledImageImage, titledImageText,
          titledImageTextContainer, titledImageTextSubtitle);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
