/*
 * Binds the timeline editing screen, whose root is a CoordinatorLayout, to thirteen children found
 * by ID. These are playback controls, a tools area with a list and empty-state text, a board, a
 * preview surface, the timeline container and a voice recording button. The class implements
 * ViewBinding, so generic code can reach the root through getRoot. inflate creates the screen and
 * calls bind, which checks each child in a fixed order and throws for the first one missing. The
 * result holds only final references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TimelineScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root and passes it to both
   * parameters.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final BoardView boardView;

  /**
   * A ConstraintLayout Barrier is a virtual helper that draws nothing, yet bind still requires it
   * to be present.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout toolsContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FrameLayout playbackContainer;

  @NonNull
  public final PlaybackControllerView playbackController;

  @NonNull
  public final VoiceRecordingButton recordButton;

  @NonNull
  public final FrameLayout recordContainer;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final FrameLayout timelineContainer;

  @NonNull
  public final TimelineContainerView timelineView;

  private TimelineScreenBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final Barrier barrier, @NonNull final CoordinatorLayout coordinatorLayout,
      @NonNull final PlaybackControllerView playbackController,
      @NonNull final FrameLayout playbackContainer, @NonNull final RecyclerView recyclerView,
      @NonNull final BoardView boardView, @NonNull final ConstraintLayout toolsContainer,
      @NonNull final FrameLayout previewContainer, @NonNull final SurfaceView surfaceView,
      @NonNull final FrameLayout timelineContainer,
      @NonNull final TimelineContainerView timelineView,
      @NonNull final VoiceRecordingButton recordButton, @NonNull final FrameLayout recordContainer,
      @NonNull final TextView emptyText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.coordinatorLayout = coordinatorLayout;
    this.playbackController = playbackController;
    this.playbackContainer = playbackContainer;
    this.recyclerView = recyclerView;
    this.boardView = boardView;
    this.toolsContainer = toolsContainer;
    this.previewContainer = previewContainer;
    this.surfaceView = surfaceView;
    this.timelineContainer = timelineContainer;
    this.timelineView = timelineView;
    this.recordButton = recordButton;
    this.recordContainer = recordContainer;
    this.emptyText = emptyText;
  }

  /**
   * Gives the same result as getRoot, which fulfils the ViewBinding interface; both return the
   * CoordinatorLayout root.
   */
  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineScreenBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup. When a break leaves the block, id still names the child
    // that failed, e.g. ViewIds.recordButton if every earlier lookup succeeded.
    int id;
    missingId: {
      id = ViewIds.barrier;
      // The barrier is checked before the root is cast, so a missing barrier is reported by name
      // even when the root is the wrong type.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here, outside the
      // missing-ID path.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = ViewIds.playbackController;
      PlaybackControllerView playbackController = ViewBindings.findChildViewById(rootView, id);
      if (playbackController == null) {
        break missingId;
      }

      id = ViewIds.playbackContainer;
      FrameLayout playbackContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackContainer == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.boardView;
      BoardView boardView = ViewBindings.findChildViewById(rootView, id);
      if (boardView == null) {
        break missingId;
      }

      id = ViewIds.toolsContainer;
      ConstraintLayout toolsContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolsContainer == null) {
        break missingId;
      }

      id = ViewIds.previewContainer;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = ViewIds.surfaceView;
      // The SurfaceView's drawing surface is created later by the framework, so holding this
      // reference does not mean a surface exists yet.
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = ViewIds.timelineContainer;
      FrameLayout timelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainer == null) {
        break missingId;
      }

      id = ViewIds.timelineView;
      TimelineContainerView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = ViewIds.recordButton;
      VoiceRecordingButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = ViewIds.recordContainer;
      FrameLayout recordContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordContainer == null) {
        break missingId;
      }

      id = ViewIds.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which differs from the field order.
      // rootView and coordinatorLayout receive the same CoordinatorLayout.
      return new TimelineScreenBinding((CoordinatorLayout) rootView, barrier, coordinatorLayout,
          playbackController, playbackContainer, recyclerView, boardView, toolsContainer,
          previewContainer, surfaceView, timelineContainer, timelineView, recordButton,
          recordContainer, emptyText);
    }
    // getResourceName maps the failed ID to its package:type/name form, and itself throws
    // Resources.NotFoundException if the ID is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TimelineScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the screen root rather than parent, which is what bind needs. The
    // addView below attaches it only on request and then needs a non-null parent.
    View root = inflater.inflate(LayoutIds.timelineScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
