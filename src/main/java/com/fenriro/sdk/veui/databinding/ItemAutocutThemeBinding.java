/*
 * Binds one theme item: a LinearLayout root holding a BorderedImageView and a title TextView.
 * inflate builds item_autocut_theme, optionally adds it to a non-null parent, and passes it to
 * bind. bind looks up both children by id before building the binding. If either child is missing,
 * binding fails with a NullPointerException naming its resource.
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

public final class ItemAutocutThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BorderedImageView autocutThemeImage;

  @NonNull
  public final TextView themeTitle;

  private ItemAutocutThemeBinding(@NonNull LinearLayout rootView,
      @NonNull BorderedImageView autocutThemeImage, @NonNull TextView themeTitle) {
    this.rootView = rootView;
    this.autocutThemeImage = autocutThemeImage;
    this.themeTitle = themeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams here; attachment happens afterwards, by hand and
    // only on request.
    View root = inflater.inflate(R.layout.item_autocut_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocutThemeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // id is written before each search, so a break leaves it naming the missing child. The image
    // is checked first and is reported when both children are absent.
    missingId: {
      id = R.id.autocutThemeImage;
      BorderedImageView autocutThemeImage = ViewBindings.findChildViewById(rootView, id);
      if (autocutThemeImage == null) {
        break missingId;
      }

      id = R.id.themeTitle;
      TextView themeTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeTitle == null) {
        break missingId;
      }

      // Reached only after both children were found; the root must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new ItemAutocutThemeBinding((LinearLayout) rootView, autocutThemeImage, themeTitle);
    }
    // Turns the numeric id into its full resource name, such as package:id/themeTitle, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
