/*
 * Binds the fragment_music_library_search layout: a no-matches text, Group and image, a progress
 * bar, a results RecyclerView and a MusicLibrarySearchView. The inflate overloads create the
 * layout and give its root to bind. bind looks up the six children by id in order, then either
 * builds an immutable holder or throws NullPointerException naming the first id not found.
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

public final class FragmentMusicLibrarySearchBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView noMatchesText;

  /**
   * A ConstraintLayout Group; the visibility set on it is applied by ConstraintLayout to the views
   * it references, as listed in the layout XML.
   */
  public final Group noMatchesView;

  public final AppCompatImageView searchNoMatches;

  public final ProgressBar searchProgress;

  public final RecyclerView searchRecycler;

  /**
   * Typed as the custom MusicLibrarySearchView, so the view with id searchView must be that class
   * or a subclass, or the cast in bind throws ClassCastException.
   */
  public final MusicLibrarySearchView searchView;

  /**
   * Private, so bind is the sole creator, and it passes only references it has checked for null.
   */
  private FragmentMusicLibrarySearchBinding(ConstraintLayout rootView,
      AppCompatTextView noMatchesText, Group noMatchesView,
      AppCompatImageView searchNoMatches, ProgressBar searchProgress,
      RecyclerView searchRecycler, MusicLibrarySearchView searchView) {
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

  public static FragmentMusicLibrarySearchBinding inflate(LayoutInflater inflater) {
    // A null parent with no attach leaves the root without parent layout params, and the caller
    // must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  public static FragmentMusicLibrarySearchBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root itself, which bind requires; a
    // non-null parent still shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_music_library_search, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMusicLibrarySearchBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.noMatchesText;
      // findChildViewById searches below rootView and returns null when nothing matches, which
      // leads to the throw at the end with id still set.
      AppCompatTextView noMatchesText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (noMatchesText == null) {
        break missingId;
      }

      id = R.id.noMatchesView;
      Group noMatchesView = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noMatchesView == null) {
        break missingId;
      }

      id = R.id.searchNoMatches;
      AppCompatImageView searchNoMatches = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchNoMatches == null) {
        break missingId;
      }

      id = R.id.searchProgress;
      ProgressBar searchProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.searchView;
      MusicLibrarySearchView searchView = (MusicLibrarySearchView) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Executed once all six views are found; the rootView cast fails with ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentMusicLibrarySearchBinding((ConstraintLayout) rootView, noMatchesText,
          noMatchesView, searchNoMatches, searchProgress, searchRecycler, searchView);
    }
    // The message uses the package:id/entry name, for example ending in id/searchRecycler when the
    // recycler is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
