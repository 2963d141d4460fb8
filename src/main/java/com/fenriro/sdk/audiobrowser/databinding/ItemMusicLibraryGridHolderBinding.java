/*
 * Inflates the item_music_library_grid_holder layout, whose root is a LinearLayoutCompat, and
 * binds the root plus a GridLayout and two text views into a holder. bind takes the holder layout
 * straight from the root and looks up the other three by id, throwing with the first missing
 * resource name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMusicLibraryGridHolderBinding {
    private final LinearLayoutCompat rootView;

    /**
     * Same object as rootView; exposed publicly while rootView is reached through getRoot.
     */
    public final LinearLayoutCompat gridHolderLayout;

    public final GridLayout gridLayout;

    public final TextView header;

    public final TextView viewAllButton;

    private ItemMusicLibraryGridHolderBinding(LinearLayoutCompat rootView,
                                      LinearLayoutCompat gridHolderLayout,
                                      GridLayout gridLayout, TextView header,
                                      TextView viewAllButton) {
        this.rootView = rootView;
        this.gridHolderLayout = gridHolderLayout;
        this.gridLayout = gridLayout;
        this.header = header;
        this.viewAllButton = viewAllButton;
    }

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    public static ItemMusicLibraryGridHolderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, since the root is added with
     * parent.addView after inflating unattached.
     */
    public static ItemMusicLibraryGridHolderBinding inflate(LayoutInflater inflater,
                                                    ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_music_library_grid_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById only searches beneath rootView, so the root cannot be found by id and is
     * cast instead; a root of another type throws ClassCastException before any lookup runs.
     */
    public static ItemMusicLibraryGridHolderBinding bind(View rootView) {
        int id;
        missingId: {
            // The root view itself is the grid holder layout
            LinearLayoutCompat gridHolderLayout = (LinearLayoutCompat) rootView;

            // The three id lookups run in order gridLayout, header, viewAllButton; if header and
            // viewAllButton are both missing, the message names header.
            id = R.id.gridLayout;
            GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
            if (gridLayout == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.viewAllButton;
            TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
            if (viewAllButton == null) {
                break missingId;
            }

            return new ItemMusicLibraryGridHolderBinding((LinearLayoutCompat) rootView, gridHolderLayout,
                    gridLayout, header, viewAllButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
