/*
 * Binds the three image buttons of the playback controller layout: cancel, done and play. inflate
 * adds the layout's content straight into the given parent and then binds that parent, so getRoot
 * returns the caller's ViewGroup. bind finds the buttons under the root in a fixed order and
 * throws, naming the first absent one, if any is missing.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewPlaybackControllerBinding implements ViewBinding {
  /**
   * Holds the parent from inflate, or the view passed to bind, rather than a view created from the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView playbackControllerCancelButton;

  @NonNull
  public final AppCompatImageView playbackControllerDoneButton;

  @NonNull
  public final AppCompatImageView playbackControllerPlayButton;

  private ViewPlaybackControllerBinding(@NonNull View rootView,
      @NonNull AppCompatImageView playbackControllerCancelButton,
      @NonNull AppCompatImageView playbackControllerDoneButton,
      @NonNull AppCompatImageView playbackControllerPlayButton) {
    this.rootView = rootView;
    this.playbackControllerCancelButton = playbackControllerCancelButton;
    this.playbackControllerDoneButton = playbackControllerDoneButton;
    this.playbackControllerPlayButton = playbackControllerPlayButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlaybackControllerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null, so this check gives a clear "parent" message
    // before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate attaches the content to parent. Calling
    // this twice adds the buttons twice.
    inflater.inflate(R.layout.view_playback_controller, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPlaybackControllerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Lookups search rootView's children and their subtrees, not rootView itself. Passing a view
      // that is not a ViewGroup fails here, naming playbackControllerCancelButton.
      id = R.id.playbackControllerCancelButton;
      AppCompatImageView playbackControllerCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (playbackControllerCancelButton == null) {
        break missingId;
      }

      id = R.id.playbackControllerDoneButton;
      AppCompatImageView playbackControllerDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (playbackControllerDoneButton == null) {
        break missingId;
      }

      id = R.id.playbackControllerPlayButton;
      AppCompatImageView playbackControllerPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (playbackControllerPlayButton == null) {
        break missingId;
      }

      // Only reached after all three lookups returned non-null views.
      return new ViewPlaybackControllerBinding(rootView, playbackControllerCancelButton,
          playbackControllerDoneButton, playbackControllerPlayButton);
    }
    // Entered through a break only, so id always holds a real lookup ID that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
