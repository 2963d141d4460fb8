/*
 * Supplies the slideshow video duration through an anonymous SlideshowVideoDurationProvider that
 * reads EditorConfig when asked.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SlideshowVideoDurationProviderDefinition: (Scope, ParametersHolder) -> SlideshowVideoDurationProvider =
    { scope, parameters ->
        object : SlideshowVideoDurationProvider {
            override fun getSlideshowVideoDuration(): Long {
                // EditorConfig is looked up on every call rather than captured at creation, so the
                // duration in milliseconds follows whatever EditorConfig the scope resolves at
                // that moment.
                return scope.get<EditorConfig>().slideShowSourceVideoDurationMs
            }
        }
    }
