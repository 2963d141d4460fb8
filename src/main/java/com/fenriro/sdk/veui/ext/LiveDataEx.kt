package com.fenriro.sdk.veui.ext

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Lets a plain Kotlin lambda be passed where an androidx Observer is expected.
 */
inline fun <T> LiveData<T>.observe(owner: LifecycleOwner, crossinline observer: (T) -> Unit) {
    observe(owner, androidx.lifecycle.Observer { observer(it) })
}

/**
 * Add observer with self destroy on change
 */
inline fun <T> LiveData<T>.observeOnce(crossinline observer: (T) -> Unit = {})
        = observeForever(object: Observer<T> {
    // Removed before the callback runs, so a value set inside the callback is not delivered here
    // again. A value already held is delivered at once.
    override fun onChanged(value: T) { removeObserver(this); observer(value) }
})

inline fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<T>) {
 // Drops every observer bound to this owner first, so only the given one stays attached.
 removeObservers(owner)
 observe(owner, observer)
}

/**
 * Waits until live data do not emit new value different from first value.
 * @param timeout value in milliseconds, how long to wait for the new value.
 */
fun <T> LiveData<T>.waitUntilChanged(
    oldValue: T,
    timeout: Long,
    onChanged: (T) -> Unit,
    onTimeout: () -> Unit,
) {
    var isChanged = false

    val observer = object : Observer<T> {
        override fun onChanged(t: T) {
            // The current value is delivered at once on registering, so an already changed value
            // completes without waiting.
            if (t != oldValue) {
                isChanged = true
                removeObserver(this)
                onChanged.invoke(t)
            }
        }
    }
    observeForever(observer)

    Handler(Looper.getMainLooper()).postDelayed(
        {
            // After a change the observer is already removed, so nothing happens here.
            if (!isChanged) {
                removeObserver(observer)
                onTimeout.invoke()
            }
        },
        timeout
    )
}
