/*
 * Watches a nullable Long LiveData and, once its value differs from oldValue, stops observing and
 * calls the ready callback.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class ApplyResourcesObserver(
    private val oldValue: Long?,
    private val isChanged: Ref.BooleanRef,
    private val liveData: LiveData<Long?>,
    private val onResourcesReady: () -> Unit
) : Observer<Long?> {
    override fun onChanged(t: Long?) {
        if (t != oldValue) {
            // Set before the callback runs, so ApplyResourcesTimeout sees the change and skips its
            // fallback call.
            isChanged.element = true
            liveData.removeObserver(this)
            onResourcesReady()
        }
    }
}
