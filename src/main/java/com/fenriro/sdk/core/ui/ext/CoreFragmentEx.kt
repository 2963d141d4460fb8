package com.fenriro.sdk.core.ui.ext

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/**
 * Allows to obtain a callback for some feature based on UI callcack
 *
 * The following implementation allows to abstract design implementation as
 * it does not care about precise callback implementations which can be changed later
 */

inline fun <reified T> Fragment.getCallbackOrNull(): T? {
    // The parent fragment is checked first, so it wins over the host when both implement T.
    val callback = when {
        parentFragment is T -> parentFragment
        context is T -> context
        else -> {
            // A null context means the fragment is detached.
            val message = context?.let {
                "Can not get ${T::class.java.simpleName} callback"
            } ?: "Fragment not attached to host"
            Log.wtf(this.javaClass.simpleName, message)
            return null
        }
    }
    return callback as T
}

/**
 * Run block of code if fragment is STARTED. The same as
 * 	override fun onStart() {
 * 		super.onStart()
 *
 *   	block()
 * 	}
 * 	but doesn't need to override methods
 */
inline fun Fragment.whenStarted(crossinline block: () -> Unit) {
    // The block runs once, at most, and only if the fragment is already at least STARTED. It is
    // not deferred or repeated on later starts.
    if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        block()
    }
}
