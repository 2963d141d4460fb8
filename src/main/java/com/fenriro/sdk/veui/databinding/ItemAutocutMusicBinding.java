/*
 * Binds one music track item built on a ConstraintLayout root. That root holds a sound button,
 * artist and track name texts, play/stop and cover images, a click area and a
 * CircularProgressIndicator. inflate builds item_autocut_music and passes its root to bind. bind
 * resolves each child by id in a fixed order and takes the root itself as background. The first
 * child it cannot find ends binding with a NullPointerException naming that resource.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ItemAutocutMusicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton adjustSoundBtn;

  @NonNull
  public final TextView artistName;

  /**
   * Same object as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout background;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View clickArea;

  @NonNull
  public final AppCompatImageView playStopView;

  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final CircularProgressIndicator trackProgress;

  private ItemAutocutMusicBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton adjustSoundBtn, @NonNull TextView artistName,
      @NonNull ConstraintLayout background, @NonNull View clickArea,
      @NonNull AppCompatImageView playStopView, @NonNull AppCompatImageView trackCover,
      @NonNull TextView trackName, @NonNull CircularProgressIndicator trackProgress) {
    this.rootView = rootView;
    this.adjustSoundBtn = adjustSoundBtn;
    this.artistName = artistName;
    this.background = background;
    this.clickArea = clickArea;
    this.playStopView = playStopView;
    this.trackCover = trackCover;
    this.trackName = trackName;
    this.trackProgress = trackProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new root itself, while the parent still
    // supplies LayoutParams; the manual addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_autocut_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocutMusicBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Every lookup stores its id before searching, so after a break id names the missing view.
    // Lookups run from adjustSoundBtn to trackProgress, so if artistName and trackCover are both
    // absent, artistName is reported.
    missingId: {
      id = R.id.adjustSoundBtn;
      AppCompatImageButton adjustSoundBtn = ViewBindings.findChildViewById(rootView, id);
      if (adjustSoundBtn == null) {
        break missingId;
      }

      id = R.id.artistName;
      TextView artistName = ViewBindings.findChildViewById(rootView, id);
      if (artistName == null) {
        break missingId;
      }

      // The root itself carries the background id and a descendant search would skip it, so it is
      // cast directly and no id is stored for it.
      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.clickArea;
      // A generic lookup: it succeeds for any view with this id, whatever its class.
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.playStopView;
      AppCompatImageView playStopView = ViewBindings.findChildViewById(rootView, id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackName;
      TextView trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.trackProgress;
      // The material progress indicator is looked up like the other children and is just as
      // required.
      CircularProgressIndicator trackProgress = ViewBindings.findChildViewById(rootView, id);
      if (trackProgress == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; background and the first argument are the
      // same root object.
      return new ItemAutocutMusicBinding((ConstraintLayout) rootView, adjustSoundBtn, artistName,
          background, clickArea, playStopView, trackCover, trackName, trackProgress);
    }
    // getResourceName yields a name of the form package:id/trackProgress, which makes the failing
    // view identifiable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
