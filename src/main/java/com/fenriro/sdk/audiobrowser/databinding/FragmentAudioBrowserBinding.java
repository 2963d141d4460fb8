/*
 * Binds the audio browser layout to typed view fields. inflate builds the view tree from
 * fragment_audio_browser and hands it to bind, which looks up each required child by id. bind
 * returns a binding only when all twelve are present. The fields are public and final, so callers
 * read views straight from the binding, and getRoot gives the root LinearLayout to use as the
 * fragment's view. Nothing is cached, so each inflate or bind makes a fresh binding over its own
 * views.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.EditorSearchView;

/**
 * Holds the views of fragment_audio_browser. bind creates it only once every view is found.
 */
public final class FragmentAudioBrowserBinding {
    /**
     * Private, so getRoot is the only way to reach it, typed as the layout's root LinearLayout.
     */
    private final LinearLayout rootView;

    public final TextView audioBrowserTitleView;

    public final ImageView audioBrowserCloseView;

    public final ImageView audioBrowserLibraryView;

    public final EditorSearchView audioBrowserTrackSearch;

    public final LinearLayout audioBrowserCameraTrackContainer;

    public final TextView audioBrowserCameraTrackName;

    public final ImageView audioBrowserCameraTrackResetBtn;

    public final RecyclerView audioBrowserTrackList;

    public final TextView errorView;

    /**
     * The connection error block has its own view, progress bar and button, bound apart from the
     * plain errorView text.
     */
    public final LinearLayout audioBrowserConnectionErrorView;

    public final ProgressBar audioBrowserConnectionErrorProgressBar;

    public final TextView audioBrowserConnectionErrorBtn;

    private FragmentAudioBrowserBinding(LinearLayout rootView, TextView audioBrowserTitleView, ImageView audioBrowserCloseView, ImageView audioBrowserLibraryView, EditorSearchView audioBrowserTrackSearch, LinearLayout audioBrowserCameraTrackContainer, TextView audioBrowserCameraTrackName, ImageView audioBrowserCameraTrackResetBtn, RecyclerView audioBrowserTrackList, TextView errorView, LinearLayout audioBrowserConnectionErrorView, ProgressBar audioBrowserConnectionErrorProgressBar, TextView audioBrowserConnectionErrorBtn) {
        this.rootView = rootView;
        this.audioBrowserTitleView = audioBrowserTitleView;
        this.audioBrowserCloseView = audioBrowserCloseView;
        this.audioBrowserLibraryView = audioBrowserLibraryView;
        this.audioBrowserTrackSearch = audioBrowserTrackSearch;
        this.audioBrowserCameraTrackContainer = audioBrowserCameraTrackContainer;
        this.audioBrowserCameraTrackName = audioBrowserCameraTrackName;
        this.audioBrowserCameraTrackResetBtn = audioBrowserCameraTrackResetBtn;
        this.audioBrowserTrackList = audioBrowserTrackList;
        this.errorView = errorView;
        this.audioBrowserConnectionErrorView = audioBrowserConnectionErrorView;
        this.audioBrowserConnectionErrorProgressBar = audioBrowserConnectionErrorProgressBar;
        this.audioBrowserConnectionErrorBtn = audioBrowserConnectionErrorBtn;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    public static FragmentAudioBrowserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate only so LayoutInflater can make layout params that fit it;
     * attaching happens here, after inflation. attachToParent true needs a non-null parent.
     */
    public static FragmentAudioBrowserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_audio_browser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup first stores its id in id, so after a break, id holds the id of the view that
     * was missing. Only that first missing view is named in the NullPointerException.
     * ViewBindings.findChildViewById searches below rootView, so the root itself never matches one
     * of these ids.
     */
    public static FragmentAudioBrowserBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookups run in field order. For example, if audioBrowserCloseView is absent, the
            // search stops there and the message names its resource even if later views are
            // missing too.
            id = R.id.audioBrowserTitleView;
            TextView audioBrowserTitleView = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserTitleView == null) {
                break missingId;
            }

            id = R.id.audioBrowserCloseView;
            ImageView audioBrowserCloseView = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserCloseView == null) {
                break missingId;
            }

            id = R.id.audioBrowserLibraryView;
            ImageView audioBrowserLibraryView = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserLibraryView == null) {
                break missingId;
            }

            id = R.id.audioBrowserTrackSearch;
            EditorSearchView audioBrowserTrackSearch = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserTrackSearch == null) {
                break missingId;
            }

            id = R.id.audioBrowserCameraTrackContainer;
            LinearLayout audioBrowserCameraTrackContainer = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserCameraTrackContainer == null) {
                break missingId;
            }

            id = R.id.audioBrowserCameraTrackName;
            TextView audioBrowserCameraTrackName = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserCameraTrackName == null) {
                break missingId;
            }

            id = R.id.audioBrowserCameraTrackResetBtn;
            ImageView audioBrowserCameraTrackResetBtn = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserCameraTrackResetBtn == null) {
                break missingId;
            }

            id = R.id.audioBrowserTrackList;
            RecyclerView audioBrowserTrackList = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserTrackList == null) {
                break missingId;
            }

            id = R.id.errorView;
            TextView errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.audioBrowserConnectionErrorView;
            LinearLayout audioBrowserConnectionErrorView = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserConnectionErrorView == null) {
                break missingId;
            }

            id = R.id.audioBrowserConnectionErrorProgressBar;
            ProgressBar audioBrowserConnectionErrorProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserConnectionErrorProgressBar == null) {
                break missingId;
            }

            id = R.id.audioBrowserConnectionErrorBtn;
            TextView audioBrowserConnectionErrorBtn = ViewBindings.findChildViewById(rootView, id);
            if (audioBrowserConnectionErrorBtn == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view. rootView is cast to LinearLayout,
            // the root type this binding exposes.
            return new FragmentAudioBrowserBinding((LinearLayout) rootView, audioBrowserTitleView, audioBrowserCloseView, audioBrowserLibraryView, audioBrowserTrackSearch, audioBrowserCameraTrackContainer, audioBrowserCameraTrackName, audioBrowserCameraTrackResetBtn, audioBrowserTrackList, errorView, audioBrowserConnectionErrorView, audioBrowserConnectionErrorProgressBar, audioBrowserConnectionErrorBtn);
        }
        // getResourceName turns the int id into its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
