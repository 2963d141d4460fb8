package com.fenriro.sdk.core

/**
 * Detects SDK compatibility with provided device hardware
 *
 * @param hardwareClassProvider provides information about the
 * device's hardware configuration
 */
class SDKCompatibilityDetectorImpl(
    private val hardwareClassProvider: HardwareClassProvider,
) : SDKCompatibilityDetector {

    /**
     * Check that the provided with [hardwareClassProvider] hardware
     * supports Video Editor API
     *
     * @return false if [hardwareClassProvider] provides Android Class of Hardware [HardwareClass.PERF_C0_NOT_SUPPORTED], otherwise true
     */
    override fun supportsEditor(): Boolean {
        // The provider is queried on each call. Only PERF_C0_NOT_SUPPORTED disables the editor.
        return hardwareClassProvider.provideHardwareClass() != HardwareClass.PERF_C0_NOT_SUPPORTED
    }
}
