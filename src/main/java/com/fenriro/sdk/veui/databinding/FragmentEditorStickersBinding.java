/*
 * Binds the stickers editor layout. Its LinearLayout root holds an EditorSearchView, a content
 * FrameLayout, a TextView, a RecyclerView and an included no-connection layout. bind finds each of
 * these under the root and wraps the included one in its own ViewNoConnectionBinding, so callers
 * reach it through that nested binding. The root is exposed both through getRoot and as
 * stickersParentView. Binding stops at the first missing view and throws with its resource name.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.EditorSearchView;
import com.fenriro.sdk.veui.R;

public final class FragmentEditorStickersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout editorStickersContentParentView;

  /**
   * A nested binding rather than a view: it holds what ViewNoConnectionBinding.bind returned for
   * the included view found in bind.
   */
  @NonNull
  public final ViewNoConnectionBinding editorStickersNoConnection;

  @NonNull
  public final TextView editorStickersNoStickers;

  @NonNull
  public final RecyclerView editorStickersRv;

  @NonNull
  public final EditorSearchView editorStickersSearch;

  @NonNull
  public final LinearLayout stickersParentView;

  private FragmentEditorStickersBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout editorStickersContentParentView,
      @NonNull ViewNoConnectionBinding editorStickersNoConnection,
      @NonNull TextView editorStickersNoStickers, @NonNull RecyclerView editorStickersRv,
      @NonNull EditorSearchView editorStickersSearch, @NonNull LinearLayout stickersParentView) {
    this.rootView = rootView;
    this.editorStickersContentParentView = editorStickersContentParentView;
    this.editorStickersNoConnection = editorStickersNoConnection;
    this.editorStickersNoStickers = editorStickersNoStickers;
    this.editorStickersRv = editorStickersRv;
    this.editorStickersSearch = editorStickersSearch;
    this.stickersParentView = stickersParentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_editor_stickers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorStickersBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its id for the error message.
    int id;
    missingId: {
      id = R.id.editorStickersContentParentView;
      FrameLayout editorStickersContentParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersContentParentView == null) {
        break missingId;
      }

      id = R.id.editorStickersNoConnection;
      // Looked up as a plain View because only its presence is checked here; typed access comes
      // from the nested binding made next.
      View editorStickersNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersNoConnection == null) {
        break missingId;
      }
      // This runs only once the included view has been found. Anything it throws leaves this
      // method before the remaining three lookups run, without passing through the id-based
      // message below.
      ViewNoConnectionBinding binding_editorStickersNoConnection = ViewNoConnectionBinding.bind(editorStickersNoConnection);

      id = R.id.editorStickersNoStickers;
      TextView editorStickersNoStickers = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersNoStickers == null) {
        break missingId;
      }

      id = R.id.editorStickersRv;
      RecyclerView editorStickersRv = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersRv == null) {
        break missingId;
      }

      id = R.id.editorStickersSearch;
      EditorSearchView editorStickersSearch = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersSearch == null) {
        break missingId;
      }

      // This is the root itself, with no lookup, so rootView and stickersParentView are one object
      // and this step cannot break out.
      LinearLayout stickersParentView = (LinearLayout) rootView;

      // Passes the nested binding, not the raw included view, matching the constructor's
      // ViewNoConnectionBinding parameter.
      return new FragmentEditorStickersBinding((LinearLayout) rootView,
          editorStickersContentParentView, binding_editorStickersNoConnection,
          editorStickersNoStickers, editorStickersRv, editorStickersSearch, stickersParentView);
    }
    // For example, if the RecyclerView were absent, id was last set to R.id.editorStickersRv, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
