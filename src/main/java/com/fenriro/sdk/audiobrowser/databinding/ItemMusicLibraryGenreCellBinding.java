/*
 * Inflates the item_music_library_genre_cell layout and binds its cover image and title text into
 * a holder, throwing with the resource name of the first view it cannot find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

/**
 * A ConstraintLayout root plus an AppCompatImageView and a TextView, all fixed at construction.
 */
public final class ItemMusicLibraryGenreCellBinding {
    private final ConstraintLayout rootView;

    public final AppCompatImageView genreCover;

    public final TextView genreTitle;

    private ItemMusicLibraryGenreCellBinding(ConstraintLayout rootView,
                                     AppCompatImageView genreCover, TextView genreTitle) {
        this.rootView = rootView;
        this.genreCover = genreCover;
        this.genreTitle = genreTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemMusicLibraryGenreCellBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater returns the inflated root itself; attaching happens afterwards
     * and needs a non-null parent.
     */
    public static ItemMusicLibraryGenreCellBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_music_library_genre_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * genreCover is tried before genreTitle; for a layout that has genreTitle but no genreCover,
     * the exit happens at the first step and id is R.id.genreCover.
     */
    public static ItemMusicLibraryGenreCellBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.genreCover;
            AppCompatImageView genreCover = ViewBindings.findChildViewById(rootView, id);
            if (genreCover == null) {
                break missingId;
            }

            id = R.id.genreTitle;
            TextView genreTitle = ViewBindings.findChildViewById(rootView, id);
            if (genreTitle == null) {
                break missingId;
            }

            // The root cast happens last, so a root that is not a ConstraintLayout only fails
            // after both children were found.
            return new ItemMusicLibraryGenreCellBinding((ConstraintLayout) rootView, genreCover, genreTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
