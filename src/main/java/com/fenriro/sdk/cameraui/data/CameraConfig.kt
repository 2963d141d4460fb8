package com.fenriro.sdk.cameraui.data

/**
 * Public flags here are read from other files; the private ones are visible only inside this file.
 */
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
 * Durations are in milliseconds: 3 s minimum total, 120 s maximum total, 1 s minimum per recorded
 * fragment.
 */
private const val MIN_TOTAL_VIDEO_DURATION_MS = 3000L
private const val MAX_TOTAL_VIDEO_DURATION_MS = 120_000L
private const val MIN_RECORDED_FRAGMENT_DURATION_MS = 1_000L
const val BEAUTY_MASK = "Beauty"
private const val MASK_ASSETS_PATH = "effects"
private const val COLOR_ASSETS_PATH = "luts"
