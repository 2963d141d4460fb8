package com.fenriro.sdk.ve.flow.mediacontent

/**
 * Watches the device media so the flow learns when media it uses changes or is deleted.
 */
interface MediaContentObserver {

    fun registerContentObservers()

    fun unregisterContentObservers()
}
