/*
 * Compile-time constants set the camera screen's feature flags, duration limits and asset folder
 * names, and CameraConfig copies them into read-only properties, so changing a constant changes
 * every instance. Only maxRecordedTotalVideoDurationMs can change after construction; it starts at
 * the constructor's maxVideoDuration, which also shapes videoDurations once at construction time.
 */
package com.fenriro.sdk.cameraui.data

import camera.engine.CameraListener2

const val SUPPORTS_CAMERA_EXTERNAL_MUSIC = true
private const val SUPPORTS_GALLERY = true
private const val SUPPORTS_FLASHLIGHT = true
private const val SAVE_LAST_CAMERA_FACING = true
private const val START_FRONT_FACING_FIRST = true
private const val SUPPORTS_MULTI_RECORDS = true
private const val SUPPORTS_MUTE_MIC = true
private const val SHOW_VIDEO_DURATION_SWITCHER = true

private const val SUPPORTS_AUDIO_RATE_EQUALS_VIDEO_SPEED = false
const val SUPPORTS_CAMERA_SPEED_RECORDING = true
const val SUPPORTS_SWITCH_FACING = true
private const val SHOW_CAMERA_INFO_AND_PERFORMANCE = false
private const val TEXT_ON_MASK_COLOR_COUNT_ON_PAGE_FILL_CONTENT = -1
private const val SWITCH_FACING_ON_DOUBLE_TAP = true
private const val TAKE_PHOTO_ON_TAP = false
/**
 * Duration defaults in milliseconds: a total of 3 s to 120 s, and at least 1 s for each recorded
 * fragment.
 */
private const val MIN_TOTAL_VIDEO_DURATION_MS = 3000L
private const val MAX_TOTAL_VIDEO_DURATION_MS = 120_000L
private const val MIN_RECORDED_FRAGMENT_DURATION_MS = 1_000L
const val BEAUTY_MASK = "Beauty"
private const val MASK_ASSETS_PATH = "effects"
private const val COLOR_ASSETS_PATH = "luts"

/**
 * What the camera screen offers and its recording limits. The flags take the values of the
 * constants above; [maxVideoDuration] is the longest total recording, and the durations the time
 * interval button cycles through are 15 s, 60 s and that maximum (those not above it).
 */
class CameraConfig(
    maxVideoDuration: Long = MAX_TOTAL_VIDEO_DURATION_MS
) {
    val supportsExternalMusic: Boolean = SUPPORTS_CAMERA_EXTERNAL_MUSIC
    val supportsGallery: Boolean = SUPPORTS_GALLERY
    val supportsFlashlight: Boolean = SUPPORTS_FLASHLIGHT
    val isSaveLastCameraFacing: Boolean = SAVE_LAST_CAMERA_FACING
    val isStartFrontFacingFirst: Boolean = START_FRONT_FACING_FIRST
    val supportsMultiRecords: Boolean = SUPPORTS_MULTI_RECORDS
    val supportsMuteMic: Boolean = SUPPORTS_MUTE_MIC
    val showVideoDurationSwitcher: Boolean = SHOW_VIDEO_DURATION_SWITCHER
    val supportsAudioRateEqualsVideoSpeed: Boolean = SUPPORTS_AUDIO_RATE_EQUALS_VIDEO_SPEED
    val supportsSpeedRecording: Boolean = SUPPORTS_CAMERA_SPEED_RECORDING
    val supportsSwitchFacing: Boolean = SUPPORTS_SWITCH_FACING
    val showCameraInfoAndPerformance: Boolean = SHOW_CAMERA_INFO_AND_PERFORMANCE
    val switchFacingOnDoubleTap: Boolean = SWITCH_FACING_ON_DOUBLE_TAP
    val takePhotoOnTap: Boolean = TAKE_PHOTO_ON_TAP
    val supportsBeautificationEffect: Boolean = true
    val supportsMasks: Boolean = true
    val supportsColorEffects: Boolean = true

    val minRecordedTotalVideoDurationMs: Long = MIN_TOTAL_VIDEO_DURATION_MS
    val minRecordedChunkVideoDurationMs: Long = MIN_RECORDED_FRAGMENT_DURATION_MS

    /**
     * Changed by the time interval button; the camera view model sets it from the saved choice.
     */
    var maxRecordedTotalVideoDurationMs: Long = maxVideoDuration

    /**
     * This is built once from the constructor argument and tests the constant, not the property,
     * so later changes to maxRecordedTotalVideoDurationMs do not change the list. Examples: 120000
     * gives [15000, 60000, 120000]; 60000 gives [15000, 60000] because distinct drops the repeated
     * 60000; 10000 gives only [10000].
     */
    val videoDurations: List<Long> =
        if (SHOW_VIDEO_DURATION_SWITCHER) {
            listOf(15_000L, 60_000L, maxVideoDuration).filter { it <= maxVideoDuration }.distinct()
        } else {
            emptyList()
        }

    val beautyMaskName: String = BEAUTY_MASK
    val fenriroMasksAssetsPath: String = MASK_ASSETS_PATH
    val colorEffectsAssetsPath: String = COLOR_ASSETS_PATH
    val textOnMaskColorCountOnPage: Int = TEXT_ON_MASK_COLOR_COUNT_ON_PAGE_FILL_CONTENT

    /**
     * Each config instance creates its own value through createDefault().
     */
    val cameraFpsMode: CameraListener2 = CameraListener2.createDefault()
}
