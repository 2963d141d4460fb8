/*
 * Builds the view holder for the audio volume bottom sheet: inflate creates the layout and hands
 * its root to bind, which finds each of the eight child views by id and passes them, with the
 * root, to the private constructor. The result exists only when every view was found, so its
 * fields can be used without null checks; a missing view ends bind with an exception instead.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of R.layout.fragment_advanced_audio_volume_bottom_sheet: one slider for the clips' own sound, one for the added sound.
 */
public final class FragmentAdvancedAudioVolumeBottomSheetBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts the given view to ConstraintLayout to fill
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar externalVideoVolumeSeekBar;

  @NonNull
  public final TextView externalVideoVolumeTitle;

  @NonNull
  public final TextView externalVideoVolumeValue;

  @NonNull
  public final SeekBar recordedVideoVolumeSeekBar;

  @NonNull
  public final TextView recordedVideoVolumeTitle;

  @NonNull
  public final TextView recordedVideoVolumeValue;

  @NonNull
  public final ImageView volumeCloseButton;

  @NonNull
  public final ImageView volumeDoneButton;

  /**
   * Called only from bind, after each view has been found.
   */
  private FragmentAdvancedAudioVolumeBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull SeekBar externalVideoVolumeSeekBar, @NonNull TextView externalVideoVolumeTitle, @NonNull TextView externalVideoVolumeValue, @NonNull SeekBar recordedVideoVolumeSeekBar, @NonNull TextView recordedVideoVolumeTitle, @NonNull TextView recordedVideoVolumeValue, @NonNull ImageView volumeCloseButton, @NonNull ImageView volumeDoneButton) {
    this.rootView = rootView;
    this.externalVideoVolumeSeekBar = externalVideoVolumeSeekBar;
    this.externalVideoVolumeTitle = externalVideoVolumeTitle;
    this.externalVideoVolumeValue = externalVideoVolumeValue;
    this.recordedVideoVolumeSeekBar = recordedVideoVolumeSeekBar;
    this.recordedVideoVolumeTitle = recordedVideoVolumeTitle;
    this.recordedVideoVolumeValue = recordedVideoVolumeValue;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated unattached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout's own root rather than
    // the parent, which is what bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_advanced_audio_volume_bottom_sheet, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up in field order; the first one missing is reported by its resource name.
   */
  @NonNull
  public static FragmentAdvancedAudioVolumeBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that fails breaks out of this block, skipping the return and reaching the error
    // code below with id still set to the missing view.
    missingId: {
      id = R.id.externalVideoVolumeSeekBar;
      // The lookup is made among rootView's children, so views of other layouts are not found.
      SeekBar externalVideoVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeTitle;
      TextView externalVideoVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeValue;
      TextView externalVideoVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeSeekBar;
      SeekBar recordedVideoVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeTitle;
      TextView recordedVideoVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeValue;
      TextView recordedVideoVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.volumeCloseButton;
      ImageView volumeCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeCloseButton == null) {
        break missingId;
      }

      id = R.id.volumeDoneButton;
      ImageView volumeDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeDoneButton == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new FragmentAdvancedAudioVolumeBottomSheetBinding((ConstraintLayout) rootView, externalVideoVolumeSeekBar, externalVideoVolumeTitle, externalVideoVolumeValue, recordedVideoVolumeSeekBar, recordedVideoVolumeTitle, recordedVideoVolumeValue, volumeCloseButton, volumeDoneButton);
    }
    // getResourceName gives the full name with package, type and entry, e.g. one ending in
    // :id/volumeDoneButton when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
