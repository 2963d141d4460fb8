/*
 * Binds the view_time_line_split layout, whose only exposed view is its root. bind does no ID
 * lookups, so it fails only when the root is null.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.cameraui.R;

public final class ViewTimeLineSplitBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View splitView;

  private ViewTimeLineSplitBinding(@NonNull View rootView, @NonNull View splitView) {
    this.rootView = rootView;
    this.splitView = splitView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimeLineSplitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTimeLineSplitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the layout root. If attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_time_line_split, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTimeLineSplitBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // splitView and rootView are the same object, so either field refers to the whole layout.
    View splitView = rootView;

    return new ViewTimeLineSplitBinding(rootView, splitView);
  }
}
