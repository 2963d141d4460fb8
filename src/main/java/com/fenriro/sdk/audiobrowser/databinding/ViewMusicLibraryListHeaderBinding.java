/*
 * Binds the view_music_library_list_header layout, a LinearLayoutCompat root holding a header text
 * and a view-all text. bind returns a binding whose header field is the root itself and whose two
 * texts are found by id. If either text is absent, it throws with that text's id. The inflate
 * overloads create the root and route it through bind.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

public final class ViewMusicLibraryListHeaderBinding {
  private final LinearLayoutCompat rootView;

  public final LinearLayoutCompat header;

  public final TextView headerText;

  public final TextView viewAllButton;

  private ViewMusicLibraryListHeaderBinding(LinearLayoutCompat rootView,
      LinearLayoutCompat header, TextView headerText,
      TextView viewAllButton) {
    this.rootView = rootView;
    this.header = header;
    this.headerText = headerText;
    this.viewAllButton = viewAllButton;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static ViewMusicLibraryListHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewMusicLibraryListHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_music_library_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewMusicLibraryListHeaderBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // header is the root cast before any lookup, so a root of another type throws
      // ClassCastException here rather than the missing-view error. It needs no lookup because
      // findChildViewById searches only the children of rootView.
      LinearLayoutCompat header = (LinearLayoutCompat) rootView;

      id = R.id.headerText;
      TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.viewAllButton;
      TextView viewAllButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      // header and rootView are the same object, passed twice under two names.
      return new ViewMusicLibraryListHeaderBinding((LinearLayoutCompat) rootView, header, headerText,
          viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
