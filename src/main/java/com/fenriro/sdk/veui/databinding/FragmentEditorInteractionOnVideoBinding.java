/*
 * Gives typed access to the on-video interaction editor layout. bind looks up two TextViews, a
 * ViewPager, an ImageView, a FrameLayout container and a RecyclerView under the root, and records
 * the root itself as editorRootView. inflate is the usual entry point: it builds the tree from the
 * layout, optionally adds it to a parent, then calls bind. The six lookups run in a fixed order,
 * and the first that finds nothing aborts with its id in the exception message, so no instance
 * with a null field is ever built.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class FragmentEditorInteractionOnVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView editorInteractionCancelBtn;

  @NonNull
  public final TextView editorInteractionDoneBtn;

  @NonNull
  public final ViewPager editorInteractionDrawableViewPager;

  @NonNull
  public final ImageView editorInteractionFadeView;

  @NonNull
  public final FrameLayout editorInteractionViewContainer;

  /**
   * The same object as rootView; bind takes it from a cast of the root rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout editorRootView;

  @NonNull
  public final RecyclerView interactionInterestRecyclerView;

  /**
   * Private; each argument arrives from bind after its null check, and rootView and editorRootView
   * receive the same instance.
   */
  private FragmentEditorInteractionOnVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView editorInteractionCancelBtn, @NonNull TextView editorInteractionDoneBtn,
      @NonNull ViewPager editorInteractionDrawableViewPager,
      @NonNull ImageView editorInteractionFadeView,
      @NonNull FrameLayout editorInteractionViewContainer,
      @NonNull ConstraintLayout editorRootView,
      @NonNull RecyclerView interactionInterestRecyclerView) {
    this.rootView = rootView;
    this.editorInteractionCancelBtn = editorInteractionCancelBtn;
    this.editorInteractionDoneBtn = editorInteractionDoneBtn;
    this.editorInteractionDrawableViewPager = editorInteractionDrawableViewPager;
    this.editorInteractionFadeView = editorInteractionFadeView;
    this.editorInteractionViewContainer = editorInteractionViewContainer;
    this.editorRootView = editorRootView;
    this.interactionInterestRecyclerView = interactionInterestRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; the addView below is what attaches the root, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor_interaction_on_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its id for the error message.
    int id;
    // Each step writes id before searching, so after a break id still names the view that was not
    // found. For example, a missing fade view leaves id at R.id.editorInteractionFadeView after
    // the three checks before it passed.
    missingId: {
      id = R.id.editorInteractionCancelBtn;
      TextView editorInteractionCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDoneBtn;
      TextView editorInteractionDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDrawableViewPager;
      ViewPager editorInteractionDrawableViewPager = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionDrawableViewPager == null) {
        break missingId;
      }

      id = R.id.editorInteractionFadeView;
      ImageView editorInteractionFadeView = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionFadeView == null) {
        break missingId;
      }

      id = R.id.editorInteractionViewContainer;
      FrameLayout editorInteractionViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionViewContainer == null) {
        break missingId;
      }

      // The root is taken by a cast, so this field has no null case; a root of another type throws
      // ClassCastException instead of the NullPointerException below.
      ConstraintLayout editorRootView = (ConstraintLayout) rootView;

      id = R.id.interactionInterestRecyclerView;
      RecyclerView interactionInterestRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (interactionInterestRecyclerView == null) {
        break missingId;
      }

      return new FragmentEditorInteractionOnVideoBinding((ConstraintLayout) rootView,
          editorInteractionCancelBtn, editorInteractionDoneBtn, editorInteractionDrawableViewPager,
          editorInteractionFadeView, editorInteractionViewContainer, editorRootView,
          interactionInterestRecyclerView);
    }
    // getResourceName turns the numeric id into a readable name, so the message identifies the
    // missing view by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
