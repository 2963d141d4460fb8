/*
 * Koin definition for a PipLayoutProvider that returns four picture-in-picture layouts in a fixed
 * order: Floating, React, TopBottom, LeftRight. Only the first two are offset, each by the
 * caller's inset plus its own dimension resource.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import android.util.Size

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.PipLayoutProvider

import org.koin.android.ext.koin.androidContext

import org.koin.core.parameter.ParametersHolder

/**
 * As a public Scope-receiver lambda, it resolves androidContext() against whichever scope invokes
 * it.
 */
val PipLayoutProviderDefinition: Scope.(ParametersHolder) -> PipLayoutProvider = {
    object : PipLayoutProvider {
        override fun provide(
            insetsOffset: Int,
            screenSize: Size,
        ): List<EditorPipLayoutSettings> {
            // Dimensions are read on every provide call, and getDimension returns pixels as a
            // Float. For example, an inset of 48 plus a 16px resource gives a topOffset of 64f.
            return androidContext().let { context ->
                val floatingTopOffset =
                    context.resources.getDimension(R.dimen.pip_floating_top_offset)
                val reactTopOffset = context.resources.getDimension(R.dimen.pip_react_top_offset)
                listOf(
                    EditorPipLayoutSettings.Floating(
                        context,
                        screenSize,
                        topOffset = insetsOffset + floatingTopOffset,
                    ),
                    EditorPipLayoutSettings.React(
                        context,
                        screenSize = screenSize,
                        topOffset = insetsOffset + reactTopOffset,
                    ),
                    EditorPipLayoutSettings.TopBottom(),
                    EditorPipLayoutSettings.LeftRight(),
                )
            }
        }
    }
}
