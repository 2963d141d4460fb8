/*
 * Inflates the item_load_more layout and binds its loadMore text and a ThrobberView into a holder,
 * throwing with the missing resource name if either is absent.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.ThrobberView;

import androidx.viewbinding.ViewBindings;

public final class ItemLoadMoreBinding {
    private final ConstraintLayout rootView;

    public final TextView loadMore;

    /**
     * bind's generic lookup casts to ThrobberView on assignment, so a different view with this id
     * fails with ClassCastException.
     */
    public final ThrobberView progressBar;

    private ItemLoadMoreBinding(ConstraintLayout rootView, TextView loadMore,
                        ThrobberView progressBar) {
        this.rootView = rootView;
        this.loadMore = loadMore;
        this.progressBar = progressBar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemLoadMoreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent false the root is returned unattached and parent may be null.
     */
    public static ItemLoadMoreBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_load_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Two lookups in order, loadMore then progressBar; the first null one breaks out with id still
     * naming it.
     */
    public static ItemLoadMoreBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.loadMore;
            TextView loadMore = ViewBindings.findChildViewById(rootView, id);
            if (loadMore == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ThrobberView progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only once both children are found.
            return new ItemLoadMoreBinding((ConstraintLayout) rootView, loadMore, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
