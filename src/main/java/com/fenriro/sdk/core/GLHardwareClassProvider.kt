/*
 * Detects the hardware class once at construction from the renderer that RendererDetectThread
 * reports, then returns that same value on every call.
 */
package com.fenriro.sdk.core

class GLHardwareClassProvider : HardwareClassProvider {

    private var hardwareClass: HardwareClass

    init {
        hardwareClass =
            HardwareCapabilitiesDetector.getHardwareClass(RendererDetectThread().startAndGetRenderer()!!)
    }

    override fun provideHardwareClass(): HardwareClass {
        return hardwareClass
    }

}
