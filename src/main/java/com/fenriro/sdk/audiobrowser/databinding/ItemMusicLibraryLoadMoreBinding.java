/*
 * Holds the views of the item_music_library_load_more layout: a text view and a circular progress
 * indicator inside a ConstraintLayout root. Both inflate overloads create the layout and pass its
 * root to bind. bind looks up each child by id and either builds the binding or throws, naming the
 * first id it cannot find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class ItemMusicLibraryLoadMoreBinding {
  private final ConstraintLayout rootView;

  public final TextView loadMore;

  public final CircularProgressIndicator progressBar;

  /**
   * Private, so instances come only from bind after both lookups succeed; the public fields of a
   * binding are therefore never null.
   */
  private ItemMusicLibraryLoadMoreBinding(ConstraintLayout rootView,
      TextView loadMore, CircularProgressIndicator progressBar) {
    this.rootView = rootView;
    this.loadMore = loadMore;
    this.progressBar = progressBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemMusicLibraryLoadMoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemMusicLibraryLoadMoreBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the returned view is the layout's own root rather
    // than parent, and a non-null parent still supplies its layout params. With attachToParent
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_music_library_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMusicLibraryLoadMoreBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.loadMore;
      TextView loadMore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ItemMusicLibraryLoadMoreBinding((ConstraintLayout) rootView, loadMore, progressBar
          );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
