/*
 * Binds item_actionable_time_effect, whose root is an ActionableEffectView exposing no child
 * fields. inflate creates the root, optionally adds it to a non-null parent, and passes it to
 * bind, which only validates and casts it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView;

public final class ItemActionableTimeEffectBinding implements ViewBinding {
  @NonNull
  private final ActionableEffectView rootView;

  private ItemActionableTimeEffectBinding(@NonNull ActionableEffectView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ActionableEffectView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActionableTimeEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActionableTimeEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_actionable_time_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActionableTimeEffectBinding bind(@NonNull View rootView) {
    // A null root is reported as a NullPointerException with the message rootView, not as a failed
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root class other than ActionableEffectView makes this cast throw ClassCastException.
    return new ItemActionableTimeEffectBinding((ActionableEffectView) rootView);
  }
}
