package com.fenriro.sdk.core

/**
 * Tells whether the device can run the SDK features.
 */
interface SDKCompatibilityDetector {

    /**
     * @return true if the video editor can run on this device
     */
    fun supportsEditor(): Boolean
}
