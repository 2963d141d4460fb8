/*
 * Binds the thirteen child views of the item_music_library_track layout to public fields. The
 * children are title, subtitle and length texts, cover and play/stop images, accept, bookmark and
 * cancel buttons, two circular progress indicators, two frame containers and a tap-area view, all
 * inside a ConstraintLayout root. The inflate overloads produce the root and pass it to bind,
 * which resolves every child in a fixed order. The first lookup that returns null ends the block,
 * and the id written just before it is reported in the exception.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class ItemMusicLibraryTrackBinding {
  /**
   * Kept private and reached through getRoot; it is typed as ConstraintLayout because bind casts
   * the root to that type.
   */
  private final ConstraintLayout rootView;

  public final FrameLayout background;

  public final FrameLayout buttonsContainer;

  public final CircularProgressIndicator downloadProgress;

  public final AppCompatImageView playStopView;

  public final TextView subtitle;

  public final TextView title;

  public final AppCompatImageButton trackAccept;

  public final AppCompatImageButton trackBookmark;

  public final AppCompatImageButton trackCancel;

  public final AppCompatImageView trackCover;

  public final TextView trackLength;

  public final CircularProgressIndicator trackProgress;

  public final View trackTapArea;

  /**
   * Only bind calls this, once all thirteen lookups have returned non-null views, so no public
   * field of a binding is null.
   */
  private ItemMusicLibraryTrackBinding(ConstraintLayout rootView,
      FrameLayout background, FrameLayout buttonsContainer,
      CircularProgressIndicator downloadProgress,
      AppCompatImageView playStopView, TextView subtitle, TextView title,
      AppCompatImageButton trackAccept, AppCompatImageButton trackBookmark,
      AppCompatImageButton trackCancel, AppCompatImageView trackCover,
      TextView trackLength, CircularProgressIndicator trackProgress,
      View trackTapArea) {
    this.rootView = rootView;
    this.background = background;
    this.buttonsContainer = buttonsContainer;
    this.downloadProgress = downloadProgress;
    this.playStopView = playStopView;
    this.subtitle = subtitle;
    this.title = title;
    this.trackAccept = trackAccept;
    this.trackBookmark = trackBookmark;
    this.trackCancel = trackCancel;
    this.trackCover = trackCover;
    this.trackLength = trackLength;
    this.trackProgress = trackProgress;
    this.trackTapArea = trackTapArea;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemMusicLibraryTrackBinding inflate(LayoutInflater inflater) {
    // Without a parent, the root gets no parent-based layout params and is left detached.
    return inflate(inflater, null, false);
  }

  public static ItemMusicLibraryTrackBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater, even when attachToParent is true, so this
    // returns the layout's own root and not the parent. Attaching is done separately by addView.
    View root = inflater.inflate(R.layout.item_music_library_track, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids. Each cast throws ClassCastException if
   * the view found under an id is of another type.
   */
  public static ItemMusicLibraryTrackBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Example: if title is absent, id holds R.id.title when the break runs, so the message names
    // that resource, and the later views from trackAccept onward are never searched.
    missingId: {
      id = R.id.background;
      FrameLayout background = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      FrameLayout buttonsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      CircularProgressIndicator downloadProgress = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.playStopView;
      AppCompatImageView playStopView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.trackAccept;
      AppCompatImageButton trackAccept = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (trackAccept == null) {
        break missingId;
      }

      id = R.id.trackBookmark;
      AppCompatImageButton trackBookmark = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (trackBookmark == null) {
        break missingId;
      }

      id = R.id.trackCancel;
      AppCompatImageButton trackCancel = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (trackCancel == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackLength;
      TextView trackLength = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trackLength == null) {
        break missingId;
      }

      id = R.id.trackProgress;
      CircularProgressIndicator trackProgress = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (trackProgress == null) {
        break missingId;
      }

      id = R.id.trackTapArea;
      // No cast: the tap area is kept as a plain View, so a view of any type with this id is
      // accepted.
      View trackTapArea = ViewBindings.findChildViewById(rootView, id);
      if (trackTapArea == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a ConstraintLayout, even after
      // every child was found.
      return new ItemMusicLibraryTrackBinding((ConstraintLayout) rootView, background,
          buttonsContainer, downloadProgress, playStopView, subtitle, title, trackAccept,
          trackBookmark, trackCancel, trackCover, trackLength, trackProgress, trackTapArea);
    }
    // Reached only through a break; getResourceName turns the saved int id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
