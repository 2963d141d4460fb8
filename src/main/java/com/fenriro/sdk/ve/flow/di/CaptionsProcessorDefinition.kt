/*
 * Builds a CaptionsProcessor from four scope dependencies: an Android Context, the FFmpeg audio
 * processor, a captions loader and a caption result parser.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsProcessorDefinition : Lambda<CaptionsProcessor>(2),
    Function2<Scope, ParametersHolder, CaptionsProcessor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CaptionsProcessor {
        // The four lookups run in argument order, so when several bindings are missing, Koin fails
        // on the first one, the Context; none of them passes a qualifier or parameters.
        return CaptionsProcessor(
            scope.get(Context::class, null, null),
            scope.get(FFmpegAudioProcessor::class, null, null),
            scope.get(CaptionsLoader::class, null, null),
            scope.get(CaptionResultsParser::class, null, null),
        )
    }
}
