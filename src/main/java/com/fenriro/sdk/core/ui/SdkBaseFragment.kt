package com.fenriro.sdk.core.ui

import android.os.Bundle
import android.view.View
import android.view.WindowInsets

import androidx.fragment.app.Fragment

import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets

/**
 * The base fragment implementing common functionality for fragments of the SDK UI.
 */
abstract class SdkBaseFragment : Fragment() {

    /**
     * Views to apply Window Insets to.
     */
    protected open val viewsToApplyInsets: Sequence<View> = sequenceOf()

    /**
     * A lambda for additional code to be executed when Window Insets are applied.
     */
    protected open val onApplyInsets: (WindowInsets) -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every insets dispatch. onApplyInsets goes first, then margins are added. The
        // sequence is iterated anew each time, so it may build views lazily.
        view.doOnApplyWindowInsets { insets ->
            onApplyInsets(insets)
            viewsToApplyInsets.addSystemWindowMargins(insets)
        }
    }

    /**
     * The callback for resetting the fragment's state.
     */
    open fun resetState() = Unit
}
