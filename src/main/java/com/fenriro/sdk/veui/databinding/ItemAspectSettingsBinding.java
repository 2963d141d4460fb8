/*
 * Binds one aspect settings item: a LinearLayout root holding a description TextView and a
 * BorderedImageView. inflate builds item_aspect_settings and passes its root to bind. bind finds
 * both children by id, takes the root itself as aspectSettingsParent, and builds the binding. If a
 * child is missing, a NullPointerException names its resource.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

public final class ItemAspectSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aspectSettingsDescription;

  @NonNull
  public final BorderedImageView aspectSettingsImage;

  @NonNull
  public final LinearLayout aspectSettingsParent;

  private ItemAspectSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView aspectSettingsDescription, @NonNull BorderedImageView aspectSettingsImage,
      @NonNull LinearLayout aspectSettingsParent) {
    this.rootView = rootView;
    this.aspectSettingsDescription = aspectSettingsDescription;
    this.aspectSettingsImage = aspectSettingsImage;
    this.aspectSettingsParent = aspectSettingsParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can derive LayoutParams from it; adding the view
    // happens below, and only when attachToParent is true with a non-null parent.
    View root = inflater.inflate(R.layout.item_aspect_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAspectSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup records its id first, so a break leaves id naming the missing view. The
    // description is checked before the image, so if both are absent the description is reported.
    missingId: {
      id = R.id.aspectSettingsDescription;
      TextView aspectSettingsDescription = ViewBindings.findChildViewById(rootView, id);
      if (aspectSettingsDescription == null) {
        break missingId;
      }

      id = R.id.aspectSettingsImage;
      BorderedImageView aspectSettingsImage = ViewBindings.findChildViewById(rootView, id);
      if (aspectSettingsImage == null) {
        break missingId;
      }

      // The root carries this id and a descendant search cannot match it, so it is cast directly;
      // aspectSettingsParent and rootView end up as the same object.
      LinearLayout aspectSettingsParent = (LinearLayout) rootView;

      // Reached only when both lookups succeeded; a root that is not a LinearLayout would already
      // have failed the cast above.
      return new ItemAspectSettingsBinding((LinearLayout) rootView, aspectSettingsDescription,
          aspectSettingsImage, aspectSettingsParent);
    }
    // Converts the stored id into its full resource name, such as package:id/aspectSettingsImage,
    // for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
