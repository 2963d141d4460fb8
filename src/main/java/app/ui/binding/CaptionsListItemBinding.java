/*
 * Holds the views of one caption row. inflate builds the row from its layout, and bind looks up
 * its one required child and wraps the root and the text view in an immutable holder. Both paths
 * end in bind, so a layout without the captionsSegment view fails at once rather than at first
 * use.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Binding of layout captions_list_item.xml. A caption segment of the captions preview list.
 */
public final class CaptionsListItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView captionsSegment;

  private CaptionsListItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView captionsSegment) {
    this.rootView = rootView;
    this.captionsSegment = captionsSegment;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still gives the row layout params from parent, and the
    // row is added by hand below. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.captions_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** A view missing from rootView throws with the name of its id. */
  @NonNull
  public static CaptionsListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.captionsSegment;
      TextView captionsSegment = ViewBindings.findChildViewById(rootView, id);
      if (captionsSegment == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, or this cast throws.
      return new CaptionsListItemBinding((FrameLayout) rootView, captionsSegment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
