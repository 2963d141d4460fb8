/*
 * Binds the view_music_library_search layout after its contents have been inflated straight into a
 * caller-supplied parent. The root it keeps is that parent, typed as a plain View, and its only
 * inflate overload has no attach flag. bind finds the cancel text, the search EditText and the
 * delete image by id, and throws naming the first one absent.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

public final class ViewMusicLibrarySearchBinding {
  /**
   * Holds the parent passed to inflate, or whatever view bind was called on, not a top view
   * inflated from this layout.
   */
  private final View rootView;

  public final TextView editorSearchCancelButton;

  public final EditText editorSearchTextView;

  public final AppCompatImageView searchDeleteButton;

  private ViewMusicLibrarySearchBinding(View rootView,
      TextView editorSearchCancelButton, EditText editorSearchTextView,
      AppCompatImageView searchDeleteButton) {
    this.rootView = rootView;
    this.editorSearchCancelButton = editorSearchCancelButton;
    this.editorSearchTextView = editorSearchTextView;
    this.searchDeleteButton = searchDeleteButton;
  }

  public View getRoot() {
    return rootView;
  }

  public static ViewMusicLibrarySearchBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // A null parent is rejected up front, because the layout's views are added to it and bind then
    // searches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument call with a non-null root attaches the inflated content to parent and
    // returns parent, so the result is not kept and parent itself is bound.
    inflater.inflate(R.layout.view_music_library_search, parent);
    return bind(parent);
  }

  /**
   * When called directly, rootView must be the view that contains these children, since every
   * lookup searches beneath it.
   */
  public static ViewMusicLibrarySearchBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.editorSearchCancelButton;
      TextView editorSearchCancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editorSearchCancelButton == null) {
        break missingId;
      }

      id = R.id.editorSearchTextView;
      EditText editorSearchTextView = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editorSearchTextView == null) {
        break missingId;
      }

      id = R.id.searchDeleteButton;
      AppCompatImageView searchDeleteButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchDeleteButton == null) {
        break missingId;
      }

      // rootView is stored uncast, so any View type works as the root.
      return new ViewMusicLibrarySearchBinding(rootView, editorSearchCancelButton,
          editorSearchTextView, searchDeleteButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
