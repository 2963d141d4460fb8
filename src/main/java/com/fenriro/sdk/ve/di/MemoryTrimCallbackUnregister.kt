/*
 * Undoes the memory trim registration by unregistering the paired callback from its paired
 * context; a null pair is simply skipped.
 */
package com.fenriro.sdk.ve.di

import android.content.Context

internal object MemoryTrimCallbackUnregister :
    Function1<Pair<Context, MemoryTrimCallback>?, Unit> {
    override fun invoke(value: Pair<Context, MemoryTrimCallback>?) {
        if (value == null) return
        val context = value.first
        val callback = value.second
        context.unregisterComponentCallbacks(callback)
    }
}
