package com.fenriro.sdk.core

/**
 * Provides the video resolutions that suit this device for each part of the SDK.
 */
interface MediaResolutionProvider {

    fun provideOptimalTrimmerVideoSize(): VideoResolution.Exact

    fun provideOptimalEditorVideoSize(): VideoResolution.Exact

    fun provideOptimalSlideShowVideoSize(): VideoResolution.Exact

    fun provideMaxFastTrimmerVideoSize(): VideoResolution.Exact

    fun provideOptimalCameraPreviewSize(): VideoResolution.Exact
}
