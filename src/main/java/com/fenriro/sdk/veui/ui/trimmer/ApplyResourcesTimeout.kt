/*
 * If the observer has not yet seen a change, this runnable detaches the observer and calls the
 * ready callback in its place.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import kotlin.jvm.internal.Ref

class ApplyResourcesTimeout(
    private val isChanged: Ref.BooleanRef,
    private val liveData: LiveData<Long?>,
    private val observer: ApplyResourcesObserver,
    private val onResourcesReady: () -> Unit
) : Runnable {
    override fun run() {
        if (isChanged.element.not()) {
            liveData.removeObserver(observer)
            onResourcesReady()
        }
    }
}
