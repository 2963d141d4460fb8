/*
 * Wraps the quiz popup layout, whose root is also the only bound view: a single TextView serves as
 * both root and popup. inflate builds the layout detached, optionally adds it to parent, then
 * hands the root to bind, which needs no child lookups.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.veui.R;

public final class LayoutQuizPopupBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView popup;

  private LayoutQuizPopupBinding(@NonNull TextView rootView, @NonNull TextView popup) {
    this.rootView = rootView;
    this.popup = popup;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutQuizPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutQuizPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_quiz_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQuizPopupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // popup and rootView refer to the same TextView object; a root of any other view type throws
    // ClassCastException here.
    TextView popup = (TextView) rootView;

    return new LayoutQuizPopupBinding((TextView) rootView, popup);
  }
}
