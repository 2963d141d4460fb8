/*
 * Gives the drafts grid cell typed access to its duration and name labels, its thumbnail and its
 * options button. A binding comes only from inflate with an explicit parent or from bind on an
 * existing root; there is no one-argument inflate here. bind checks the four children in turn and
 * reuses the root itself as draftItemParent, so that field and getRoot return the same
 * ConstraintLayout.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Binds item_draft, one cell of the drafts grid; its root is the ConstraintLayout draftItemParent.
 */
public final class ItemDraftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView draftDurationText;

  @NonNull
  public final ConstraintLayout draftItemParent;

  @NonNull
  public final ImageView draftItemThumbnailImage;

  @NonNull
  public final TextView draftNameText;

  @NonNull
  public final ImageView draftOptionsButton;

  private ItemDraftBinding(@NonNull ConstraintLayout rootView, @NonNull TextView draftDurationText,
      @NonNull ConstraintLayout draftItemParent, @NonNull ImageView draftItemThumbnailImage,
      @NonNull TextView draftNameText, @NonNull ImageView draftOptionsButton) {
    this.rootView = rootView;
    this.draftDurationText = draftDurationText;
    this.draftItemParent = draftItemParent;
    this.draftItemThumbnailImage = draftItemThumbnailImage;
    this.draftNameText = draftNameText;
    this.draftOptionsButton = draftOptionsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDraftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params; attachToParent true needs a non-null parent,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_draft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDraftBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id, so
    // the code after the block names exactly that view; if draftNameText is missing, for example,
    // the message carries the draftNameText resource name.
    missingId: {
      id = R.id.draftDurationText;
      TextView draftDurationText = ViewBindings.findChildViewById(rootView, id);
      if (draftDurationText == null) {
        break missingId;
      }

      // This view is not looked up by id because it is the root itself; the cast throws
      // ClassCastException if the root is not a ConstraintLayout, even before the remaining
      // children are checked.
      ConstraintLayout draftItemParent = (ConstraintLayout) rootView;

      id = R.id.draftItemThumbnailImage;
      ImageView draftItemThumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (draftItemThumbnailImage == null) {
        break missingId;
      }

      id = R.id.draftNameText;
      TextView draftNameText = ViewBindings.findChildViewById(rootView, id);
      if (draftNameText == null) {
        break missingId;
      }

      id = R.id.draftOptionsButton;
      ImageView draftOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsButton == null) {
        break missingId;
      }

      return new ItemDraftBinding((ConstraintLayout) rootView, draftDurationText, draftItemParent,
          draftItemThumbnailImage, draftNameText, draftOptionsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
