package com.fenriro.sdk.cameraui.ui

import android.view.View

/**
 * Which controls of the camera overlay show in a state. The Boolean flags show or hide a control
 * (gone); the Int ones are View visibilities. Everything not named is hidden.
 */
data class OverlayViewsStates(
    val mainActionsVisibility: Boolean = false,
    val setSpeedVisibility: Boolean = false,
    val setMusicVisibility: Boolean = false,
    val setMuteMicVisibility: Boolean = false,
    val setPipPlayerVisibility: Boolean = false,
    val pipRecordingVisibility: Int = View.GONE,
    val cameraInfoVisibility: Boolean = false,
    val setTimerVisibility: Boolean = false,
    val setSwitchCameraVisibility: Boolean = false,
    val setLightningVisibility: Boolean = false,
    val videoIntervalVisibility: Int = View.GONE,
    val setBeautyVisibility: Boolean = false,
    val maskListVisibility: Boolean = false,
    val colorEffectListVisibility: Boolean = false,
    val setNextVisibility: Boolean = false,
    val setGalleryVisibility: Boolean = false,
    val trimVideoVisibility: Boolean = false,
    val lutIntensityVisibility: Int = View.GONE,
    val effectsIntensityVisibility: Boolean = false,
    val beautyIntensityVisibility: Boolean = false
)
