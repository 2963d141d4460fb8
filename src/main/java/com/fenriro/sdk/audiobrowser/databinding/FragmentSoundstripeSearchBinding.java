/*
 * Inflates the fragment_soundstripe_search layout and binds six of its child views, including a
 * MusicLibrarySearchView, into one holder with public final fields. The inflate overloads inflate
 * without attaching, optionally add the root to parent, then defer to bind; bind returns a holder
 * only when every id resolves and otherwise throws with the first unresolved resource name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView;

import androidx.viewbinding.ViewBindings;

public final class FragmentSoundstripeSearchBinding {
    /**
     * bind casts the inflated root to ConstraintLayout, so the layout's root element must be one.
     */
    private final ConstraintLayout rootView;

    public final AppCompatTextView noMatchesText;

    public final Group noMatchesView;

    public final AppCompatImageView searchNoMatches;

    public final ProgressBar searchProgress;

    public final RecyclerView searchRecycler;

    public final MusicLibrarySearchView searchView;

    /**
     * Reachable only from bind, so every argument here has already been checked as non-null.
     */
    private FragmentSoundstripeSearchBinding(ConstraintLayout rootView,
                                     AppCompatTextView noMatchesText, Group noMatchesView,
                                     AppCompatImageView searchNoMatches,
                                     ProgressBar searchProgress, RecyclerView searchRecycler,
                                     MusicLibrarySearchView searchView) {
        this.rootView = rootView;
        this.noMatchesText = noMatchesText;
        this.noMatchesView = noMatchesView;
        this.searchNoMatches = searchNoMatches;
        this.searchProgress = searchProgress;
        this.searchRecycler = searchRecycler;
        this.searchView = searchView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root is inflated without parent layout params and is not attached
     * anywhere.
     */
    public static FragmentSoundstripeSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, since the attach step calls
     * parent.addView directly.
     */
    public static FragmentSoundstripeSearchBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_soundstripe_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The labeled block acts as a single exit for failures: a break skips the return below and
     * lands on the throw, with id holding the last id tried.
     */
    public static FragmentSoundstripeSearchBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.noMatchesText;
            AppCompatTextView noMatchesText = ViewBindings.findChildViewById(rootView, id);
            if (noMatchesText == null) {
                break missingId;
            }

            id = R.id.noMatchesView;
            Group noMatchesView = ViewBindings.findChildViewById(rootView, id);
            if (noMatchesView == null) {
                break missingId;
            }

            id = R.id.searchNoMatches;
            AppCompatImageView searchNoMatches = ViewBindings.findChildViewById(rootView, id);
            if (searchNoMatches == null) {
                break missingId;
            }

            id = R.id.searchProgress;
            ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
            if (searchProgress == null) {
                break missingId;
            }

            id = R.id.searchRecycler;
            RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
            if (searchRecycler == null) {
                break missingId;
            }

            id = R.id.searchView;
            // findChildViewById is generic, so the assignment casts the found view; a view with
            // this id that is not a MusicLibrarySearchView fails with ClassCastException, not the
            // missing-view error.
            MusicLibrarySearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            return new FragmentSoundstripeSearchBinding((ConstraintLayout) rootView, noMatchesText,
                    noMatchesView, searchNoMatches, searchProgress, searchRecycler, searchView);
        }
        // For example, if noMatchesText is present but noMatchesView is not, id still holds
        // R.id.noMatchesView here and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
