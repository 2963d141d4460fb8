/*
 * Binds the view_albums_list layout, a FrameLayout root with one required RecyclerView. inflate
 * creates the view tree and passes it to bind, attaching it to a parent only on request. bind
 * requires that RecyclerView and throws a NullPointerException naming its id when it is absent.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.gallery.R;

public final class ViewAlbumsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind assigns the root itself here, so this field and getRoot are the same FrameLayout.
   */
  @NonNull
  public final FrameLayout albumsParentView;

  @NonNull
  public final RecyclerView albumsRecyclerView;

  private ViewAlbumsListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout albumsParentView, @NonNull RecyclerView albumsRecyclerView) {
    this.rootView = rootView;
    this.albumsParentView = albumsParentView;
    this.albumsRecyclerView = albumsRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root for bind. attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.view_albums_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAlbumsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before the RecyclerView is searched for.
      FrameLayout albumsParentView = (FrameLayout) rootView;

      id = R.id.albumsRecyclerView;
      RecyclerView albumsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (albumsRecyclerView == null) {
        break missingId;
      }

      return new ViewAlbumsListBinding((FrameLayout) rootView, albumsParentView, albumsRecyclerView);
    }
    // There is only one lookup, so a failure here can only name albumsRecyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
