/*
 * Inflates the fragment_soundstripe_popular layout and collects five of its child views into one
 * holder whose public final fields callers read directly. Both inflate overloads end in bind,
 * which looks each view up by id and either builds the holder or throws naming the first id it
 * could not find, so a holder never has a null field.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class FragmentSoundstripePopularBinding {
    /**
     * Typed as ConstraintLayout because bind casts the root to it; a layout with another root type
     * fails there with a ClassCastException instead of the missing-view error.
     */
    private final ConstraintLayout rootView;

    public final RecyclerView featuredRecycler;

    public final Group progress;

    public final CircularProgressIndicator progressBar;

    public final View progressBarBackground;

    public final AppCompatTextView searchButton;

    /**
     * Private so holders come only from bind, after every lookup has returned a view.
     */
    private FragmentSoundstripePopularBinding(ConstraintLayout rootView, RecyclerView featuredRecycler,
                                      Group progress, CircularProgressIndicator progressBar,
                                      View progressBarBackground,
                                      AppCompatTextView searchButton) {
        this.rootView = rootView;
        this.featuredRecycler = featuredRecycler;
        this.progress = progress;
        this.progressBar = progressBar;
        this.progressBarBackground = progressBarBackground;
        this.searchButton = searchButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentSoundstripePopularBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater makes it return the layout's own root rather than parent,
     * which is what bind needs; attaching is then done by hand, so parent must be non-null
     * whenever attachToParent is true.
     */
    public static FragmentSoundstripePopularBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_soundstripe_popular, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each step stores its id before the lookup, so a null result breaks out of the labeled block
     * with id still naming that view. Lookups run in field order: if both progress and
     * searchButton are absent, the exit happens at progress and only that id is reported.
     */
    public static FragmentSoundstripePopularBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.featuredRecycler;
            RecyclerView featuredRecycler = ViewBindings.findChildViewById(rootView, id);
            if (featuredRecycler == null) {
                break missingId;
            }

            id = R.id.progress;
            Group progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.progressBar;
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressBarBackground;
            View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (progressBarBackground == null) {
                break missingId;
            }

            id = R.id.searchButton;
            AppCompatTextView searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            return new FragmentSoundstripePopularBinding((ConstraintLayout) rootView, featuredRecycler, progress,
                    progressBar, progressBarBackground, searchButton);
        }
        // getResourceName turns the integer id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
