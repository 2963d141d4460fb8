/*
 * Binds the single CheckableEffectView inside a ConstraintLayout-rooted item layout, either from a
 * view already inflated (bind) or by inflating first (inflate, which then calls bind). The binding
 * keeps only final references and fails in one way: an absent child makes bind throw.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import com.fenriro.sdk.core.ui.widget.CheckableEffectView;
import androidx.viewbinding.ViewBindings;

public final class CheckableEffectItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckableEffectView effectView;

  private CheckableEffectItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final CheckableEffectView effectView) {
    this.rootView = rootView;
    this.effectView = effectView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CheckableEffectItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // There is only one lookup, so a failure here always reports ViewIds.effectView in the
      // exception message.
      id = ViewIds.effectView;
      CheckableEffectView effectView = ViewBindings.findChildViewById(rootView, id);
      if (effectView == null) {
        break missingId;
      }

      // The root type is not checked until this cast, so a root that is not a ConstraintLayout
      // throws ClassCastException after the child lookup has already succeeded.
      return new CheckableEffectItemBinding((ConstraintLayout) rootView, effectView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CheckableEffectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.checkableEffectItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
