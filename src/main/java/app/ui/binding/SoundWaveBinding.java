/*
 * Binds a sound-wave layout inflated straight into a parent, which then acts as the root holding a
 * SoundWaveView, a time TextView and a MediaTrimmerView. inflate requires a non-null parent,
 * inflates into it, and binds against it. bind looks up the three children in that order and
 * throws on the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView;
import com.fenriro.android.sdk.ve.timeline.music.widget.SoundWaveView;
import androidx.viewbinding.ViewBindings;

public final class SoundWaveBinding {
  /**
   * Typed as plain View because the root is whatever parent inflate or bind received. No getter
   * exposes it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final SoundWaveView soundWaveView;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final MediaTrimmerView trimmerView;

  private SoundWaveBinding(@NonNull final View rootView,
      @NonNull final SoundWaveView soundWaveView, @NonNull final TextView timeText,
      @NonNull final MediaTrimmerView trimmerView) {
    this.rootView = rootView;
    this.soundWaveView = soundWaveView;
    this.timeText = timeText;
    this.trimmerView = trimmerView;
  }

  @NonNull
  public static SoundWaveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.soundWaveView;
      SoundWaveView soundWaveView = ViewBindings.findChildViewById(rootView, id);
      if (soundWaveView == null) {
        break missingId;
      }

      id = ViewIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.trimmerView;
      MediaTrimmerView trimmerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerView == null) {
        break missingId;
      }

      // No cast is applied to the root, unlike the item bindings, so any View whose children
      // include all three IDs is accepted.
      return new SoundWaveBinding(rootView, soundWaveView, timeText, trimmerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SoundWaveBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(LayoutIds.soundWave, parent);
    return bind(parent);
  }
}
