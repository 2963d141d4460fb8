/*
 * Binds the item_music_library_tracks_holder layout, whose LinearLayoutCompat root holds a header
 * text and a view-all text. The inflate overloads hand the inflated root to bind. bind looks up
 * the two texts by id and throws, naming the first one absent; otherwise it returns a binding
 * whose tracksLayout is the root itself.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMusicLibraryTracksHolderBinding {
  private final LinearLayoutCompat rootView;

  public final TextView tracksHeader;

  /**
   * Same object as rootView, exposed publicly under this name.
   */
  public final LinearLayoutCompat tracksLayout;

  public final TextView viewAllButton;

  private ItemMusicLibraryTracksHolderBinding(LinearLayoutCompat rootView,
      TextView tracksHeader, LinearLayoutCompat tracksLayout,
      TextView viewAllButton) {
    this.rootView = rootView;
    this.tracksHeader = tracksHeader;
    this.tracksLayout = tracksLayout;
    this.viewAllButton = viewAllButton;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static ItemMusicLibraryTracksHolderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemMusicLibraryTracksHolderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent while
    // still returning the root.
    View root = inflater.inflate(R.layout.item_music_library_tracks_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMusicLibraryTracksHolderBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.tracksHeader;
      TextView tracksHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tracksHeader == null) {
        break missingId;
      }

      // The root is used directly: findChildViewById searches only beneath rootView, so the root
      // cannot be found by id. This step leaves id unchanged and can fail only on the cast.
      LinearLayoutCompat tracksLayout = (LinearLayoutCompat) rootView;

      id = R.id.viewAllButton;
      TextView viewAllButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      return new ItemMusicLibraryTracksHolderBinding((LinearLayoutCompat) rootView, tracksHeader,
          tracksLayout, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
