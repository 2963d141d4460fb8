/*
 * Binds the twelve views of the item_audio_track layout, which a track row uses. inflate builds
 * the layout, attaches it only on request and passes its root to bind. bind looks each view up by
 * id in a fixed order, and the private constructor means a binding exists only when every lookup
 * succeeded. The first lookup that fails ends the search, so the error names that one view even if
 * later views are missing too.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.slider.Slider;
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Holds the views of item_audio_track. bind creates it only once every view is found.
 */
public final class ItemTrackBinding {
    /**
     * The inflated root of the row; it must be a LinearLayout, since bind casts it to one.
     */
    private final LinearLayout rootView;

    public final TextView APPtitle;

    public final TextView APPdate;

    public final ImageView APPStatusBtn;

    public final ImageView APPcopy;

    public final LinearLayout trackInfo;

    /**
     * A Material Slider, not an android.widget.SeekBar, so it takes the Slider's own listeners
     * rather than SeekBar.OnSeekBarChangeListener.
     */
    public final Slider seekBar;

    /**
     * A different view from progressDownload; each has its own id and is looked up separately.
     */
    public final ProgressBar progressBar;

    public final TextView tvUse;

    public final TextView tvDownload;

    public final ProgressBar progressDownload;

    public final LinearLayout attributions;

    public final TextView description;

    private ItemTrackBinding(LinearLayout rootView, TextView APPtitle, TextView APPdate, ImageView APPStatusBtn, ImageView APPcopy, LinearLayout trackInfo, Slider seekBar, ProgressBar progressBar, TextView tvUse, TextView tvDownload, ProgressBar progressDownload, LinearLayout attributions, TextView description) {
        this.rootView = rootView;
        this.APPtitle = APPtitle;
        this.APPdate = APPdate;
        this.APPStatusBtn = APPStatusBtn;
        this.APPcopy = APPcopy;
        this.trackInfo = trackInfo;
        this.seekBar = seekBar;
        this.progressBar = progressBar;
        this.tvUse = tvUse;
        this.tvDownload = tvDownload;
        this.progressDownload = progressDownload;
        this.attributions = attributions;
        this.description = description;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTrackBinding inflate(LayoutInflater inflater) {
        // With no parent the row is inflated detached and without a container's layout params.
        return inflate(inflater, null, false);
    }

    public static ItemTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from returning the parent in place of the row; when
        // attachToParent is true, the row is added by hand on the next lines, so bind always gets
        // the row itself.
        View root = inflater.inflate(R.layout.item_audio_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemTrackBinding bind(View rootView) {
        // Set before each lookup, so when a lookup returns null and breaks out, id still holds the
        // missing view's id for the error message.
        int id;
        missingId: {
            id = R.id.APPtitle;
            TextView APPtitle = ViewBindings.findChildViewById(rootView, id);
            if (APPtitle == null) {
                break missingId;
            }

            id = R.id.APPdate;
            TextView APPdate = ViewBindings.findChildViewById(rootView, id);
            if (APPdate == null) {
                break missingId;
            }

            id = R.id.APPStatusBtn;
            ImageView APPStatusBtn = ViewBindings.findChildViewById(rootView, id);
            if (APPStatusBtn == null) {
                break missingId;
            }

            id = R.id.APPcopy;
            ImageView APPcopy = ViewBindings.findChildViewById(rootView, id);
            if (APPcopy == null) {
                break missingId;
            }

            id = R.id.trackInfo;
            LinearLayout trackInfo = ViewBindings.findChildViewById(rootView, id);
            if (trackInfo == null) {
                break missingId;
            }

            id = R.id.seekBar;
            Slider seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvUse;
            TextView tvUse = ViewBindings.findChildViewById(rootView, id);
            if (tvUse == null) {
                break missingId;
            }

            id = R.id.tvDownload;
            TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
            if (tvDownload == null) {
                break missingId;
            }

            id = R.id.progressDownload;
            ProgressBar progressDownload = ViewBindings.findChildViewById(rootView, id);
            if (progressDownload == null) {
                break missingId;
            }

            id = R.id.attributions;
            LinearLayout attributions = ViewBindings.findChildViewById(rootView, id);
            if (attributions == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // Reached only after all twelve lookups found their view; the cast fails if the row's
            // root is not a LinearLayout.
            return new ItemTrackBinding((LinearLayout) rootView, APPtitle, APPdate, APPStatusBtn, APPcopy, trackInfo, seekBar, progressBar, tvUse, tvDownload, progressDownload, attributions, description);
        }
        // The id is turned into its full resource name, so the exception says which view is
        // missing, e.g. ".../id/tvDownload".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
