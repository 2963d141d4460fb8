package com.fenriro.sdk.core

/**
 * Performance class of the device, from not supported (C0) to the highest (C5). Each class
 * carries the video resolution and the effects level the device can handle.
 */
enum class HardwareClass(
    val optimalResolution: VideoResolution.Exact,
    val effectsClass: EffectsLevel
) {
    PERF_C0_NOT_SUPPORTED(VideoResolution.Exact.VGA360, EffectsLevel.EFFECTS_L0_NO_MASK),
    PERF_C1_LOWEST(VideoResolution.Exact.VGA480, EffectsLevel.EFFECTS_L0_NO_MASK),
    PERF_C2_LOW(VideoResolution.Exact.QHD540, EffectsLevel.EFFECTS_L1_LOW),
    PERF_C3_MEDIUM(VideoResolution.Exact.HD, EffectsLevel.EFFECTS_L2_MEDIUM),
    PERF_C4_HIGH(VideoResolution.Exact.FHD, EffectsLevel.EFFECTS_L3_HIGH),
    PERF_C5_HIGHEST(VideoResolution.Exact.FHD, EffectsLevel.EFFECTS_L3_HIGH)
}
