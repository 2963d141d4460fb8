/*
 * Collects browser states from a flow and writes each one straight into the view model's current
 * state holder.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.FlowCollector

internal class AudioBrowserStateUpdater(
    private val viewModel: AudioBrowserViewModel
) : FlowCollector<AudioBrowserState> {
    override suspend fun emit(value: AudioBrowserState) {
        viewModel._currentStateData.value = value
    }
}
