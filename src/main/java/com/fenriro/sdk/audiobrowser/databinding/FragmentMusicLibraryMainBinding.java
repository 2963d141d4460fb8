/*
 * Binds the fragment_music_library_main layout: an app bar with a collapsing toolbar, a progress
 * bar, tabs, a ViewPager2, a CoordinatorLayout and a search text view. inflate creates the layout
 * without letting the inflater attach it and passes the root to bind. bind fetches the seven
 * children by id in order and exposes them as public final fields, or stops at the first missing
 * id and throws. getRoot gives the outer ConstraintLayout.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class FragmentMusicLibraryMainBinding {
  /**
   * The layout's top view as handed to bind; the constructor stores it without any further lookup.
   */
  private final ConstraintLayout rootView;

  public final AppBarLayout appBarLayout;

  public final CollapsingToolbarLayout collapsingLayout;

  public final ProgressBar musicLibraryProgress;

  public final TabLayout musicLibraryTabs;

  public final ViewPager2 musicLibraryViewPager;

  /**
   * A child CoordinatorLayout found by id, distinct from the outer ConstraintLayout that getRoot
   * returns.
   */
  public final CoordinatorLayout rootLayout;

  public final AppCompatTextView searchButton;

  /**
   * Private, so the only way to get an instance is through bind, after every child has been found.
   */
  private FragmentMusicLibraryMainBinding(ConstraintLayout rootView,
      AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingLayout,
      ProgressBar musicLibraryProgress, TabLayout musicLibraryTabs,
      ViewPager2 musicLibraryViewPager, CoordinatorLayout rootLayout,
      AppCompatTextView searchButton) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.collapsingLayout = collapsingLayout;
    this.musicLibraryProgress = musicLibraryProgress;
    this.musicLibraryTabs = musicLibraryTabs;
    this.musicLibraryViewPager = musicLibraryViewPager;
    this.rootLayout = rootLayout;
    this.searchButton = searchButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentMusicLibraryMainBinding inflate(LayoutInflater inflater) {
    // Null parent with no attach: the root has no parent-derived layout params until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  public static FragmentMusicLibraryMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root rather than parent, and bind
    // needs that root; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_music_library_main, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMusicLibraryMainBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      // The cast runs after the lookup; a view with this id but another class throws
      // ClassCastException here instead of the missing-view error.
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsingLayout;
      CollapsingToolbarLayout collapsingLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingLayout == null) {
        break missingId;
      }

      id = R.id.musicLibraryProgress;
      ProgressBar musicLibraryProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryProgress == null) {
        break missingId;
      }

      id = R.id.musicLibraryTabs;
      TabLayout musicLibraryTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryTabs == null) {
        break missingId;
      }

      id = R.id.musicLibraryViewPager;
      ViewPager2 musicLibraryViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryViewPager == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      CoordinatorLayout rootLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.searchButton;
      AppCompatTextView searchButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      // Reached after all seven lookups succeed; the cast of rootView requires the layout root to
      // be a ConstraintLayout.
      return new FragmentMusicLibraryMainBinding((ConstraintLayout) rootView, appBarLayout,
          collapsingLayout, musicLibraryProgress, musicLibraryTabs, musicLibraryViewPager,
          rootLayout, searchButton);
    }
    // Only a break leads here, so id names the failed lookup; for example, a missing tab layout
    // gives a message ending in id/musicLibraryTabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
