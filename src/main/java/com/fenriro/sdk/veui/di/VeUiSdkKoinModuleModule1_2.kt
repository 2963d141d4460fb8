/*
 * Builds a GlideImageLoader bound to the host the caller passes: a Fragment, a View or a Context,
 * checked in that order. Registered as a factory, so each request yields a new loader.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.veui.data.GlideImageLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_2 : (Scope, ParametersHolder) -> ImageLoader {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ImageLoader {
        // Takes the first injected parameter, so callers must pass the host, e.g.
        // parametersOf(this) from a Fragment.
        val (source: Any) = parameters
        return when (source) {
            is Fragment -> {

                GlideImageLoader(fragment = source)
            }

            is View -> {

                GlideImageLoader(anchorView = source)
            }

            is Context -> {

                GlideImageLoader(context = source)
            }

            else -> {

                // A source of any other type, such as a plain String, is rejected here.
                throw IllegalArgumentException("Illegal source for GlideImageLoader")
            }
        }
    }
}
