/*
 * Gives typed access to the fourteen views of the media timeline container. inflate adds the
 * layout's content straight into the caller's parent and then binds that parent, so getRoot
 * returns the caller's ViewGroup and every lookup runs beneath it. No overload takes only an
 * inflater, so a parent is always required. bind checks the fourteen IDs in a fixed order, stops
 * at the first one not found and throws with that ID's resource name. Only when all fourteen are
 * present does it call the private constructor. Every field is final, so a holder keeps the views
 * it was built with even if the hierarchy later changes.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.VideoVolumeView;
import com.google.android.material.textview.MaterialTextView;

public final class ViewMediaTimelineContainerBinding implements ViewBinding {
  /**
   * This is the ViewGroup given to inflate, or whatever view was given to bind, not a view created
   * from the layout itself. The layout's content is added into it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView timelineAddVideo;

  @NonNull
  public final View timelineContainerBottomTouchLine;

  @NonNull
  public final MaterialTextView timelineContainerCurrentDuration;

  /**
   * Found among rootView's descendants like every other field, so this is a separate view from
   * rootView and never rootView itself.
   */
  @NonNull
  public final ConstraintLayout timelineContainerParentView;

  @NonNull
  public final View timelineContainerPlayerLine;

  @NonNull
  public final MaterialTextView timelineContainerTotalDuration;

  @NonNull
  public final View timelineEffectContainerBottomIncrementIndicatorView;

  @NonNull
  public final View timelineEffectContainerBottomShadowView;

  @NonNull
  public final View timelineEffectContainerTopIncrementIndicatorView;

  @NonNull
  public final View timelineEffectContainerTopShadowView;

  @NonNull
  public final TimelineEffectsContainerView timelineEffectContainerView;

  @NonNull
  public final TimelineSingleView timelineSingleTimelineView;

  @NonNull
  public final TimelineVideoContainerView timelineVideoTimelineView;

  @NonNull
  public final VideoVolumeView videoVolumeView;

  /**
   * Private, so instances come only from bind, which passes a non-null value for every argument.
   */
  private ViewMediaTimelineContainerBinding(@NonNull View rootView,
      @NonNull AppCompatImageView timelineAddVideo,
      @NonNull View timelineContainerBottomTouchLine,
      @NonNull MaterialTextView timelineContainerCurrentDuration,
      @NonNull ConstraintLayout timelineContainerParentView,
      @NonNull View timelineContainerPlayerLine,
      @NonNull MaterialTextView timelineContainerTotalDuration,
      @NonNull View timelineEffectContainerBottomIncrementIndicatorView,
      @NonNull View timelineEffectContainerBottomShadowView,
      @NonNull View timelineEffectContainerTopIncrementIndicatorView,
      @NonNull View timelineEffectContainerTopShadowView,
      @NonNull TimelineEffectsContainerView timelineEffectContainerView,
      @NonNull TimelineSingleView timelineSingleTimelineView,
      @NonNull TimelineVideoContainerView timelineVideoTimelineView,
      @NonNull VideoVolumeView videoVolumeView) {
    this.rootView = rootView;
    this.timelineAddVideo = timelineAddVideo;
    this.timelineContainerBottomTouchLine = timelineContainerBottomTouchLine;
    this.timelineContainerCurrentDuration = timelineContainerCurrentDuration;
    this.timelineContainerParentView = timelineContainerParentView;
    this.timelineContainerPlayerLine = timelineContainerPlayerLine;
    this.timelineContainerTotalDuration = timelineContainerTotalDuration;
    this.timelineEffectContainerBottomIncrementIndicatorView = timelineEffectContainerBottomIncrementIndicatorView;
    this.timelineEffectContainerBottomShadowView = timelineEffectContainerBottomShadowView;
    this.timelineEffectContainerTopIncrementIndicatorView = timelineEffectContainerTopIncrementIndicatorView;
    this.timelineEffectContainerTopShadowView = timelineEffectContainerTopShadowView;
    this.timelineEffectContainerView = timelineEffectContainerView;
    this.timelineSingleTimelineView = timelineSingleTimelineView;
    this.timelineVideoTimelineView = timelineVideoTimelineView;
    this.videoVolumeView = videoVolumeView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaTimelineContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with
    // the message "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, so its return value is ignored and
    // parent is bound instead. Each call adds another copy of the content to parent.
    inflater.inflate(R.layout.view_media_timeline_container, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMediaTimelineContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // findChildViewById searches rootView's children and their subtrees, not rootView itself. If
      // rootView is not a ViewGroup, nothing is found, and this first lookup fails with
      // timelineAddVideo named.
      id = R.id.timelineAddVideo;
      AppCompatImageView timelineAddVideo = ViewBindings.findChildViewById(rootView, id);
      if (timelineAddVideo == null) {
        break missingId;
      }

      id = R.id.timelineContainerBottomTouchLine;
      View timelineContainerBottomTouchLine = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainerBottomTouchLine == null) {
        break missingId;
      }

      id = R.id.timelineContainerCurrentDuration;
      MaterialTextView timelineContainerCurrentDuration = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainerCurrentDuration == null) {
        break missingId;
      }

      id = R.id.timelineContainerParentView;
      ConstraintLayout timelineContainerParentView = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainerParentView == null) {
        break missingId;
      }

      id = R.id.timelineContainerPlayerLine;
      View timelineContainerPlayerLine = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainerPlayerLine == null) {
        break missingId;
      }

      id = R.id.timelineContainerTotalDuration;
      MaterialTextView timelineContainerTotalDuration = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainerTotalDuration == null) {
        break missingId;
      }

      // The two indicator views and the two shadow views are typed as plain View, so any view
      // class with these IDs is accepted.
      id = R.id.timelineEffectContainerBottomIncrementIndicatorView;
      View timelineEffectContainerBottomIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectContainerBottomIncrementIndicatorView == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerBottomShadowView;
      View timelineEffectContainerBottomShadowView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectContainerBottomShadowView == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerTopIncrementIndicatorView;
      View timelineEffectContainerTopIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectContainerTopIncrementIndicatorView == null) {
        break missingId;
      }

      id = R.id.timelineEffectContainerTopShadowView;
      View timelineEffectContainerTopShadowView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectContainerTopShadowView == null) {
        break missingId;
      }

      // The three timeline fields need the widget's own classes. Any class other than View is
      // assigned without a runtime check, so a differently typed view with this ID fails with
      // ClassCastException rather than the missing-view message.
      id = R.id.timelineEffectContainerView;
      TimelineEffectsContainerView timelineEffectContainerView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectContainerView == null) {
        break missingId;
      }

      id = R.id.timelineSingleTimelineView;
      TimelineSingleView timelineSingleTimelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineSingleTimelineView == null) {
        break missingId;
      }

      id = R.id.timelineVideoTimelineView;
      TimelineVideoContainerView timelineVideoTimelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineVideoTimelineView == null) {
        break missingId;
      }

      id = R.id.videoVolumeView;
      VideoVolumeView videoVolumeView = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. Argument order must match the
      // constructor's parameter order, since several parameters share the type View.
      return new ViewMediaTimelineContainerBinding(rootView, timelineAddVideo,
          timelineContainerBottomTouchLine, timelineContainerCurrentDuration,
          timelineContainerParentView, timelineContainerPlayerLine, timelineContainerTotalDuration,
          timelineEffectContainerBottomIncrementIndicatorView,
          timelineEffectContainerBottomShadowView,
          timelineEffectContainerTopIncrementIndicatorView, timelineEffectContainerTopShadowView,
          timelineEffectContainerView, timelineSingleTimelineView, timelineVideoTimelineView,
          videoVolumeView);
    }
    // Converts the int ID into its resource name of the form package:id/entry. The exception is
    // thrown as a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
