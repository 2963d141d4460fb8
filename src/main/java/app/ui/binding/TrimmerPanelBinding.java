/*
 * Binds a ConstraintLayout-rooted trimming panel to eighteen child views. These are a
 * MediaTrimmerContainerView, start and end seek bars with time labels, a volume seek bar and
 * label, and track name, artist, duration, hint and title texts. The rest are play and close
 * icons, confirm and cancel texts, a Group and a Guideline. bind looks up all eighteen in a fixed
 * order and throws on the first one missing. inflate builds the panel detached, attaches it if
 * asked, and binds it, storing only final references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerContainerView;
import androidx.viewbinding.ViewBindings;

public final class TrimmerPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final TextView cancelText;

  /**
   * A ConstraintLayout Group applies visibility changes to every view it references at once, so
   * changing this one affects several children, not just itself.
   */
  @NonNull
  public final Group controlsGroup;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final SeekBar endSeekBar;

  /**
   * A Guideline is an invisible positioning helper in ConstraintLayout, but bind still requires it
   * to be present.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final SeekBar startSeekBar;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView trackNameText;

  @NonNull
  public final TextView titleText;

  /**
   * Looked up by ViewIds.trimmerContainer; the field name differs from the ID.
   */
  @NonNull
  public final MediaTrimmerContainerView trimmerView;

  @NonNull
  public final TextView volumeText;

  @NonNull
  public final SeekBar volumeSeekBar;

  private TrimmerPanelBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final TextView artistText, @NonNull final TextView cancelText,
      @NonNull final Group controlsGroup, @NonNull final TextView durationText,
      @NonNull final TextView endTimeText, @NonNull final SeekBar endSeekBar,
      @NonNull final Guideline guideline, @NonNull final TextView hintText,
      @NonNull final ImageView playIcon, @NonNull final ImageView closeIcon,
      @NonNull final TextView confirmText, @NonNull final SeekBar startSeekBar,
      @NonNull final TextView startTimeText, @NonNull final TextView trackNameText,
      @NonNull final TextView titleText, @NonNull final MediaTrimmerContainerView trimmerView,
      @NonNull final TextView volumeText, @NonNull final SeekBar volumeSeekBar) {
    this.rootView = rootView;
    this.artistText = artistText;
    this.cancelText = cancelText;
    this.controlsGroup = controlsGroup;
    this.durationText = durationText;
    this.endTimeText = endTimeText;
    this.endSeekBar = endSeekBar;
    this.guideline = guideline;
    this.hintText = hintText;
    this.playIcon = playIcon;
    this.closeIcon = closeIcon;
    this.confirmText = confirmText;
    this.startSeekBar = startSeekBar;
    this.startTimeText = startTimeText;
    this.trackNameText = trackNameText;
    this.titleText = titleText;
    this.trimmerView = trimmerView;
    this.volumeText = volumeText;
    this.volumeSeekBar = volumeSeekBar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TrimmerPanelBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup under way. After a break, the message names the first of the
    // eighteen lookups that returned null, e.g. ViewIds.hintText when the first seven succeed.
    int id;
    missingId: {
      id = ViewIds.artistText;
      // findChildViewById searches under the root's children rather than matching the root itself,
      // and returns null on no match, which leads to the throw.
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = ViewIds.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = ViewIds.startSeekBar;
      // The child must be an android.widget.SeekBar or a subclass; its type is checked only when
      // the result is assigned.
      SeekBar startSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (startSeekBar == null) {
        break missingId;
      }

      id = ViewIds.startTimeText;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = ViewIds.endTimeText;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = ViewIds.endSeekBar;
      SeekBar endSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (endSeekBar == null) {
        break missingId;
      }

      id = ViewIds.trackNameText;
      TextView trackNameText = ViewBindings.findChildViewById(rootView, id);
      if (trackNameText == null) {
        break missingId;
      }

      id = ViewIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.volumeText;
      TextView volumeText = ViewBindings.findChildViewById(rootView, id);
      if (volumeText == null) {
        break missingId;
      }

      id = ViewIds.volumeSeekBar;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = ViewIds.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = ViewIds.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.confirmText;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = ViewIds.cancelText;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.controlsGroup;
      // Group and Guideline are looked up like ordinary views, so removing either from the layout
      // makes bind throw even though neither draws anything.
      Group controlsGroup = ViewBindings.findChildViewById(rootView, id);
      if (controlsGroup == null) {
        break missingId;
      }

      id = ViewIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.trimmerContainer;
      MediaTrimmerContainerView trimmerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order rather than the lookup order. Each
      // local is matched to its parameter by position, so swapping two same-typed arguments, such
      // as two TextViews, would still compile and bind the wrong views.
      return new TrimmerPanelBinding((ConstraintLayout) rootView, artistText, cancelText,
          controlsGroup, durationText, endTimeText, endSeekBar, guideline, hintText, playIcon,
          closeIcon, confirmText, startSeekBar, startTimeText, trackNameText, titleText, trimmerView,
          volumeText, volumeSeekBar);
    }
    // getResourceName turns the failed ID into its package:type/name text, and itself throws
    // Resources.NotFoundException if the ID is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TrimmerPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false yields the panel root for bind. Attaching happens afterwards only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(LayoutIds.trimmerPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
