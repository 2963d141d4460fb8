/*
 * Gives typed access to the view_revoked_license layout: its LinearLayout root and its button.
 * inflate parses the layout and passes the root to bind, which finds the button by ID and fails
 * with the button's resource name when it is absent. ActivityVideoCreationBinding builds one of
 * these through bind for its included layout.
 */
package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.ve.flow.R;

/**
 * Binding for view_revoked_license: the screen shown instead of the editor when the licence was
 * revoked or expired.
 */
public final class ViewRevokedLicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button revokedLicenseButton;

  private ViewRevokedLicenseBinding(@NonNull LinearLayout rootView,
      @NonNull Button revokedLicenseButton) {
    this.rootView = rootView;
    this.revokedLicenseButton = revokedLicenseButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRevokedLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind gets this layout's root and not the parent; attachToParent
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.view_revoked_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRevokedLicenseBinding bind(@NonNull View rootView) {
    int id = R.id.revokedLicenseButton;
    Button revokedLicenseButton = ViewBindings.findChildViewById(rootView, id);
    if (revokedLicenseButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root of any type other than LinearLayout fails here with ClassCastException.
    return new ViewRevokedLicenseBinding((LinearLayout) rootView, revokedLicenseButton);
  }
}
