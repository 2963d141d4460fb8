/*
 * Wraps the item_pip_action layout, whose root is a TitledImageViewOneLine with no child views
 * bound. The inflate overloads inflate the layout, attach it only on request, and delegate to
 * bind, which checks the root for null and casts it.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.core.ui.widget.TitledImageViewOneLine;

public final class ItemPipActionBinding {
  /**
   * The only view held; it is returned by getRoot.
   */
  @NonNull
  private final TitledImageViewOneLine rootView;

  private ItemPipActionBinding(@NonNull TitledImageViewOneLine rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TitledImageViewOneLine getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPipActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPipActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pip_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPipActionBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at runtime, so a null argument is rejected here with
    // an exception naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type makes this cast throw ClassCastException.
    return new ItemPipActionBinding((TitledImageViewOneLine) rootView);
  }
}
