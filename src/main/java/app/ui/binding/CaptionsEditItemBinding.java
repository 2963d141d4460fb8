/*
 * Gives typed access to the two children of the captions_edit_item layout and to its LinearLayout
 * root. inflate builds the row and passes the top view to bind. bind looks up the text field, then
 * the play button, and builds the holder only when both exist.
 */
package app.ui.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Binding of layout captions_edit_item.xml. A caption segment being edited: its text and a button playing the segment.
 */
public final class CaptionsEditItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText captionsSegment;

  @NonNull
  public final ImageView playButton;

  /**
   * Private, so every instance comes from bind with both children found.
   */
  private CaptionsEditItemBinding(@NonNull LinearLayout rootView,
      @NonNull EditText captionsSegment,
      @NonNull ImageView playButton) {
    this.rootView = rootView;
    this.captionsSegment = captionsSegment;
    this.playButton = playButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row's own root, which bind casts to
    // LinearLayout. parent, when given, only supplies layout params until addView attaches the
    // row.
    View root = inflater.inflate(R.layout.captions_edit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** A view missing from rootView throws with the name of its id. */
  @NonNull
  public static CaptionsEditItemBinding bind(@NonNull View rootView) {
    int id;
    // If both views are missing, captionsSegment is reported because it is tried first. A view
    // under captionsSegment that isn't an EditText fails with ClassCastException instead.
    missingId: {
      id = R.id.captionsSegment;
      EditText captionsSegment = ViewBindings.findChildViewById(rootView, id);
      if (captionsSegment == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      return new CaptionsEditItemBinding((LinearLayout) rootView, captionsSegment, playButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
