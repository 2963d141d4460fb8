/*
 * Inflates the item_music_library_collection_cell layout and binds its cover image and name text
 * into a holder; bind builds it only when both ids resolve and otherwise throws a
 * NullPointerException naming the missing one.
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
 * Nothing is copied out of the views; the fields point at the widgets in the inflated tree, so
 * changes made through them show on screen.
 */
public final class ItemMusicLibraryCollectionCellBinding {
    private final ConstraintLayout rootView;

    public final AppCompatImageView collectionCover;

    public final TextView collectionName;

    private ItemMusicLibraryCollectionCellBinding(ConstraintLayout rootView,
                                          AppCompatImageView collectionCover,
                                          TextView collectionName) {
        this.rootView = rootView;
        this.collectionCover = collectionCover;
        this.collectionName = collectionName;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemMusicLibraryCollectionCellBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated unattached so that the inflater returns its root; parent is used for
     * addView only when attachToParent is true and must then be non-null.
     */
    public static ItemMusicLibraryCollectionCellBinding inflate(LayoutInflater inflater,
                                                        ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_music_library_collection_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Order decides the report: collectionCover is checked before collectionName, so if both are
     * absent the message names collectionCover.
     */
    public static ItemMusicLibraryCollectionCellBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.collectionCover;
            AppCompatImageView collectionCover = ViewBindings.findChildViewById(rootView, id);
            if (collectionCover == null) {
                break missingId;
            }

            id = R.id.collectionName;
            TextView collectionName = ViewBindings.findChildViewById(rootView, id);
            if (collectionName == null) {
                break missingId;
            }

            return new ItemMusicLibraryCollectionCellBinding((ConstraintLayout) rootView, collectionCover,
                    collectionName);
        }
        // Reached only through a break, which guarantees id was assigned before the jump.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
