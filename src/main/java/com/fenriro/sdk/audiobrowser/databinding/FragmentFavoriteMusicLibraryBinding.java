/*
 * Binds the favourite tracks screen. inflate creates fragment_favorite_music_library, and bind
 * returns the ConstraintLayout root with the favourites list, the no-favourites text and the
 * progress Group. Each call builds a new binding over the views it is given.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Holds the views of fragment_favorite_music_library. bind creates it only once every view is found.
 */
public final class FragmentFavoriteMusicLibraryBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView favoritesRecycler;

    public final TextView noFavoriteTracks;

    /**
     * A ConstraintLayout Group, so setting its visibility changes every view it references
     * together.
     */
    public final Group progress;

    private FragmentFavoriteMusicLibraryBinding(ConstraintLayout rootView, RecyclerView favoritesRecycler, TextView noFavoriteTracks, Group progress) {
        this.rootView = rootView;
        this.favoritesRecycler = favoritesRecycler;
        this.noFavoriteTracks = noFavoriteTracks;
        this.progress = progress;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentFavoriteMusicLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params. The root is added to it here when attachToParent is
     * true, which then needs a non-null parent.
     */
    public static FragmentFavoriteMusicLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_favorite_music_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentFavoriteMusicLibraryBinding bind(View rootView) {
        int id;
        // Checks run favoritesRecycler, then noFavoriteTracks, then progress. id always holds the
        // id of the current lookup, so a break reports the first absent view by its resource name.
        missingId: {
            id = R.id.favoritesRecycler;
            RecyclerView favoritesRecycler = ViewBindings.findChildViewById(rootView, id);
            if (favoritesRecycler == null) {
                break missingId;
            }

            id = R.id.noFavoriteTracks;
            TextView noFavoriteTracks = ViewBindings.findChildViewById(rootView, id);
            if (noFavoriteTracks == null) {
                break missingId;
            }

            id = R.id.progress;
            Group progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // Reached only when all three views were found; rootView is cast to ConstraintLayout.
            return new FragmentFavoriteMusicLibraryBinding((ConstraintLayout) rootView, favoritesRecycler, noFavoriteTracks, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
