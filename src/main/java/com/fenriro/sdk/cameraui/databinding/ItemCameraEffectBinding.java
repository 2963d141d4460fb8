/*
 * Wraps the item_camera_effect layout, whose root is a CheckableArEffectView with no child views
 * bound. The inflate overloads inflate the layout, optionally attach it, and pass the root to
 * bind, which only checks it for null and casts it.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView;

public final class ItemCameraEffectBinding {
  /**
   * The only view held; it is exposed through getRoot.
   */
  @NonNull
  private final CheckableArEffectView rootView;

  private ItemCameraEffectBinding(@NonNull CheckableArEffectView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public CheckableArEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_camera_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraEffectBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null argument at runtime; this check throws before the cast
    // is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if the given view is not a CheckableArEffectView.
    return new ItemCameraEffectBinding((CheckableArEffectView) rootView);
  }
}
