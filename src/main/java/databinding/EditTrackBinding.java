/*
 * Binds the four views of the edit_track layout. inflate inflates the layout, adds it to the
 * parent only when asked, and hands the root to bind. bind looks each child up by id, and the
 * constructor is private, so every instance that bind returns has all four fields non-null.
 * getRoot gives back the inflated root, which must be a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Holds the views of edit_track. bind creates it only once every view is found.
 */
public final class EditTrackBinding {
    /**
     * The inflated layout root; getRoot returns it so the caller can put it on screen.
     */
    private final LinearLayout rootView;

    public final ImageView editTrackCloseBtn;

    public final TextView editTrackTitle;

    public final ImageView editTrackDoneBtn;

    public final RecyclerView editTrackEqualizerRecyclerView;

    private EditTrackBinding(LinearLayout rootView, ImageView editTrackCloseBtn, TextView editTrackTitle, ImageView editTrackDoneBtn, RecyclerView editTrackEqualizerRecyclerView) {
        this.rootView = rootView;
        this.editTrackCloseBtn = editTrackCloseBtn;
        this.editTrackTitle = editTrackTitle;
        this.editTrackDoneBtn = editTrackDoneBtn;
        this.editTrackEqualizerRecyclerView = editTrackEqualizerRecyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static EditTrackBinding inflate(LayoutInflater inflater) {
        // Without a parent the root gets no layout params from a container and is never attached.
        return inflate(inflater, null, false);
    }

    public static EditTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false is passed even when attaching, because with true the inflater returns the parent
        // rather than the new layout, and bind needs the layout itself; attaching happens on the
        // next lines instead.
        View root = inflater.inflate(R.layout.edit_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EditTrackBinding bind(View rootView) {
        // Holds the id of the lookup in progress; when one fails, the break leaves the labelled
        // block with id still naming the view that was not found.
        int id;
        missingId: {
            id = R.id.editTrackCloseBtn;
            ImageView editTrackCloseBtn = ViewBindings.findChildViewById(rootView, id);
            if (editTrackCloseBtn == null) {
                break missingId;
            }

            id = R.id.editTrackTitle;
            TextView editTrackTitle = ViewBindings.findChildViewById(rootView, id);
            if (editTrackTitle == null) {
                break missingId;
            }

            id = R.id.editTrackDoneBtn;
            ImageView editTrackDoneBtn = ViewBindings.findChildViewById(rootView, id);
            if (editTrackDoneBtn == null) {
                break missingId;
            }

            id = R.id.editTrackEqualizerRecyclerView;
            RecyclerView editTrackEqualizerRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (editTrackEqualizerRecyclerView == null) {
                break missingId;
            }

            // The cast holds only while the layout's root is a LinearLayout; any other root type
            // throws ClassCastException here.
            return new EditTrackBinding((LinearLayout) rootView, editTrackCloseBtn, editTrackTitle, editTrackDoneBtn, editTrackEqualizerRecyclerView);
        }
        // getResourceName gives the full "package:id/name" form, so a missing done button is
        // reported as ".../editTrackDoneBtn" with its package prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
