/*
 * Binds the timeline editor's effects view, seek bar and thumbnails view. inflate adds the
 * layout's content into the caller's parent and binds that parent, so getRoot returns the parent.
 * bind finds the three views under the root in order and throws, naming the first missing one;
 * otherwise it builds the holder.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView;
import com.fenriro.sdk.veui.ui.widget.TimelineEffectsView;

public final class ViewTimelineEditorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TimelineEffectsView timelineEffectsView;

  @NonNull
  public final AppCompatSeekBar timelineSeekBar;

  @NonNull
  public final ThumbnailsView timelineThumbNailsView;

  /**
   * Private, so instances are made only by bind with all three views found.
   */
  private ViewTimelineEditorBinding(@NonNull View rootView,
      @NonNull TimelineEffectsView timelineEffectsView,
      @NonNull AppCompatSeekBar timelineSeekBar,
      @NonNull ThumbnailsView timelineThumbNailsView) {
    this.rootView = rootView;
    this.timelineEffectsView = timelineEffectsView;
    this.timelineSeekBar = timelineSeekBar;
    this.timelineThumbNailsView = timelineThumbNailsView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimelineEditorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is refused up front with the message "parent", because the content can only be
    // inflated into an existing ViewGroup.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the content to parent. The inflated result is the parent itself, which is then
    // passed to bind.
    inflater.inflate(R.layout.view_timeline_editor, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTimelineEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Searches rootView's children and their subtrees only. If rootView is not a ViewGroup, this
      // first lookup fails and timelineEffectsView is named.
      id = R.id.timelineEffectsView;
      TimelineEffectsView timelineEffectsView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectsView == null) {
        break missingId;
      }

      id = R.id.timelineSeekBar;
      AppCompatSeekBar timelineSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (timelineSeekBar == null) {
        break missingId;
      }

      id = R.id.timelineThumbNailsView;
      ThumbnailsView timelineThumbNailsView = ViewBindings.findChildViewById(rootView, id);
      if (timelineThumbNailsView == null) {
        break missingId;
      }

      // Reached only when the effects view, seek bar and thumbnails view were all found.
      return new ViewTimelineEditorBinding(rootView, timelineEffectsView, timelineSeekBar,
          timelineThumbNailsView);
    }
    // Reached by a break only, so the message names the first of the three lookups that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
