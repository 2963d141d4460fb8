/*
 * Answers every media-size query with the same optimal resolution from the hardware class, so all
 * five sizes it provides are always equal.
 */
package com.fenriro.sdk.core

/**
 * Android OpenGL specific resolution provider.
 *
 * @param hardwareClassProvider provide information about hardware
 */
class GLMediaResolutionProvider(
    val hardwareClassProvider: HardwareClassProvider,
) : MediaResolutionProvider {

    /**
     * Read once at construction, so later changes from the provider are not seen.
     */
    private val hardwareClass = hardwareClassProvider.provideHardwareClass()

    override fun provideOptimalTrimmerVideoSize() = hardwareClass.optimalResolution

    override fun provideOptimalEditorVideoSize() = hardwareClass.optimalResolution

    override fun provideOptimalSlideShowVideoSize() = hardwareClass.optimalResolution

    override fun provideMaxFastTrimmerVideoSize() = hardwareClass.optimalResolution

    override fun provideOptimalCameraPreviewSize() = hardwareClass.optimalResolution
}
