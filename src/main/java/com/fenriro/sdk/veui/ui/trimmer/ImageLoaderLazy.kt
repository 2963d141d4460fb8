/*
 * Resolves an ImageLoader from the Koin scope tied to the given ComponentCallbacks, applying the
 * optional qualifier and parameters definition; nothing is cached here, so each invoke performs a
 * new lookup.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ImageLoaderLazy(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ImageLoader {

    override fun invoke(): ImageLoader {
        val koinScope = componentCallbacks.getKoinScope()
        return koinScope.get(ImageLoader::class, qualifier, parameters)
    }
}
