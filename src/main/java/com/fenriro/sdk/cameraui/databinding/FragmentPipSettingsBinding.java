/*
 * Exposes the fragment_pip_settings layout's title text and two recycler views, one for actions
 * and one for layouts, plus its root. The inflate overloads inflate the layout, add it to a parent
 * only when asked, and call bind. bind resolves the children in a fixed order and constructs the
 * binding only if none is missing. Otherwise it throws a NullPointerException naming the missing
 * id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.cameraui.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentPipSettingsBinding {
  /**
   * Returned by getRoot; bind hands the same root object in as pipSettingParentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView pipSettingActionsRecyclerView;

  @NonNull
  public final RecyclerView pipSettingLayoutRecyclerView;

  @NonNull
  public final ConstraintLayout pipSettingParentView;

  @NonNull
  public final TextView pipSettingTitleText;

  /**
   * Invoked only by bind after all three child lookups have succeeded, so every stored view is
   * non-null.
   */
  private FragmentPipSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView pipSettingActionsRecyclerView,
      @NonNull RecyclerView pipSettingLayoutRecyclerView,
      @NonNull ConstraintLayout pipSettingParentView, @NonNull TextView pipSettingTitleText) {
    this.rootView = rootView;
    this.pipSettingActionsRecyclerView = pipSettingActionsRecyclerView;
    this.pipSettingLayoutRecyclerView = pipSettingLayoutRecyclerView;
    this.pipSettingParentView = pipSettingParentView;
    this.pipSettingTitleText = pipSettingTitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPipSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPipSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to shape LayoutParams, and addView does the attaching, so parent must
    // be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pip_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPipSettingsBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing; id holds its resource id.
    int id;
    // The order is actions list, layouts list, then title. If both recycler views are missing, the
    // message names pipSettingActionsRecyclerView.
    missingId: {
      id = R.id.pipSettingActionsRecyclerView;
      RecyclerView pipSettingActionsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (pipSettingActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.pipSettingLayoutRecyclerView;
      RecyclerView pipSettingLayoutRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (pipSettingLayoutRecyclerView == null) {
        break missingId;
      }

      // The parent view is the root itself, so it is not looked up; this cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout pipSettingParentView = (ConstraintLayout) rootView;

      id = R.id.pipSettingTitleText;
      TextView pipSettingTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pipSettingTitleText == null) {
        break missingId;
      }

      return new FragmentPipSettingsBinding((ConstraintLayout) rootView,
          pipSettingActionsRecyclerView, pipSettingLayoutRecyclerView, pipSettingParentView,
          pipSettingTitleText);
    }
    // Reached only by a break; the id left in id is converted to its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
