/*
 * Runs a block right away only if the lifecycle tied to a Fragment's view or a View has reached
 * the given state; otherwise the block is dropped and not deferred.
 */
package com.fenriro.sdk.core.ext

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner

fun Fragment.whenStateAtLeast(state: Lifecycle.State, block: () -> Unit) {
    // The view check comes first because viewLifecycleOwner throws when the Fragment has no view.
    if (view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(state)) {
        block()
    }
}

fun View.whenStateAtLeast(state: Lifecycle.State, block: () -> Unit) {
    // A view with no lifecycle owner in its tree never runs the block.
    if (findViewTreeLifecycleOwner()?.lifecycle?.currentState?.isAtLeast(state) == true) {
        block()
    }
}
