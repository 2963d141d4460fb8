/*
 * Holds typed references to the views of the editor overlay layout, so callers can use them
 * without repeated id lookups. inflate adds the layout to a caller-supplied parent and then calls
 * bind on that parent, so the parent becomes the root that getRoot returns. bind looks up each
 * required descendant by id in a fixed order and stops at the first one that is absent, throwing
 * with that id's resource name. Only when every view is found does it pass them all to the private
 * constructor. One child is wrapped in its own ViewEditorConfigViewerBinding instead of being kept
 * as a raw view, and the finished object never changes afterwards.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.core.ui.widget.TrackCutView;
import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.EditorActionsView;
import com.fenriro.sdk.veui.ui.widget.TimeLineEditorView;

/**
 * Instances come only from bind or inflate, because the constructor is private. Every field is
 * final and is set from a reference that bind has already checked against null, so code holding an
 * instance can use any view without null checks. The fields keep the views that existed when bind
 * ran, even if the hierarchy changes later.
 */
public final class ViewEditorOverlayBinding {
  /**
   * This is the view the lookups in bind were run against. After inflate it is the parent
   * ViewGroup passed in, not a view created from the layout, so its size and layout params belong
   * to the caller.
   */
  @NonNull
  private final View rootView;

  /**
   * Each public field below shares its name with the layout id bind uses to find it. Its declared
   * type is the type the found view is cast to, so changing a type here must match the view
   * declared for that id, or bind fails with ClassCastException.
   */
  @NonNull
  public final RecyclerView autoCutMusicList;

  @NonNull
  public final TextView autoCutTrackArtist;

  @NonNull
  public final AppCompatImageView autoCutTrackCover;

  @NonNull
  public final TrackCutView autoCutTrackCutView;

  @NonNull
  public final TextView autoCutTrackName;

  @NonNull
  public final ImageView cameraOverlayMusicDeleteBtn;

  /**
   * Declared as plain View, so whatever kind of view carries this id is accepted and no cast can
   * fail. The same holds for dividerAdjust and the other fields declared as View.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View dividerAdjust;

  @NonNull
  public final EditorActionsView editorActionsView;

  @NonNull
  public final TextView editorApplyEffectHint;

  @NonNull
  public final ImageView editorAutoCutAdjustSoundApplyBtn;

  @NonNull
  public final View editorAutoCutAdjustSoundBackground;

  @NonNull
  public final ImageView editorAutoCutAdjustSoundCloseBtn;

  @NonNull
  public final ConstraintLayout editorAutoCutAdjustSoundParentView;

  @NonNull
  public final ImageView editorAutoCutMusicApplyBtn;

  @NonNull
  public final ImageView editorAutoCutMusicCloseBtn;

  @NonNull
  public final ConstraintLayout editorAutoCutMusicParentView;

  @NonNull
  public final ConstraintLayout editorAutoCutMusicVolumeParentView;

  @NonNull
  public final ImageView editorAutoCutVolumeApplyBtn;

  @NonNull
  public final ImageView editorAutoCutVolumeCloseBtn;

  @NonNull
  public final AppCompatImageView editorBackView;

  @NonNull
  public final BoardView editorBoardView;

  @NonNull
  public final AppCompatImageView editorBottomFadeGradient;

  @NonNull
  public final TextView editorColorEffectsLabel;

  @NonNull
  public final LinearLayout editorColorEffectsParentView;

  @NonNull
  public final RecyclerView editorColorEffectsRv;

  @NonNull
  public final TextView editorEffectUndoBtn;

  @NonNull
  public final PlaybackControllerView editorEffectsPlaybackView;

  @NonNull
  public final View editorMusicBackground;

  @NonNull
  public final View editorMusicVolumeBackground;

  @NonNull
  public final ImageView editorMusicVolumeBtn;

  @NonNull
  public final TitledImageView editorOverlayMusicTopBtn;

  @NonNull
  public final View editorOverlayMusicTopBtnBackground;

  @NonNull
  public final FrameLayout editorSurfaceParentView;

  /**
   * Holding this reference does not mean its drawing surface exists yet. A SurfaceView's surface
   * is created and destroyed separately from the view, and a SurfaceHolder callback reports when
   * it can be drawn to.
   */
  @NonNull
  public final SurfaceView editorSurfaceView;

  @NonNull
  public final TimeLineEditorView editorTimeLineView;

  @NonNull
  public final AppCompatImageView editorTopFadeGradient;

  @NonNull
  public final TitledImageView editorTrimBtn;

  @NonNull
  public final ConstraintLayout editorVisualAndTimeEffectsParentView;

  @NonNull
  public final RecyclerView editorVisualAndTimeEffectsRv;

  @NonNull
  public final WaitDialogView editorWaitDialog;

  /**
   * This class only stores the references. Nothing here listens to the seek bars or writes the
   * value texts, so keeping each bar and its text in step is left to the code that uses the
   * binding.
   */
  @NonNull
  public final AppCompatSeekBar externalVideoVolumeSeekBar;

  @NonNull
  public final TextView externalVideoVolumeTitle;

  @NonNull
  public final TextView externalVideoVolumeValue;

  @NonNull
  public final LinearLayoutCompat lutIntensityContainer;

  @NonNull
  public final AppCompatSeekBar lutIntensitySeekBar;

  @NonNull
  public final TextView lutIntensityValue;

  @NonNull
  public final ImageView recommendedSoundSearchBtn;

  @NonNull
  public final AppCompatSeekBar recordedVideoVolumeSeekBar;

  @NonNull
  public final TextView recordedVideoVolumeTitle;

  @NonNull
  public final TextView recordedVideoVolumeValue;

  @NonNull
  public final AppCompatTextView timeStart;

  @NonNull
  public final AppCompatTextView trackDuration;

  /**
   * Stores a binding built from the child view with this id, not the view itself. The views inside
   * that subtree are reached through this object rather than through fields of this class.
   */
  @NonNull
  public final ViewEditorConfigViewerBinding viewEditorConfigViewer;

  /**
   * Only assigns fields and does no null checks of its own; it relies on bind having rejected
   * every null before calling it. The parameter order must match the argument order in bind
   * exactly. Many neighbouring parameters share a type, such as the three AppCompatSeekBar values
   * or the many ImageView buttons, so swapping two of them would still compile and silently wire
   * the wrong views.
   */
  private ViewEditorOverlayBinding(@NonNull View rootView, @NonNull RecyclerView autoCutMusicList,
      @NonNull TextView autoCutTrackArtist, @NonNull AppCompatImageView autoCutTrackCover,
      @NonNull TrackCutView autoCutTrackCutView, @NonNull TextView autoCutTrackName,
      @NonNull ImageView cameraOverlayMusicDeleteBtn, @NonNull View divider,
      @NonNull View dividerAdjust, @NonNull EditorActionsView editorActionsView,
      @NonNull TextView editorApplyEffectHint, @NonNull ImageView editorAutoCutAdjustSoundApplyBtn,
      @NonNull View editorAutoCutAdjustSoundBackground,
      @NonNull ImageView editorAutoCutAdjustSoundCloseBtn,
      @NonNull ConstraintLayout editorAutoCutAdjustSoundParentView,
      @NonNull ImageView editorAutoCutMusicApplyBtn,
      @NonNull ImageView editorAutoCutMusicCloseBtn,
      @NonNull ConstraintLayout editorAutoCutMusicParentView,
      @NonNull ConstraintLayout editorAutoCutMusicVolumeParentView,
      @NonNull ImageView editorAutoCutVolumeApplyBtn,
      @NonNull ImageView editorAutoCutVolumeCloseBtn, @NonNull AppCompatImageView editorBackView,
      @NonNull BoardView editorBoardView, @NonNull AppCompatImageView editorBottomFadeGradient,
      @NonNull TextView editorColorEffectsLabel,
      @NonNull LinearLayout editorColorEffectsParentView,
      @NonNull RecyclerView editorColorEffectsRv, @NonNull TextView editorEffectUndoBtn,
      @NonNull PlaybackControllerView editorEffectsPlaybackView,
      @NonNull View editorMusicBackground, @NonNull View editorMusicVolumeBackground,
      @NonNull ImageView editorMusicVolumeBtn,
      @NonNull TitledImageView editorOverlayMusicTopBtn,
      @NonNull View editorOverlayMusicTopBtnBackground,
      @NonNull FrameLayout editorSurfaceParentView, @NonNull SurfaceView editorSurfaceView,
      @NonNull TimeLineEditorView editorTimeLineView,
      @NonNull AppCompatImageView editorTopFadeGradient,
      @NonNull TitledImageView editorTrimBtn,
      @NonNull ConstraintLayout editorVisualAndTimeEffectsParentView,
      @NonNull RecyclerView editorVisualAndTimeEffectsRv,
      @NonNull WaitDialogView editorWaitDialog,
      @NonNull AppCompatSeekBar externalVideoVolumeSeekBar,
      @NonNull TextView externalVideoVolumeTitle, @NonNull TextView externalVideoVolumeValue,
      @NonNull LinearLayoutCompat lutIntensityContainer,
      @NonNull AppCompatSeekBar lutIntensitySeekBar, @NonNull TextView lutIntensityValue,
      @NonNull ImageView recommendedSoundSearchBtn,
      @NonNull AppCompatSeekBar recordedVideoVolumeSeekBar,
      @NonNull TextView recordedVideoVolumeTitle, @NonNull TextView recordedVideoVolumeValue,
      @NonNull AppCompatTextView timeStart, @NonNull AppCompatTextView trackDuration,
      @NonNull ViewEditorConfigViewerBinding viewEditorConfigViewer) {
    // All fields are final, so each must be assigned exactly once here or the class does not
    // compile. That catches a forgotten field but not two fields receiving swapped arguments.
    this.rootView = rootView;
    this.autoCutMusicList = autoCutMusicList;
    this.autoCutTrackArtist = autoCutTrackArtist;
    this.autoCutTrackCover = autoCutTrackCover;
    this.autoCutTrackCutView = autoCutTrackCutView;
    this.autoCutTrackName = autoCutTrackName;
    this.cameraOverlayMusicDeleteBtn = cameraOverlayMusicDeleteBtn;
    this.divider = divider;
    this.dividerAdjust = dividerAdjust;
    this.editorActionsView = editorActionsView;
    this.editorApplyEffectHint = editorApplyEffectHint;
    this.editorAutoCutAdjustSoundApplyBtn = editorAutoCutAdjustSoundApplyBtn;
    this.editorAutoCutAdjustSoundBackground = editorAutoCutAdjustSoundBackground;
    this.editorAutoCutAdjustSoundCloseBtn = editorAutoCutAdjustSoundCloseBtn;
    this.editorAutoCutAdjustSoundParentView = editorAutoCutAdjustSoundParentView;
    this.editorAutoCutMusicApplyBtn = editorAutoCutMusicApplyBtn;
    this.editorAutoCutMusicCloseBtn = editorAutoCutMusicCloseBtn;
    this.editorAutoCutMusicParentView = editorAutoCutMusicParentView;
    this.editorAutoCutMusicVolumeParentView = editorAutoCutMusicVolumeParentView;
    this.editorAutoCutVolumeApplyBtn = editorAutoCutVolumeApplyBtn;
    this.editorAutoCutVolumeCloseBtn = editorAutoCutVolumeCloseBtn;
    this.editorBackView = editorBackView;
    this.editorBoardView = editorBoardView;
    this.editorBottomFadeGradient = editorBottomFadeGradient;
    this.editorColorEffectsLabel = editorColorEffectsLabel;
    this.editorColorEffectsParentView = editorColorEffectsParentView;
    this.editorColorEffectsRv = editorColorEffectsRv;
    this.editorEffectUndoBtn = editorEffectUndoBtn;
    this.editorEffectsPlaybackView = editorEffectsPlaybackView;
    this.editorMusicBackground = editorMusicBackground;
    this.editorMusicVolumeBackground = editorMusicVolumeBackground;
    this.editorMusicVolumeBtn = editorMusicVolumeBtn;
    this.editorOverlayMusicTopBtn = editorOverlayMusicTopBtn;
    this.editorOverlayMusicTopBtnBackground = editorOverlayMusicTopBtnBackground;
    this.editorSurfaceParentView = editorSurfaceParentView;
    this.editorSurfaceView = editorSurfaceView;
    this.editorTimeLineView = editorTimeLineView;
    this.editorTopFadeGradient = editorTopFadeGradient;
    this.editorTrimBtn = editorTrimBtn;
    this.editorVisualAndTimeEffectsParentView = editorVisualAndTimeEffectsParentView;
    this.editorVisualAndTimeEffectsRv = editorVisualAndTimeEffectsRv;
    this.editorWaitDialog = editorWaitDialog;
    this.externalVideoVolumeSeekBar = externalVideoVolumeSeekBar;
    this.externalVideoVolumeTitle = externalVideoVolumeTitle;
    this.externalVideoVolumeValue = externalVideoVolumeValue;
    this.lutIntensityContainer = lutIntensityContainer;
    this.lutIntensitySeekBar = lutIntensitySeekBar;
    this.lutIntensityValue = lutIntensityValue;
    this.recommendedSoundSearchBtn = recommendedSoundSearchBtn;
    this.recordedVideoVolumeSeekBar = recordedVideoVolumeSeekBar;
    this.recordedVideoVolumeTitle = recordedVideoVolumeTitle;
    this.recordedVideoVolumeValue = recordedVideoVolumeValue;
    this.timeStart = timeStart;
    this.trackDuration = trackDuration;
    this.viewEditorConfigViewer = viewEditorConfigViewer;
  }

  /**
   * Returns the same object on every call. After inflate it is the parent argument, so detaching
   * it from its own parent removes the caller's whole container, not just the overlay views.
   */
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Can be used on a view inflated elsewhere, as long as its descendants carry every id below.
   * Each id is matched among the descendants of rootView, not against rootView itself. On success
   * the result never contains a null field; on failure no partial binding is returned.
   */
  @NonNull
  public static ViewEditorOverlayBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // The labelled block gives every failed lookup a single exit. A break skips the return and
    // lands at the error code after the block, with id still holding the id that failed.
    missingId: {
      // Setting id before each lookup is what lets the error path name the right view. A new
      // lookup added without updating id first would report the previous id instead of the missing
      // one.
      id = R.id.autoCutMusicList;
      // findChildViewById is generic, so its result is cast to the declared local type at this
      // assignment. A view of another class under this id throws ClassCastException here instead
      // of reaching the missing-id path.
      RecyclerView autoCutMusicList = ViewBindings.findChildViewById(rootView, id);
      // Null means no descendant of rootView carries this id. The same pattern repeats for every
      // view below.
      if (autoCutMusicList == null) {
        break missingId;
      }

      id = R.id.autoCutTrackArtist;
      TextView autoCutTrackArtist = ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackArtist == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCover;
      AppCompatImageView autoCutTrackCover = ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackCover == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCutView;
      TrackCutView autoCutTrackCutView = ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackCutView == null) {
        break missingId;
      }

      id = R.id.autoCutTrackName;
      TextView autoCutTrackName = ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackName == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicDeleteBtn;
      ImageView cameraOverlayMusicDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicDeleteBtn == null) {
        break missingId;
      }

      // Because the local is typed View, this check can only fail for absence, never for a type
      // mismatch, unlike the lookups typed as ImageView or RecyclerView.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerAdjust;
      View dividerAdjust = ViewBindings.findChildViewById(rootView, id);
      if (dividerAdjust == null) {
        break missingId;
      }

      id = R.id.editorActionsView;
      EditorActionsView editorActionsView = ViewBindings.findChildViewById(rootView, id);
      if (editorActionsView == null) {
        break missingId;
      }

      id = R.id.editorApplyEffectHint;
      TextView editorApplyEffectHint = ViewBindings.findChildViewById(rootView, id);
      if (editorApplyEffectHint == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundApplyBtn;
      ImageView editorAutoCutAdjustSoundApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundBackground;
      View editorAutoCutAdjustSoundBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundBackground == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustSoundCloseBtn;
      ImageView editorAutoCutAdjustSoundCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundCloseBtn == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the names, so when several views are absent, the one
      // reported is the alphabetically first. For example, with both
      // editorAutoCutAdjustSoundParentView and editorBackView missing, only the former appears in
      // the message, and fixing it then exposes the next.
      id = R.id.editorAutoCutAdjustSoundParentView;
      ConstraintLayout editorAutoCutAdjustSoundParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustSoundParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicApplyBtn;
      ImageView editorAutoCutMusicApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicCloseBtn;
      ImageView editorAutoCutMusicCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicParentView;
      ConstraintLayout editorAutoCutMusicParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicVolumeParentView;
      ConstraintLayout editorAutoCutMusicVolumeParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicVolumeParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutVolumeApplyBtn;
      ImageView editorAutoCutVolumeApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutVolumeApplyBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutVolumeCloseBtn;
      ImageView editorAutoCutVolumeCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutVolumeCloseBtn == null) {
        break missingId;
      }

      id = R.id.editorBackView;
      AppCompatImageView editorBackView = ViewBindings.findChildViewById(rootView, id);
      if (editorBackView == null) {
        break missingId;
      }

      id = R.id.editorBoardView;
      BoardView editorBoardView = ViewBindings.findChildViewById(rootView, id);
      if (editorBoardView == null) {
        break missingId;
      }

      id = R.id.editorBottomFadeGradient;
      AppCompatImageView editorBottomFadeGradient = ViewBindings.findChildViewById(rootView, id);
      if (editorBottomFadeGradient == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsLabel;
      TextView editorColorEffectsLabel = ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsLabel == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsParentView;
      LinearLayout editorColorEffectsParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsRv;
      RecyclerView editorColorEffectsRv = ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsRv == null) {
        break missingId;
      }

      id = R.id.editorEffectUndoBtn;
      TextView editorEffectUndoBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorEffectUndoBtn == null) {
        break missingId;
      }

      id = R.id.editorEffectsPlaybackView;
      PlaybackControllerView editorEffectsPlaybackView = ViewBindings.findChildViewById(rootView, id);
      if (editorEffectsPlaybackView == null) {
        break missingId;
      }

      id = R.id.editorMusicBackground;
      View editorMusicBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicBackground == null) {
        break missingId;
      }

      id = R.id.editorMusicVolumeBackground;
      View editorMusicVolumeBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicVolumeBackground == null) {
        break missingId;
      }

      id = R.id.editorMusicVolumeBtn;
      ImageView editorMusicVolumeBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicVolumeBtn == null) {
        break missingId;
      }

      id = R.id.editorOverlayMusicTopBtn;
      TitledImageView editorOverlayMusicTopBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorOverlayMusicTopBtn == null) {
        break missingId;
      }

      id = R.id.editorOverlayMusicTopBtnBackground;
      View editorOverlayMusicTopBtnBackground = ViewBindings.findChildViewById(rootView, id);
      if (editorOverlayMusicTopBtnBackground == null) {
        break missingId;
      }

      id = R.id.editorSurfaceParentView;
      FrameLayout editorSurfaceParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorSurfaceParentView == null) {
        break missingId;
      }

      // This is checked after editorSurfaceParentView only because of the alphabetical order.
      // Nothing here checks that either view contains the other, so moving the surface elsewhere
      // in the layout still binds.
      id = R.id.editorSurfaceView;
      SurfaceView editorSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (editorSurfaceView == null) {
        break missingId;
      }

      id = R.id.editorTimeLineView;
      TimeLineEditorView editorTimeLineView = ViewBindings.findChildViewById(rootView, id);
      if (editorTimeLineView == null) {
        break missingId;
      }

      id = R.id.editorTopFadeGradient;
      AppCompatImageView editorTopFadeGradient = ViewBindings.findChildViewById(rootView, id);
      if (editorTopFadeGradient == null) {
        break missingId;
      }

      id = R.id.editorTrimBtn;
      TitledImageView editorTrimBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTrimBtn == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsParentView;
      ConstraintLayout editorVisualAndTimeEffectsParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorVisualAndTimeEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsRv;
      RecyclerView editorVisualAndTimeEffectsRv = ViewBindings.findChildViewById(rootView, id);
      if (editorVisualAndTimeEffectsRv == null) {
        break missingId;
      }

      id = R.id.editorWaitDialog;
      WaitDialogView editorWaitDialog = ViewBindings.findChildViewById(rootView, id);
      if (editorWaitDialog == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeSeekBar;
      AppCompatSeekBar externalVideoVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeTitle;
      TextView externalVideoVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.externalVideoVolumeValue;
      TextView externalVideoVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (externalVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.lutIntensityContainer;
      LinearLayoutCompat lutIntensityContainer = ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityContainer == null) {
        break missingId;
      }

      id = R.id.lutIntensitySeekBar;
      AppCompatSeekBar lutIntensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (lutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.lutIntensityValue;
      TextView lutIntensityValue = ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityValue == null) {
        break missingId;
      }

      id = R.id.recommendedSoundSearchBtn;
      ImageView recommendedSoundSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (recommendedSoundSearchBtn == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeSeekBar;
      AppCompatSeekBar recordedVideoVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeTitle;
      TextView recordedVideoVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeTitle == null) {
        break missingId;
      }

      id = R.id.recordedVideoVolumeValue;
      TextView recordedVideoVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (recordedVideoVolumeValue == null) {
        break missingId;
      }

      id = R.id.timeStart;
      AppCompatTextView timeStart = ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }

      id = R.id.trackDuration;
      AppCompatTextView trackDuration = ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      // Looked up as a plain View because it is handed to another binding, which resolves the
      // views inside it on the next line.
      id = R.id.viewEditorConfigViewer;
      View viewEditorConfigViewer = ViewBindings.findChildViewById(rootView, id);
      if (viewEditorConfigViewer == null) {
        break missingId;
      }
      // Runs only after every other lookup here has succeeded. Any failure raised while binding
      // this subtree is therefore not caught or relabelled by this method and does not pass
      // through the missing-id message below.
      ViewEditorConfigViewerBinding binding_viewEditorConfigViewer = ViewEditorConfigViewerBinding.bind(viewEditorConfigViewer);

      // The arguments follow the constructor's parameter order one for one, with the nested
      // binding in place of the raw view as the last argument.
      return new ViewEditorOverlayBinding(rootView, autoCutMusicList, autoCutTrackArtist,
          autoCutTrackCover, autoCutTrackCutView, autoCutTrackName, cameraOverlayMusicDeleteBtn,
          divider, dividerAdjust, editorActionsView, editorApplyEffectHint,
          editorAutoCutAdjustSoundApplyBtn, editorAutoCutAdjustSoundBackground,
          editorAutoCutAdjustSoundCloseBtn, editorAutoCutAdjustSoundParentView,
          editorAutoCutMusicApplyBtn, editorAutoCutMusicCloseBtn, editorAutoCutMusicParentView,
          editorAutoCutMusicVolumeParentView, editorAutoCutVolumeApplyBtn,
          editorAutoCutVolumeCloseBtn, editorBackView, editorBoardView, editorBottomFadeGradient,
          editorColorEffectsLabel, editorColorEffectsParentView, editorColorEffectsRv,
          editorEffectUndoBtn, editorEffectsPlaybackView, editorMusicBackground,
          editorMusicVolumeBackground, editorMusicVolumeBtn, editorOverlayMusicTopBtn,
          editorOverlayMusicTopBtnBackground, editorSurfaceParentView, editorSurfaceView,
          editorTimeLineView, editorTopFadeGradient, editorTrimBtn,
          editorVisualAndTimeEffectsParentView, editorVisualAndTimeEffectsRv, editorWaitDialog,
          externalVideoVolumeSeekBar, externalVideoVolumeTitle, externalVideoVolumeValue,
          lutIntensityContainer, lutIntensitySeekBar, lutIntensityValue, recommendedSoundSearchBtn,
          recordedVideoVolumeSeekBar, recordedVideoVolumeTitle, recordedVideoVolumeValue, timeStart,
          trackDuration, binding_viewEditorConfigViewer);
    }
    // getResourceName returns the full package:type/entry form, so a missing autoCutMusicList
    // would be reported as the package name followed by :id/autoCutMusicList, not as the bare
    // number held in id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException, so callers that want to catch it must catch
    // that type. This method never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * There is no flag to skip attaching: the layout is always added to parent. Calling this twice
   * on one parent adds a second copy of the overlay views alongside the first.
   */
  @NonNull
  public static ViewEditorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this check fails fast with the message parent
    // instead of inflating with no container. A null inflater is not checked and fails on the next
    // line.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent and returns parent, so its
    // return value is not needed. bind is then run on parent itself.
    inflater.inflate(R.layout.view_editor_overlay, parent);
    // Because the lookups run against the whole parent, any children the caller already placed
    // there are searched as well. One of them carrying a matching id could be bound in place of
    // the overlay's own view.
    return bind(parent);
  }
}
