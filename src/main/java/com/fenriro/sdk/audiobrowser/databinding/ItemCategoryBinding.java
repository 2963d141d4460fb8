/*
 * Inflates the item_category layout and binds its image and name views into a small holder; bind
 * throws naming the first of the two ids it cannot find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

/**
 * Immutable after construction: one instance belongs to one inflated item view.
 */
public final class ItemCategoryBinding {
    private final ConstraintLayout rootView;

    public final ImageView categoryImageView;

    public final TextView categoryName;

    private ItemCategoryBinding(ConstraintLayout rootView, ImageView categoryImageView,
                        TextView categoryName) {
        this.rootView = rootView;
        this.categoryImageView = categoryImageView;
        this.categoryName = categoryName;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemCategoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches, so parent only supplies layout params unless attachToParent is
     * true, in which case it must be non-null for the addView call.
     */
    public static ItemCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * categoryImageView is looked up first, so when both views are absent the reported id is
     * R.id.categoryImageView.
     */
    public static ItemCategoryBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.categoryImageView;
            ImageView categoryImageView = ViewBindings.findChildViewById(rootView, id);
            if (categoryImageView == null) {
                break missingId;
            }

            id = R.id.categoryName;
            TextView categoryName = ViewBindings.findChildViewById(rootView, id);
            if (categoryName == null) {
                break missingId;
            }

            return new ItemCategoryBinding((ConstraintLayout) rootView, categoryImageView, categoryName);
        }
        // The break lands here with id set, and getResourceName renders it as package:type/entry
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
