/*
 * Holds the three views of the captions selection sheet: the close image, the apply text button
 * and the segment list. inflate creates the layout unattached and may add it to parent, then
 * passes it to bind. bind looks the views up in a fixed order and builds the holder only once all
 * three are found.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Binding of layout captions_selection.xml. The captions selection sheet: close and apply buttons above the list of segments.
 */
public final class CaptionsSelectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView captionsCloseBtn;

  @NonNull
  public final TextView captionsApplyBtn;

  @NonNull
  public final RecyclerView captionsRecyclerView;

  private CaptionsSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView captionsCloseBtn,
      @NonNull TextView captionsApplyBtn,
      @NonNull RecyclerView captionsRecyclerView) {
    this.rootView = rootView;
    this.captionsCloseBtn = captionsCloseBtn;
    this.captionsApplyBtn = captionsApplyBtn;
    this.captionsRecyclerView = captionsRecyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.captions_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** A view missing from rootView throws with the name of its id. */
  @NonNull
  public static CaptionsSelectionBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so when a lookup fails, the break leaves it naming the
    // first missing view. For example, with the apply button absent, the close button is found and
    // the message names captionsApplyBtn.
    missingId: {
      id = R.id.captionsCloseBtn;
      ImageView captionsCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (captionsCloseBtn == null) {
        break missingId;
      }

      id = R.id.captionsApplyBtn;
      TextView captionsApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (captionsApplyBtn == null) {
        break missingId;
      }

      id = R.id.captionsRecyclerView;
      RecyclerView captionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (captionsRecyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new CaptionsSelectionBinding((LinearLayout) rootView, captionsCloseBtn, captionsApplyBtn, captionsRecyclerView);
    }
    // getResourceName gives the full package:type/entry name, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
