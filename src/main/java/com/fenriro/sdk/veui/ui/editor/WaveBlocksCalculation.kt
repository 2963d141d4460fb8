/*
 * Builds waveform blocks for the applied recommended sound and posts them to the view model's wave
 * blocks.
 */
package com.fenriro.sdk.veui.ui.editor

internal class WaveBlocksCalculation(
    private val viewModel: EditorViewModel,
    private val waveBlocksNumber: Int,
) {

    suspend operator fun invoke() {
        // With no applied recommended sound, nothing is posted.
        val musicEffect = viewModel.appliedRecommendedSound ?: return
        val musicRawData = viewModel.musicDataExtractor.extractRawData(
            musicEffect.sourceUri,
            true,
        )
        // The audio is resampled into waveBlocksNumber blocks over the full source duration,
        // starting from 0, and the first waveBlocksNumber values are kept.
        val musicAudioResamplePower = musicRawData?.getResampleData(
            waveBlocksNumber.toFloat(),
            musicEffect.sourceDurationMs,
            musicEffect.sourceDurationMs,
            0,
        )?.subList(
            0,
            waveBlocksNumber
        )
        // When raw data extraction returns null, an empty list is posted.
        viewModel._waveBlocks.postValue(musicAudioResamplePower ?: listOf())
    }
}
