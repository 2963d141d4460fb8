/*
 * Defers a Koin lookup of CaptionsProcessor until invoked, resolving it from the component's own
 * scope.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.ComponentCallbacks
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [CaptionsProcessor] from the Koin scope of the given component
 * @see Scope.get
 */
private class InjectCaptionsProcessor(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CaptionsProcessor {
    /**
     * The scope is fetched on every call rather than at construction, and a null qualifier selects
     * the unqualified definition.
     */
    override fun invoke(): CaptionsProcessor = callbacks.getKoinScope().get(
        qualifier = qualifier,
        parameters = parameters
    )
}
