/*
 * Binds the fragment_recent_music_library layout: two texts and a Group for the empty state, a
 * progress Group with a circular indicator and a background view, and a RecyclerView for the list.
 * inflate builds the layout and hands its root to bind. bind resolves the seven children by id in
 * order, then either returns a holder of public final references or throws for the first id it
 * cannot find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class FragmentRecentMusicLibraryBinding {
  private final ConstraintLayout rootView;

  public final TextView noRecentHeader;

  public final TextView noRecentMessage;

  /**
   * A ConstraintLayout Group; ConstraintLayout applies its visibility to the views it references,
   * which the layout XML lists.
   */
  public final Group noRecentTracks;

  public final Group progress;

  public final CircularProgressIndicator progressBar;

  /**
   * Held as a plain View, so bind performs no cast for it.
   */
  public final View progressBarBackground;

  public final RecyclerView recentRecycler;

  /**
   * Private, so instances come only from bind, with every argument already checked for null.
   */
  private FragmentRecentMusicLibraryBinding(ConstraintLayout rootView,
      TextView noRecentHeader, TextView noRecentMessage,
      Group noRecentTracks, Group progress,
      CircularProgressIndicator progressBar, View progressBarBackground,
      RecyclerView recentRecycler) {
    this.rootView = rootView;
    this.noRecentHeader = noRecentHeader;
    this.noRecentMessage = noRecentMessage;
    this.noRecentTracks = noRecentTracks;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
    this.recentRecycler = recentRecycler;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentRecentMusicLibraryBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root has no parent layout params until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  public static FragmentRecentMusicLibraryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root instead of parent, so bind gets
    // the right view; the manual attach follows.
    View root = inflater.inflate(R.layout.fragment_recent_music_library, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentRecentMusicLibraryBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.noRecentHeader;
      TextView noRecentHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noRecentHeader == null) {
        break missingId;
      }

      id = R.id.noRecentMessage;
      TextView noRecentMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noRecentMessage == null) {
        break missingId;
      }

      id = R.id.noRecentTracks;
      Group noRecentTracks = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noRecentTracks == null) {
        break missingId;
      }

      id = R.id.progress;
      // R.id.progress is the same id used by the featured layout, because R.id is one namespace
      // across layouts; the lookup only searches under this rootView.
      Group progress = (Group) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBackground;
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      id = R.id.recentRecycler;
      RecyclerView recentRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recentRecycler == null) {
        break missingId;
      }

      // Reached when all seven lookups succeed; the root must be a ConstraintLayout, or the cast
      // throws ClassCastException.
      return new FragmentRecentMusicLibraryBinding((ConstraintLayout) rootView, noRecentHeader,
          noRecentMessage, noRecentTracks, progress, progressBar, progressBarBackground,
          recentRecycler);
    }
    // Reachable only through a break, so id is the failed lookup; for example, a missing list
    // gives a message ending in id/recentRecycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
