/*
 * Holds typed references to the views of the camera overlay layout, so callers reach each control
 * through a field instead of repeated id lookups. inflate adds the layout to a parent and passes
 * that parent to bind. bind finds each required child by id, casts it to its expected class, and
 * wraps two nested sections in their own binding objects; only after all of that does it call the
 * private constructor. If any lookup comes back null, bind stops at that id and throws a
 * NullPointerException naming it, so a returned instance has every field set. Beyond these final
 * references the object keeps no state.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView;
import com.fenriro.sdk.cameraui.ui.widget.CustomIconsContainerLayout;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView;
import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 */
public final class ViewCameraOverlayBinding {
  /**
   * The view that bind searched beneath. After inflate it is the caller's parent, not a view
   * created by the layout, and it is reachable only through getRoot.
   */
  @NonNull
  private final View rootView;

  /**
   * Each public field below is set once in the constructor from a lookup that bind has already
   * checked for null, so reading it needs no null check.
   */
  @NonNull
  public final LinearLayout beautyIntensityParentView;

  @NonNull
  public final AppCompatImageView cameraBottomFadeGradient;

  @NonNull
  public final TextView cameraEffectsLabel;

  @NonNull
  public final LinearLayout cameraEffectsListContainerView;

  @NonNull
  public final LinearLayout cameraEffectsParentView;

  @NonNull
  public final RecyclerView cameraEffectsRv;

  @NonNull
  public final CameraGesturesView cameraGesturesView;

  @NonNull
  public final TitledImageView cameraOverlayBeautyBtn;

  @NonNull
  public final TextView cameraOverlayCameraFpsView;

  @NonNull
  public final TitledImageView cameraOverlayCloseView;

  @NonNull
  public final TitledImageView cameraOverlayColorEffectsBtn;

  @NonNull
  public final TextView cameraOverlayDebugBtn;

  @NonNull
  public final AppCompatImageView cameraOverlayDeleteLastBtn;

  @NonNull
  public final TextView cameraOverlayExposureInfo;

  @NonNull
  public final TitledImageView cameraOverlayFlashlightBtn;

  @NonNull
  public final TitledImageView cameraOverlayGalleryBtn;

  @NonNull
  public final TextView cameraOverlayGalleryTv;

  @NonNull
  public final LinearLayout cameraOverlayLeftBottomIconsContainer;

  @NonNull
  public final TitledImageView cameraOverlayMasksBtn;

  @NonNull
  public final TitledImageView cameraOverlayMusicBottomBtn;

  @NonNull
  public final ImageView cameraOverlayMusicDeleteBtn;

  @NonNull
  public final TitledImageView cameraOverlayMusicTopBtn;

  /**
   * Held as a plain View with no cast, so bind accepts any view class under this id.
   */
  @NonNull
  public final View cameraOverlayMusicTopBtnBackground;

  @NonNull
  public final TitledImageView cameraOverlayMuteMicBtn;

  @NonNull
  public final TextView cameraOverlayNextBtn;

  @NonNull
  public final TitledImageView cameraOverlayPipBtn;

  @NonNull
  public final FrameLayout cameraOverlayRecordButtonContainer;

  @NonNull
  public final TextView cameraOverlayRemainingTime;

  @NonNull
  public final TextView cameraOverlayRenderFpsView;

  @NonNull
  public final TitledImageView cameraOverlaySpeedBtn;

  @NonNull
  public final LinearLayout cameraOverlaySpeedPickerParentView;

  @NonNull
  public final ItemPickerView cameraOverlaySpeedPickerView;

  @NonNull
  public final TitledImageView cameraOverlaySwitchBtn;

  @NonNull
  public final TimeLineRecorderView cameraOverlayTimeLineRecorderView;

  @NonNull
  public final TitledImageView cameraOverlayTimerBtn;

  @NonNull
  public final FrameLayout cameraOverlayTimerContainer;

  @NonNull
  public final CustomIconsContainerLayout cameraOverlayTopRightIconsContainer;

  @NonNull
  public final AppCompatImageView cameraTopFadeGradient;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ConstraintLayout intensityContainer;

  @NonNull
  public final TextView intensityName;

  @NonNull
  public final AppCompatSeekBar intensitySeekBar;

  @NonNull
  public final TextView intensityValue;

  /**
   * Not a view but the binding of a nested section. bind finds that section's root by
   * R.id.layoutBgEffect and hands it to LayoutBgEffectBinding.bind, so the section's children are
   * reached through this object.
   */
  @NonNull
  public final LayoutBgEffectBinding layoutBgEffect;

  @NonNull
  public final LinearLayoutCompat lutIntensityContainer;

  @NonNull
  public final AppCompatSeekBar lutIntensitySeekBar;

  @NonNull
  public final TextView lutIntensityValue;

  @NonNull
  public final TabLayout recordModeTabLayout;

  @NonNull
  public final AppCompatTextView timeIntervalBtn;

  /**
   * Like layoutBgEffect, this is a nested binding built from the view found under
   * R.id.viewCameraConfigViewer, not the view itself.
   */
  @NonNull
  public final ViewCameraConfigViewerBinding viewCameraConfigViewer;

  /**
   * Only stores what it is given, in the same order as the fields. It checks nothing itself and
   * relies on bind to pass non-null values.
   */
  private ViewCameraOverlayBinding(@NonNull View rootView,
      @NonNull LinearLayout beautyIntensityParentView,
      @NonNull AppCompatImageView cameraBottomFadeGradient, @NonNull TextView cameraEffectsLabel,
      @NonNull LinearLayout cameraEffectsListContainerView,
      @NonNull LinearLayout cameraEffectsParentView, @NonNull RecyclerView cameraEffectsRv,
      @NonNull CameraGesturesView cameraGesturesView,
      @NonNull TitledImageView cameraOverlayBeautyBtn,
      @NonNull TextView cameraOverlayCameraFpsView,
      @NonNull TitledImageView cameraOverlayCloseView,
      @NonNull TitledImageView cameraOverlayColorEffectsBtn,
      @NonNull TextView cameraOverlayDebugBtn,
      @NonNull AppCompatImageView cameraOverlayDeleteLastBtn,
      @NonNull TextView cameraOverlayExposureInfo,
      @NonNull TitledImageView cameraOverlayFlashlightBtn,
      @NonNull TitledImageView cameraOverlayGalleryBtn, @NonNull TextView cameraOverlayGalleryTv,
      @NonNull LinearLayout cameraOverlayLeftBottomIconsContainer,
      @NonNull TitledImageView cameraOverlayMasksBtn,
      @NonNull TitledImageView cameraOverlayMusicBottomBtn,
      @NonNull ImageView cameraOverlayMusicDeleteBtn,
      @NonNull TitledImageView cameraOverlayMusicTopBtn,
      @NonNull View cameraOverlayMusicTopBtnBackground,
      @NonNull TitledImageView cameraOverlayMuteMicBtn, @NonNull TextView cameraOverlayNextBtn,
      @NonNull TitledImageView cameraOverlayPipBtn,
      @NonNull FrameLayout cameraOverlayRecordButtonContainer,
      @NonNull TextView cameraOverlayRemainingTime,
      @NonNull TextView cameraOverlayRenderFpsView,
      @NonNull TitledImageView cameraOverlaySpeedBtn,
      @NonNull LinearLayout cameraOverlaySpeedPickerParentView,
      @NonNull ItemPickerView cameraOverlaySpeedPickerView,
      @NonNull TitledImageView cameraOverlaySwitchBtn,
      @NonNull TimeLineRecorderView cameraOverlayTimeLineRecorderView,
      @NonNull TitledImageView cameraOverlayTimerBtn,
      @NonNull FrameLayout cameraOverlayTimerContainer,
      @NonNull CustomIconsContainerLayout cameraOverlayTopRightIconsContainer,
      @NonNull AppCompatImageView cameraTopFadeGradient, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull ConstraintLayout intensityContainer,
      @NonNull TextView intensityName, @NonNull AppCompatSeekBar intensitySeekBar,
      @NonNull TextView intensityValue, @NonNull LayoutBgEffectBinding layoutBgEffect,
      @NonNull LinearLayoutCompat lutIntensityContainer,
      @NonNull AppCompatSeekBar lutIntensitySeekBar, @NonNull TextView lutIntensityValue,
      @NonNull TabLayout recordModeTabLayout, @NonNull AppCompatTextView timeIntervalBtn,
      @NonNull ViewCameraConfigViewerBinding viewCameraConfigViewer) {
    // The root stays private while the other references are public final, so callers can read them
    // directly but cannot reassign them.
    this.rootView = rootView;
    this.beautyIntensityParentView = beautyIntensityParentView;
    this.cameraBottomFadeGradient = cameraBottomFadeGradient;
    this.cameraEffectsLabel = cameraEffectsLabel;
    this.cameraEffectsListContainerView = cameraEffectsListContainerView;
    this.cameraEffectsParentView = cameraEffectsParentView;
    this.cameraEffectsRv = cameraEffectsRv;
    this.cameraGesturesView = cameraGesturesView;
    this.cameraOverlayBeautyBtn = cameraOverlayBeautyBtn;
    this.cameraOverlayCameraFpsView = cameraOverlayCameraFpsView;
    this.cameraOverlayCloseView = cameraOverlayCloseView;
    this.cameraOverlayColorEffectsBtn = cameraOverlayColorEffectsBtn;
    this.cameraOverlayDebugBtn = cameraOverlayDebugBtn;
    this.cameraOverlayDeleteLastBtn = cameraOverlayDeleteLastBtn;
    this.cameraOverlayExposureInfo = cameraOverlayExposureInfo;
    this.cameraOverlayFlashlightBtn = cameraOverlayFlashlightBtn;
    this.cameraOverlayGalleryBtn = cameraOverlayGalleryBtn;
    this.cameraOverlayGalleryTv = cameraOverlayGalleryTv;
    this.cameraOverlayLeftBottomIconsContainer = cameraOverlayLeftBottomIconsContainer;
    this.cameraOverlayMasksBtn = cameraOverlayMasksBtn;
    this.cameraOverlayMusicBottomBtn = cameraOverlayMusicBottomBtn;
    this.cameraOverlayMusicDeleteBtn = cameraOverlayMusicDeleteBtn;
    this.cameraOverlayMusicTopBtn = cameraOverlayMusicTopBtn;
    this.cameraOverlayMusicTopBtnBackground = cameraOverlayMusicTopBtnBackground;
    this.cameraOverlayMuteMicBtn = cameraOverlayMuteMicBtn;
    this.cameraOverlayNextBtn = cameraOverlayNextBtn;
    this.cameraOverlayPipBtn = cameraOverlayPipBtn;
    this.cameraOverlayRecordButtonContainer = cameraOverlayRecordButtonContainer;
    this.cameraOverlayRemainingTime = cameraOverlayRemainingTime;
    this.cameraOverlayRenderFpsView = cameraOverlayRenderFpsView;
    this.cameraOverlaySpeedBtn = cameraOverlaySpeedBtn;
    this.cameraOverlaySpeedPickerParentView = cameraOverlaySpeedPickerParentView;
    this.cameraOverlaySpeedPickerView = cameraOverlaySpeedPickerView;
    this.cameraOverlaySwitchBtn = cameraOverlaySwitchBtn;
    this.cameraOverlayTimeLineRecorderView = cameraOverlayTimeLineRecorderView;
    this.cameraOverlayTimerBtn = cameraOverlayTimerBtn;
    this.cameraOverlayTimerContainer = cameraOverlayTimerContainer;
    this.cameraOverlayTopRightIconsContainer = cameraOverlayTopRightIconsContainer;
    this.cameraTopFadeGradient = cameraTopFadeGradient;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.intensityContainer = intensityContainer;
    this.intensityName = intensityName;
    this.intensitySeekBar = intensitySeekBar;
    this.intensityValue = intensityValue;
    this.layoutBgEffect = layoutBgEffect;
    this.lutIntensityContainer = lutIntensityContainer;
    this.lutIntensitySeekBar = lutIntensitySeekBar;
    this.lutIntensityValue = lutIntensityValue;
    this.recordModeTabLayout = recordModeTabLayout;
    this.timeIntervalBtn = timeIntervalBtn;
    this.viewCameraConfigViewer = viewCameraConfigViewer;
  }

  /**
   * Returns the view bind was given. When the binding came from inflate, this is the parent passed
   * there, which may hold other children besides the overlay's views.
   */
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Adds the overlay layout to parent and binds it in one step. A parent is required because the
   * two-argument LayoutInflater.inflate with a non-null root attaches the new views to it, and
   * bind then searches that same parent for them.
   */
  @NonNull
  public static ViewCameraOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here, with a message
    // naming the argument, before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The return value is ignored: with a non-null root, inflate attaches the new views and
    // returns the root, which is parent itself.
    inflater.inflate(R.layout.view_camera_overlay, parent);
    // bind searches all of parent's children. If parent already holds views with the same ids, for
    // example from an earlier inflate into it, lookups can return those earlier views instead of
    // the ones just added.
    return bind(parent);
  }

  /**
   * Builds the binding over a view that already contains the overlay's children.
   * ViewBindings.findChildViewById searches beneath rootView, not rootView itself, and returns
   * null when rootView is not a ViewGroup, so such a root fails on the very first lookup.
   */
  @NonNull
  public static ViewCameraOverlayBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. It is assigned before each search so that, after a
    // break, it names the view that was missing.
    int id;
    // Labeled block used as an early exit: every failed lookup breaks out to the throw below, and
    // the only normal way out is the return at its end. Lookups run in the order shown, so the
    // first absent id is the one reported and the later ones are never searched.
    missingId: {
      id = R.id.beautyIntensityParentView;
      // The cast is checked only at run time. If a view with this id exists but is not a
      // LinearLayout, a ClassCastException escapes instead of the missing-view error below, and
      // the same holds for every cast lookup after this one.
      LinearLayout beautyIntensityParentView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (beautyIntensityParentView == null) {
        break missingId;
      }

      id = R.id.cameraBottomFadeGradient;
      AppCompatImageView cameraBottomFadeGradient = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraBottomFadeGradient == null) {
        break missingId;
      }

      id = R.id.cameraEffectsLabel;
      TextView cameraEffectsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsLabel == null) {
        break missingId;
      }

      id = R.id.cameraEffectsListContainerView;
      LinearLayout cameraEffectsListContainerView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsListContainerView == null) {
        break missingId;
      }

      id = R.id.cameraEffectsParentView;
      LinearLayout cameraEffectsParentView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsParentView == null) {
        break missingId;
      }

      id = R.id.cameraEffectsRv;
      RecyclerView cameraEffectsRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (cameraEffectsRv == null) {
        break missingId;
      }

      id = R.id.cameraGesturesView;
      CameraGesturesView cameraGesturesView = (CameraGesturesView) ViewBindings.findChildViewById(rootView, id);
      if (cameraGesturesView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayBeautyBtn;
      TitledImageView cameraOverlayBeautyBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayBeautyBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayCameraFpsView;
      TextView cameraOverlayCameraFpsView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayCameraFpsView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayCloseView;
      TitledImageView cameraOverlayCloseView = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayCloseView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayColorEffectsBtn;
      TitledImageView cameraOverlayColorEffectsBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayColorEffectsBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayDebugBtn;
      TextView cameraOverlayDebugBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayDebugBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayDeleteLastBtn;
      AppCompatImageView cameraOverlayDeleteLastBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayDeleteLastBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayExposureInfo;
      TextView cameraOverlayExposureInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayExposureInfo == null) {
        break missingId;
      }

      id = R.id.cameraOverlayFlashlightBtn;
      TitledImageView cameraOverlayFlashlightBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayFlashlightBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGalleryBtn;
      TitledImageView cameraOverlayGalleryBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayGalleryBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayGalleryTv;
      TextView cameraOverlayGalleryTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayGalleryTv == null) {
        break missingId;
      }

      id = R.id.cameraOverlayLeftBottomIconsContainer;
      LinearLayout cameraOverlayLeftBottomIconsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayLeftBottomIconsContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMasksBtn;
      TitledImageView cameraOverlayMasksBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMasksBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicBottomBtn;
      TitledImageView cameraOverlayMusicBottomBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicBottomBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicDeleteBtn;
      ImageView cameraOverlayMusicDeleteBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicDeleteBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicTopBtn;
      TitledImageView cameraOverlayMusicTopBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicTopBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMusicTopBtnBackground;
      // No cast here, matching the field's plain View type.
      View cameraOverlayMusicTopBtnBackground = ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMusicTopBtnBackground == null) {
        break missingId;
      }

      id = R.id.cameraOverlayMuteMicBtn;
      TitledImageView cameraOverlayMuteMicBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayMuteMicBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayNextBtn;
      TextView cameraOverlayNextBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayNextBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayPipBtn;
      TitledImageView cameraOverlayPipBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayPipBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRecordButtonContainer;
      FrameLayout cameraOverlayRecordButtonContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayRecordButtonContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRemainingTime;
      TextView cameraOverlayRemainingTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayRemainingTime == null) {
        break missingId;
      }

      id = R.id.cameraOverlayRenderFpsView;
      TextView cameraOverlayRenderFpsView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayRenderFpsView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedBtn;
      TitledImageView cameraOverlaySpeedBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySpeedBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedPickerParentView;
      LinearLayout cameraOverlaySpeedPickerParentView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySpeedPickerParentView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySpeedPickerView;
      // The cast ties the layout to this SDK widget class; if the layout declares a different
      // class under this id, bind fails at run time.
      ItemPickerView cameraOverlaySpeedPickerView = (ItemPickerView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySpeedPickerView == null) {
        break missingId;
      }

      id = R.id.cameraOverlaySwitchBtn;
      TitledImageView cameraOverlaySwitchBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlaySwitchBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimeLineRecorderView;
      TimeLineRecorderView cameraOverlayTimeLineRecorderView = (TimeLineRecorderView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTimeLineRecorderView == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimerBtn;
      TitledImageView cameraOverlayTimerBtn = (TitledImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTimerBtn == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTimerContainer;
      FrameLayout cameraOverlayTimerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTimerContainer == null) {
        break missingId;
      }

      id = R.id.cameraOverlayTopRightIconsContainer;
      CustomIconsContainerLayout cameraOverlayTopRightIconsContainer = (CustomIconsContainerLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraOverlayTopRightIconsContainer == null) {
        break missingId;
      }

      id = R.id.cameraTopFadeGradient;
      AppCompatImageView cameraTopFadeGradient = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraTopFadeGradient == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      // Guidelines are required like the visible views, so removing either one from the layout
      // makes every bind call fail.
      Guideline guidelineLeft = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.intensityContainer;
      ConstraintLayout intensityContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (intensityContainer == null) {
        break missingId;
      }

      id = R.id.intensityName;
      TextView intensityName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (intensityName == null) {
        break missingId;
      }

      id = R.id.intensitySeekBar;
      // The cast needs an AppCompatSeekBar, so a plain SeekBar under this id fails it.
      AppCompatSeekBar intensitySeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (intensitySeekBar == null) {
        break missingId;
      }

      id = R.id.intensityValue;
      TextView intensityValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (intensityValue == null) {
        break missingId;
      }

      id = R.id.layoutBgEffect;
      // The section's root is found like any other view and must exist before its nested binding
      // is built.
      View layoutBgEffect = ViewBindings.findChildViewById(rootView, id);
      if (layoutBgEffect == null) {
        break missingId;
      }
      // LayoutBgEffectBinding.bind runs inside this block but any exception it throws is not
      // caught here; it propagates straight to the caller without passing through the message
      // built below.
      LayoutBgEffectBinding layoutBgEffectBinding = LayoutBgEffectBinding.bind(layoutBgEffect);

      id = R.id.lutIntensityContainer;
      // LinearLayoutCompat is not a subclass of LinearLayout, so an ordinary LinearLayout under
      // this id fails the cast.
      LinearLayoutCompat lutIntensityContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityContainer == null) {
        break missingId;
      }

      id = R.id.lutIntensitySeekBar;
      AppCompatSeekBar lutIntensitySeekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (lutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.lutIntensityValue;
      TextView lutIntensityValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lutIntensityValue == null) {
        break missingId;
      }

      id = R.id.recordModeTabLayout;
      TabLayout recordModeTabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (recordModeTabLayout == null) {
        break missingId;
      }

      id = R.id.timeIntervalBtn;
      // The cast is narrower than the TextView used for the other labels, so a plain TextView
      // under this id fails it.
      AppCompatTextView timeIntervalBtn = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (timeIntervalBtn == null) {
        break missingId;
      }

      id = R.id.viewCameraConfigViewer;
      View viewCameraConfigViewer = ViewBindings.findChildViewById(rootView, id);
      if (viewCameraConfigViewer == null) {
        break missingId;
      }
      // Same pattern as layoutBgEffect: the found view becomes the root of a nested binding, and
      // failures inside ViewCameraConfigViewerBinding.bind propagate unchanged.
      ViewCameraConfigViewerBinding viewCameraConfigViewerBinding = ViewCameraConfigViewerBinding.bind(viewCameraConfigViewer);

      // Arguments are positional, and many share a type such as TitledImageView or TextView.
      // Swapping two of them still compiles but binds the wrong views, so the order must match the
      // constructor's parameter list exactly.
      return new ViewCameraOverlayBinding(rootView, beautyIntensityParentView,
          cameraBottomFadeGradient, cameraEffectsLabel, cameraEffectsListContainerView,
          cameraEffectsParentView, cameraEffectsRv, cameraGesturesView, cameraOverlayBeautyBtn,
          cameraOverlayCameraFpsView, cameraOverlayCloseView, cameraOverlayColorEffectsBtn,
          cameraOverlayDebugBtn, cameraOverlayDeleteLastBtn, cameraOverlayExposureInfo,
          cameraOverlayFlashlightBtn, cameraOverlayGalleryBtn, cameraOverlayGalleryTv,
          cameraOverlayLeftBottomIconsContainer, cameraOverlayMasksBtn, cameraOverlayMusicBottomBtn,
          cameraOverlayMusicDeleteBtn, cameraOverlayMusicTopBtn, cameraOverlayMusicTopBtnBackground,
          cameraOverlayMuteMicBtn, cameraOverlayNextBtn, cameraOverlayPipBtn,
          cameraOverlayRecordButtonContainer, cameraOverlayRemainingTime, cameraOverlayRenderFpsView,
          cameraOverlaySpeedBtn, cameraOverlaySpeedPickerParentView, cameraOverlaySpeedPickerView,
          cameraOverlaySwitchBtn, cameraOverlayTimeLineRecorderView, cameraOverlayTimerBtn,
          cameraOverlayTimerContainer, cameraOverlayTopRightIconsContainer, cameraTopFadeGradient,
          guidelineLeft, guidelineRight, intensityContainer, intensityName, intensitySeekBar,
          intensityValue, layoutBgEffectBinding, lutIntensityContainer, lutIntensitySeekBar,
          lutIntensityValue, recordModeTabLayout, timeIntervalBtn, viewCameraConfigViewerBinding);
    }
    // Reached only through a break, with id still holding the failed lookup. getResourceName turns
    // it into its full name in package:type/entry form. For example, if every view before
    // cameraEffectsLabel is present but that one is not, the message ends with the name whose
    // entry part is id/cameraEffectsLabel.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps callers from ever holding a binding with an absent
    // view; the message carries only the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
