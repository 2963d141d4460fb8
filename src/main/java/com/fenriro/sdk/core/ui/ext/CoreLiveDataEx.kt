package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.ui.Event

/**
 * Returns [LiveData] object that doesn't have `null` value
 * @return new instance of [MediatorLiveData] class
 */
fun <T> LiveData<T>.nonNull(): NonNullMediatorLiveData<T> {
    return NonNullMediatorLiveData<T>().also { data ->
        data.addSource(this) {
            // Null values are skipped, so observers keep the last non-null value and see nothing
            // until the first one arrives.
            it?.let { data.value = it }
        }
    }
}

inline fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, crossinline onEventUnhandledContent: (T) -> Unit) {
    // Null events are ignored. The callback runs only when getContentIfNotHandled returns a value.
    observe(owner) { event: Event<T>? ->
        event?.getContentIfNotHandled()?.let { value: T ->
            onEventUnhandledContent(value)
        }
    }
}
