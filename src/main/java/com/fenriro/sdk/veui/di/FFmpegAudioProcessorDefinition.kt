/*
 * Wraps the FFmpeg instance resolved from the invoking Koin scope in a new FFmpegAudioProcessor.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin module helper
 */
internal object FFmpegAudioProcessorDefinition :
        Function2<Scope, ParametersHolder, FFmpegAudioProcessor> {
    /**
     * Each invocation constructs a new processor, and the module registration decides whether it
     * is reused.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): FFmpegAudioProcessor =
            FFmpegAudioProcessor(scope.get<FFmpeg>())
}
