/*
 * Binds the music library's content screen. inflate creates fragment_content_music_library, and
 * bind returns a binding with its RecyclerView and progress indicator under the ConstraintLayout
 * root. bind checks contentRecycler first, then progressBar, and reports the first one it cannot
 * find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Holds the views of fragment_content_music_library. bind creates it only once every view is found.
 */
public final class FragmentContentMusicLibraryBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView contentRecycler;

    public final CircularProgressIndicator progressBar;

    private FragmentContentMusicLibraryBinding(ConstraintLayout rootView, RecyclerView contentRecycler, CircularProgressIndicator progressBar) {
        this.rootView = rootView;
        this.contentRecycler = contentRecycler;
        this.progressBar = progressBar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentContentMusicLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only shapes the layout params. The view is added to it here, and only when
     * attachToParent is true, which then needs a non-null parent.
     */
    public static FragmentContentMusicLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_content_music_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentContentMusicLibraryBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so on a break it names the missing view for the exception
        // message.
        missingId: {
            id = R.id.contentRecycler;
            RecyclerView contentRecycler = ViewBindings.findChildViewById(rootView, id);
            if (contentRecycler == null) {
                break missingId;
            }

            id = R.id.progressBar;
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // rootView is cast to ConstraintLayout, the root type this binding exposes.
            return new FragmentContentMusicLibraryBinding((ConstraintLayout) rootView, contentRecycler, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
