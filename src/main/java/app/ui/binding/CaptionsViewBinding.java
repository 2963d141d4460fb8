/*
 * Holds typed references to the child views of a captions layout whose root is a
 * CustomFrameLayout, so callers avoid repeated lookups. inflate creates the layout and hands its
 * root to bind. bind resolves six children by ID in a fixed order and builds the instance through
 * the private constructor. If a child is missing, bind stops and throws a NullPointerException
 * that names its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import com.fenriro.android.sdk.ve.timeline.captions.CustomFrameLayout;
import androidx.viewbinding.ViewBindings;

public final class CaptionsViewBinding {
  @NonNull
  private final CustomFrameLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  /**
   * This is the same object as rootView, because bind casts the root and passes it to both
   * parameters.
   */
  @NonNull
  public final CustomFrameLayout container;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Filled from the view with ViewIds.captionsIcon, not ViewIds.actionIcon; the actionIcon field
   * holds that other view.
   */
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final RecyclerView thumbnailList;

  private CaptionsViewBinding(@NonNull final CustomFrameLayout rootView,
      @NonNull final ImageView actionIcon, @NonNull final CustomFrameLayout container,
      @NonNull final ConstraintLayout contentLayout, @NonNull final ImageView iconView,
      @NonNull final RecyclerView listView, @NonNull final View overlayView,
      @NonNull final RecyclerView thumbnailList) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.container = container;
    this.contentLayout = contentLayout;
    this.iconView = iconView;
    this.listView = listView;
    this.overlayView = overlayView;
    this.thumbnailList = thumbnailList;
  }

  @NonNull
  public CustomFrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CaptionsViewBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the child that was
    // not found; e.g. if captionsIcon is absent, id equals ViewIds.captionsIcon when the throw
    // runs.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a CustomFrameLayout fails with
      // ClassCastException rather than with the missing-ID message.
      CustomFrameLayout container = (CustomFrameLayout) rootView;

      id = ViewIds.actionIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = ViewIds.captionsIcon;
      ImageView customActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (customActionsContainer == null) {
        break missingId;
      }

      id = ViewIds.captionsList;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ViewIds.thumbnailList;
      RecyclerView thumbnails = ViewBindings.findChildViewById(rootView, id);
      if (thumbnails == null) {
        break missingId;
      }

      id = ViewIds.overlayView;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new CaptionsViewBinding((CustomFrameLayout) rootView, icon, container, mainContainer,
          customActionsContainer, list, overlay, thumbnails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CaptionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params while returning the
    // layout root itself. Attaching is then done by hand, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.captionsView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
