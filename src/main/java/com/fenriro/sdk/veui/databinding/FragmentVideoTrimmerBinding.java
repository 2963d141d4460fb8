/*
 * Holds typed references to the views of the video trimmer fragment layout, so callers reach each
 * child without their own id lookups. Either inflate overload inflates
 * R.layout.fragment_video_trimmer and passes the root to bind. bind looks up every required child
 * by id and hands them all to the private constructor. bind can also be used on a view tree
 * inflated elsewhere. The binding keeps no state beyond final references fixed at construction. A
 * missing child stops binding with a NullPointerException naming the resource, so a partly filled
 * binding is never returned.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.TrimmerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

/**
 * One instance covers one view tree. Every public field holds a non-null view from that tree, and
 * trimmerParentView is the same object that getRoot returns.
 */
public final class FragmentVideoTrimmerBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts it to ConstraintLayout, so binding a root of any other
   * class fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView singleTrimmerCurrentTimeView;

  @NonNull
  public final TextView singleTrimmerTotalTimeView;

  @NonNull
  public final TrimmerView singleTrimmerView;

  @NonNull
  public final AppCompatImageView trimAspectBtn;

  @NonNull
  public final AppCompatImageButton trimPlayButton;

  @NonNull
  public final SurfaceView trimSurfaceView;

  @NonNull
  public final TextView trimmerActionCancelButton;

  @NonNull
  public final TextView trimmerActionDoneButton;

  @NonNull
  public final Barrier trimmerActionsBarrier;

  @NonNull
  public final RecyclerView trimmerAspectsRecyclerView;

  @NonNull
  public final Barrier trimmerContentBackgroundBarrier;

  @NonNull
  public final Barrier trimmerContentBarrier;

  /**
   * Same object as rootView: bind takes it by casting the root, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout trimmerParentView;

  @NonNull
  public final FrameLayout trimmerSurfaceParentView;

  @NonNull
  public final TextView trimmerThumbsHintText;

  @NonNull
  public final RecyclerView trimmerThumbsRecyclerView;

  @NonNull
  public final RecyclerView trimmerTimelineActionButtonsRecyclerView;

  @NonNull
  public final TimelineContainerView trimmerTimelineView;

  @NonNull
  public final RecyclerView trimmerTransitionsRecyclerView;

  @NonNull
  public final WaitDialogView trimmerWaitDialog;

  /**
   * Private, so instances come only from bind, which has already checked each argument against
   * null.
   */
  private FragmentVideoTrimmerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView singleTrimmerCurrentTimeView, @NonNull TextView singleTrimmerTotalTimeView,
      @NonNull TrimmerView singleTrimmerView, @NonNull AppCompatImageView trimAspectBtn,
      @NonNull AppCompatImageButton trimPlayButton, @NonNull SurfaceView trimSurfaceView,
      @NonNull TextView trimmerActionCancelButton, @NonNull TextView trimmerActionDoneButton,
      @NonNull Barrier trimmerActionsBarrier, @NonNull RecyclerView trimmerAspectsRecyclerView,
      @NonNull Barrier trimmerContentBackgroundBarrier, @NonNull Barrier trimmerContentBarrier,
      @NonNull ConstraintLayout trimmerParentView, @NonNull FrameLayout trimmerSurfaceParentView,
      @NonNull TextView trimmerThumbsHintText, @NonNull RecyclerView trimmerThumbsRecyclerView,
      @NonNull RecyclerView trimmerTimelineActionButtonsRecyclerView,
      @NonNull TimelineContainerView trimmerTimelineView,
      @NonNull RecyclerView trimmerTransitionsRecyclerView, @NonNull WaitDialogView trimmerWaitDialog) {
    this.rootView = rootView;
    this.singleTrimmerCurrentTimeView = singleTrimmerCurrentTimeView;
    this.singleTrimmerTotalTimeView = singleTrimmerTotalTimeView;
    this.singleTrimmerView = singleTrimmerView;
    this.trimAspectBtn = trimAspectBtn;
    this.trimPlayButton = trimPlayButton;
    this.trimSurfaceView = trimSurfaceView;
    this.trimmerActionCancelButton = trimmerActionCancelButton;
    this.trimmerActionDoneButton = trimmerActionDoneButton;
    this.trimmerActionsBarrier = trimmerActionsBarrier;
    this.trimmerAspectsRecyclerView = trimmerAspectsRecyclerView;
    this.trimmerContentBackgroundBarrier = trimmerContentBackgroundBarrier;
    this.trimmerContentBarrier = trimmerContentBarrier;
    this.trimmerParentView = trimmerParentView;
    this.trimmerSurfaceParentView = trimmerSurfaceParentView;
    this.trimmerThumbsHintText = trimmerThumbsHintText;
    this.trimmerThumbsRecyclerView = trimmerThumbsRecyclerView;
    this.trimmerTimelineActionButtonsRecyclerView = trimmerTimelineActionButtonsRecyclerView;
    this.trimmerTimelineView = trimmerTimelineView;
    this.trimmerTransitionsRecyclerView = trimmerTransitionsRecyclerView;
    this.trimmerWaitDialog = trimmerWaitDialog;
  }

  /**
   * Returns the exact view passed to bind, typed as ConstraintLayout to satisfy the ViewBinding
   * contract.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflated root is left detached and its root layout attributes are not
   * resolved against any container.
   */
  @NonNull
  public static FragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build LayoutParams suited to
    // that parent while still returning the new root rather than the parent. Attaching is then
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_video_trimmer, parent, false);
    // attachToParent true needs a non-null parent, because parent.addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs whether or not the root was attached, so both paths yield the same binding.
    return bind(root);
  }

  @NonNull
  public static FragmentVideoTrimmerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Labeled block: each lookup stores its id before searching, so after any break the id still
    // names the view that was not found. When several views are missing, the lookup order decides
    // which one is reported: here singleTrimmerCurrentTimeView is checked first and
    // trimmerWaitDialog last.
    missingId: {
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // yields null when nothing matches.
      id = R.id.singleTrimmerCurrentTimeView;
      TextView singleTrimmerCurrentTimeView = ViewBindings.findChildViewById(rootView, id);
      if (singleTrimmerCurrentTimeView == null) {
        break missingId;
      }

      id = R.id.singleTrimmerTotalTimeView;
      TextView singleTrimmerTotalTimeView = ViewBindings.findChildViewById(rootView, id);
      if (singleTrimmerTotalTimeView == null) {
        break missingId;
      }

      id = R.id.singleTrimmerView;
      TrimmerView singleTrimmerView = ViewBindings.findChildViewById(rootView, id);
      if (singleTrimmerView == null) {
        break missingId;
      }

      id = R.id.trimAspectBtn;
      AppCompatImageView trimAspectBtn = ViewBindings.findChildViewById(rootView, id);
      if (trimAspectBtn == null) {
        break missingId;
      }

      id = R.id.trimPlayButton;
      AppCompatImageButton trimPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (trimPlayButton == null) {
        break missingId;
      }

      id = R.id.trimSurfaceView;
      SurfaceView trimSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (trimSurfaceView == null) {
        break missingId;
      }

      id = R.id.trimmerActionCancelButton;
      TextView trimmerActionCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionCancelButton == null) {
        break missingId;
      }

      id = R.id.trimmerActionDoneButton;
      TextView trimmerActionDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionDoneButton == null) {
        break missingId;
      }

      id = R.id.trimmerActionsBarrier;
      Barrier trimmerActionsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionsBarrier == null) {
        break missingId;
      }

      id = R.id.trimmerAspectsRecyclerView;
      RecyclerView trimmerAspectsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerAspectsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerContentBackgroundBarrier;
      Barrier trimmerContentBackgroundBarrier = ViewBindings.findChildViewById(rootView, id);
      if (trimmerContentBackgroundBarrier == null) {
        break missingId;
      }

      id = R.id.trimmerContentBarrier;
      Barrier trimmerContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (trimmerContentBarrier == null) {
        break missingId;
      }

      // The root carries this id, and a descendant search would not match the root. So the view is
      // taken by cast, and no id is stored for it.
      ConstraintLayout trimmerParentView = (ConstraintLayout) rootView;

      id = R.id.trimmerSurfaceParentView;
      FrameLayout trimmerSurfaceParentView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.trimmerThumbsHintText;
      TextView trimmerThumbsHintText = ViewBindings.findChildViewById(rootView, id);
      if (trimmerThumbsHintText == null) {
        break missingId;
      }

      id = R.id.trimmerThumbsRecyclerView;
      RecyclerView trimmerThumbsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerThumbsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerTimelineActionButtonsRecyclerView;
      RecyclerView trimmerTimelineActionButtonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerTimelineActionButtonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerTimelineView;
      TimelineContainerView trimmerTimelineView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerTimelineView == null) {
        break missingId;
      }

      id = R.id.trimmerTransitionsRecyclerView;
      RecyclerView trimmerTransitionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerTransitionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trimmerWaitDialog;
      WaitDialogView trimmerWaitDialog = ViewBindings.findChildViewById(rootView, id);
      if (trimmerWaitDialog == null) {
        break missingId;
      }

      // Reached only after every lookup returned non-null. The root is cast once more for the
      // rootView field, giving the same object as trimmerParentView.
      return new FragmentVideoTrimmerBinding((ConstraintLayout) rootView,
          singleTrimmerCurrentTimeView, singleTrimmerTotalTimeView, singleTrimmerView, trimAspectBtn,
          trimPlayButton, trimSurfaceView, trimmerActionCancelButton, trimmerActionDoneButton,
          trimmerActionsBarrier, trimmerAspectsRecyclerView, trimmerContentBackgroundBarrier,
          trimmerContentBarrier, trimmerParentView, trimmerSurfaceParentView, trimmerThumbsHintText,
          trimmerThumbsRecyclerView, trimmerTimelineActionButtonsRecyclerView, trimmerTimelineView,
          trimmerTransitionsRecyclerView, trimmerWaitDialog);
    }
    // getResourceName turns the numeric id into its full name, of the form
    // package:id/trimmerWaitDialog, so the message names the layout entry rather than an opaque
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding fails at once here instead of leaving any field null for later code to trip over.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
