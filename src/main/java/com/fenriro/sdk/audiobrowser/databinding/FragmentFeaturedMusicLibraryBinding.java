/*
 * Holds typed references to the views of the fragment_featured_music_library layout: a recycler, a
 * progress Group, a circular indicator and a background view behind it. The inflate overloads
 * build that layout and pass its root to bind. bind resolves the four children by id in a fixed
 * order, then either returns an immutable holder or throws for the first id it cannot find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class FragmentFeaturedMusicLibraryBinding {
  /**
   * The inflated root, exposed through getRoot; bind casts whatever view it receives to
   * ConstraintLayout, so a layout with another root type fails with ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final RecyclerView featuredRecycler;

  public final Group progress;

  public final CircularProgressIndicator progressBar;

  public final View progressBarBackground;

  private FragmentFeaturedMusicLibraryBinding(ConstraintLayout rootView,
      RecyclerView featuredRecycler, Group progress,
      CircularProgressIndicator progressBar, View progressBarBackground) {
    this.rootView = rootView;
    this.featuredRecycler = featuredRecycler;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentFeaturedMusicLibraryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentFeaturedMusicLibraryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than parent, which
    // is what bind must receive; a non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.fragment_featured_music_library, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; the one-argument inflate passes null
      // with false, so it never reaches this branch.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFeaturedMusicLibraryBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.featuredRecycler;
      RecyclerView featuredRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (featuredRecycler == null) {
        break missingId;
      }

      id = R.id.progress;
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

      return new FragmentFeaturedMusicLibraryBinding((ConstraintLayout) rootView, featuredRecycler,
          progress, progressBar, progressBarBackground);
    }
    // Reached only through a break, so id still holds the lookup that failed; getResourceName
    // yields the package:id/entry form, for example ending in id/progressBar, and throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
