package com.fenriro.sdk.core.ui

import androidx.lifecycle.MutableLiveData

/**
 * Wraps data exposed through a LiveData that stands for an event, so a consumer handles it once:
 * after a configuration change the observer gets the same Event back, but its content is already
 * taken.
 */
open class Event<T>(private val content: T) {

    /**
     * True once [getContentIfNotHandled] has given the content away.
     */
    private var hasBeenHandled = false

    /**
     * Returns the content the first time and null on every later call.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Property form of [getContentIfNotHandled]; reading it consumes the event the same way.
     */
    val contentIfNotHandled: T?
        @JvmName("readContentIfNotHandled")
        get() = getContentIfNotHandled()

    /**
     * Returns the content whether or not it has been handled, and does not consume it.
     */
    fun peekContent(): T = content
}

/**
 * Posts an [Event] without content; observers only learn that it happened. Safe to call from any
 * thread.
 */
fun MutableLiveData<Event<Unit>>.postEmptyEvent() {
    postValue(Event(Unit))
}

/**
 * Same as the extension form, for call sites that pass the live data as an argument.
 */
@JvmName("postEmptyEventTo")
fun postEmptyEvent(liveData: MutableLiveData<Event<Unit>>) = liveData.postEmptyEvent()
