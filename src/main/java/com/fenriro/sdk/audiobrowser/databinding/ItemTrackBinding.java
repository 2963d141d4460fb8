/*
 * Binds the item_track layout, a ConstraintLayout row. It holds name, duration and use texts, a
 * seek bar, playback, error and cancel images, a circular progress indicator, a LinearLayout and a
 * Barrier. bind resolves those ten children by id in order and stores the root twice, as rootView
 * and as trackItemParentView. The inflate overloads only create the root and feed it to bind, so a
 * view inflated elsewhere can be bound the same way.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class ItemTrackBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout trackDes;

  public final CircularProgressIndicator trackDownloadingAnimationView;

  public final ImageView trackDownloadingCancelButton;

  public final TextView trackDuration;

  /**
   * A Barrier is a ConstraintLayout helper view, but it is still required: bind throws if its id
   * is missing.
   */
  public final Barrier trackEndBarrier;

  public final ImageView trackErrorImage;

  /**
   * Refers to the same ConstraintLayout as rootView and getRoot.
   */
  public final ConstraintLayout trackItemParentView;

  public final TextView trackName;

  public final ImageView trackPlaybackBtn;

  public final AppCompatSeekBar trackSeekBar;

  public final TextView trackUseBtn;

  /**
   * Private; bind is the only caller, passing the root and eleven further non-null views.
   */
  private ItemTrackBinding(ConstraintLayout rootView, LinearLayout trackDes,
      CircularProgressIndicator trackDownloadingAnimationView,
      ImageView trackDownloadingCancelButton, TextView trackDuration,
      Barrier trackEndBarrier, ImageView trackErrorImage,
      ConstraintLayout trackItemParentView, TextView trackName,
      ImageView trackPlaybackBtn, AppCompatSeekBar trackSeekBar,
      TextView trackUseBtn) {
    this.rootView = rootView;
    this.trackDes = trackDes;
    this.trackDownloadingAnimationView = trackDownloadingAnimationView;
    this.trackDownloadingCancelButton = trackDownloadingCancelButton;
    this.trackDuration = trackDuration;
    this.trackEndBarrier = trackEndBarrier;
    this.trackErrorImage = trackErrorImage;
    this.trackItemParentView = trackItemParentView;
    this.trackName = trackName;
    this.trackPlaybackBtn = trackPlaybackBtn;
    this.trackSeekBar = trackSeekBar;
    this.trackUseBtn = trackUseBtn;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemTrackBinding inflate(LayoutInflater inflater) {
    // Shorthand for a detached root inflated with no parent.
    return inflate(inflater, null, false);
  }

  public static ItemTrackBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so root is always the layout's own top view; attachToParent
    // true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemTrackBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Example: if trackDuration is missing, the first three lookups succeed and id is
    // R.id.trackDuration when the break runs, so the message names it. trackEndBarrier and the
    // lookups after it are never searched.
    missingId: {
      id = R.id.trackDes;
      LinearLayout trackDes = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trackDes == null) {
        break missingId;
      }

      id = R.id.trackDownloadingAnimationView;
      CircularProgressIndicator trackDownloadingAnimationView = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (trackDownloadingAnimationView == null) {
        break missingId;
      }

      id = R.id.trackDownloadingCancelButton;
      ImageView trackDownloadingCancelButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackDownloadingCancelButton == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      TextView trackDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.trackEndBarrier;
      // The cast requires the view with this id to be a Barrier, or ClassCastException is thrown
      // instead of the missing-view error.
      Barrier trackEndBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (trackEndBarrier == null) {
        break missingId;
      }

      id = R.id.trackErrorImage;
      ImageView trackErrorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackErrorImage == null) {
        break missingId;
      }

      // Taken from the root, not looked up, because the lookups search only beneath rootView. id
      // is not updated since this step has no null check and cannot break out.
      ConstraintLayout trackItemParentView = (ConstraintLayout) rootView;

      id = R.id.trackName;
      TextView trackName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.trackPlaybackBtn;
      ImageView trackPlaybackBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackPlaybackBtn == null) {
        break missingId;
      }

      id = R.id.trackSeekBar;
      AppCompatSeekBar trackSeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (trackSeekBar == null) {
        break missingId;
      }

      id = R.id.trackUseBtn;
      TextView trackUseBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackUseBtn == null) {
        break missingId;
      }

      // rootView is cast again here, so a root that is not a ConstraintLayout would already have
      // failed at the earlier cast.
      return new ItemTrackBinding((ConstraintLayout) rootView, trackDes, trackDownloadingAnimationView, trackDownloadingCancelButton, trackDuration, trackEndBarrier, trackErrorImage, trackItemParentView, trackName, trackPlaybackBtn, trackSeekBar, trackUseBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
