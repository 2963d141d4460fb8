/*
 * Binds the item_pip_layout layout, with its description text, bordered image and the LinearLayout
 * root. The inflate overloads inflate the layout, optionally add it to a parent, and call bind.
 * bind looks up both children and builds the binding only if both exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;

import androidx.viewbinding.ViewBindings;

public final class ItemPipLayoutBinding {
  /**
   * Returned by getRoot; bind also stores this same object as pipLayoutSettingParent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pipLayoutSettingDescription;

  @NonNull
  public final BorderedImageView pipLayoutSettingImage;

  @NonNull
  public final LinearLayout pipLayoutSettingParent;

  private ItemPipLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pipLayoutSettingDescription,
      @NonNull BorderedImageView pipLayoutSettingImage,
      @NonNull LinearLayout pipLayoutSettingParent) {
    this.rootView = rootView;
    this.pipLayoutSettingDescription = pipLayoutSettingDescription;
    this.pipLayoutSettingImage = pipLayoutSettingImage;
    this.pipLayoutSettingParent = pipLayoutSettingParent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only derives LayoutParams; addView attaches the view, so a null
    // parent combined with attachToParent true is not allowed.
    View root = inflater.inflate(R.layout.item_pip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPipLayoutBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing; id holds its resource id.
    int id;
    // The description is checked before the image, so if both are absent the exception names
    // pipLayoutSettingDescription.
    missingId: {
      id = R.id.pipLayoutSettingDescription;
      TextView pipLayoutSettingDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pipLayoutSettingDescription == null) {
        break missingId;
      }

      id = R.id.pipLayoutSettingImage;
      BorderedImageView pipLayoutSettingImage = (BorderedImageView) ViewBindings.findChildViewById(rootView, id);
      if (pipLayoutSettingImage == null) {
        break missingId;
      }

      // The parent view is the root itself and is cast only after both lookups pass, so a missing
      // child is reported before a wrong root type.
      LinearLayout pipLayoutSettingParent = (LinearLayout) rootView;

      return new ItemPipLayoutBinding((LinearLayout) rootView, pipLayoutSettingDescription,
          pipLayoutSettingImage, pipLayoutSettingParent);
    }
    // Runs only after a break; getResourceName turns the stored int id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
