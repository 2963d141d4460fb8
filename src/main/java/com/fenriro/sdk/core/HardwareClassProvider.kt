package com.fenriro.sdk.core

/**
 * Provides the performance class of the current device.
 */
interface HardwareClassProvider {
    fun provideHardwareClass(): HardwareClass
}
