/*
 * Binds the fragment_hands_free layout: a record button, a duration timeline with current, min and
 * max labels and a hint, the group that spans them, a timer item picker and a snackbar anchor. The
 * inflate overloads create the layout, optionally attach it, and pass the root to bind. bind
 * checks every required child in a fixed order before the private constructor runs. As a result, a
 * constructed binding never holds a null field. When a child is absent, bind throws a
 * NullPointerException carrying that child's resource name.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline;

import androidx.viewbinding.ViewBindings;

public final class FragmentHandsFreeBinding {
  /**
   * Returned by getRoot and identical to handsFreeParentView, since bind casts the same root view
   * for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout handsFreeParentView;

  @NonNull
  public final AppCompatButton handsFreeRecordButton;

  @NonNull
  public final VideoDurationTimeline handsFreeTimeline;

  @NonNull
  public final TextView handsFreeTimelineCurrentDuration;

  @NonNull
  public final Group handsFreeTimelineGroup;

  @NonNull
  public final TextView handsFreeTimelineHint;

  @NonNull
  public final TextView handsFreeTimelineMaxDuration;

  @NonNull
  public final TextView handsFreeTimelineMinDuration;

  @NonNull
  public final ItemPickerView handsFreeTimerItemsParent;

  @NonNull
  public final View snackbarAnchor;

  /**
   * Reached only from bind once all nine lookups have returned non-null views; the constructor
   * itself performs no checks.
   */
  private FragmentHandsFreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout handsFreeParentView,
      @NonNull AppCompatButton handsFreeRecordButton, @NonNull VideoDurationTimeline handsFreeTimeline,
      @NonNull TextView handsFreeTimelineCurrentDuration, @NonNull Group handsFreeTimelineGroup,
      @NonNull TextView handsFreeTimelineHint, @NonNull TextView handsFreeTimelineMaxDuration,
      @NonNull TextView handsFreeTimelineMinDuration,
      @NonNull ItemPickerView handsFreeTimerItemsParent, @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.handsFreeParentView = handsFreeParentView;
    this.handsFreeRecordButton = handsFreeRecordButton;
    this.handsFreeTimeline = handsFreeTimeline;
    this.handsFreeTimelineCurrentDuration = handsFreeTimelineCurrentDuration;
    this.handsFreeTimelineGroup = handsFreeTimelineGroup;
    this.handsFreeTimelineHint = handsFreeTimelineHint;
    this.handsFreeTimelineMaxDuration = handsFreeTimelineMaxDuration;
    this.handsFreeTimelineMinDuration = handsFreeTimelineMinDuration;
    this.handsFreeTimerItemsParent = handsFreeTimerItemsParent;
    this.snackbarAnchor = snackbarAnchor;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHandsFreeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root's own layout attributes yield no LayoutParams and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHandsFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent but false, so it only derives LayoutParams. The later
    // addView does the attaching and dereferences parent, so parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_hands_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHandsFreeBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view is missing; id holds its resource id.
    int id;
    // A missing child leaves this block with id holding the id of the first absent view in the
    // order below.
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type throws ClassCastException
      // ahead of any missing-id error.
      ConstraintLayout handsFreeParentView = (ConstraintLayout) rootView;

      // The lookups from here to snackbarAnchor run in a fixed order. For example, if
      // handsFreeTimelineHint and handsFreeTimerItemsParent are both absent, the exception names
      // handsFreeTimelineHint, because it is checked first.
      id = R.id.handsFreeRecordButton;
      AppCompatButton handsFreeRecordButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeRecordButton == null) {
        break missingId;
      }

      id = R.id.handsFreeTimeline;
      VideoDurationTimeline handsFreeTimeline = (VideoDurationTimeline) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimeline == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineCurrentDuration;
      TextView handsFreeTimelineCurrentDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimelineCurrentDuration == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineGroup;
      // Group is looked up and null-checked like any other child, so the layout must declare it
      // with this id.
      Group handsFreeTimelineGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimelineGroup == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineHint;
      TextView handsFreeTimelineHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimelineHint == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineMaxDuration;
      TextView handsFreeTimelineMaxDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimelineMaxDuration == null) {
        break missingId;
      }

      id = R.id.handsFreeTimelineMinDuration;
      TextView handsFreeTimelineMinDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimelineMinDuration == null) {
        break missingId;
      }

      id = R.id.handsFreeTimerItemsParent;
      ItemPickerView handsFreeTimerItemsParent = (ItemPickerView) ViewBindings.findChildViewById(rootView, id);
      if (handsFreeTimerItemsParent == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      // Stored as a plain View with no cast, so any view type carrying this id satisfies the
      // check; only its absence fails.
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      return new FragmentHandsFreeBinding((ConstraintLayout) rootView, handsFreeParentView,
          handsFreeRecordButton, handsFreeTimeline, handsFreeTimelineCurrentDuration,
          handsFreeTimelineGroup, handsFreeTimelineHint, handsFreeTimelineMaxDuration,
          handsFreeTimelineMinDuration, handsFreeTimerItemsParent, snackbarAnchor);
    }
    // Runs only after a break; getResourceName converts the failing int id into a package:id/name
    // string for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
