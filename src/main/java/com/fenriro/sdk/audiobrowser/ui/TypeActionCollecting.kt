/*
 * Sends each emitted browser state to an AudioBrowserStateUpdater that wraps the given view model.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<AudioBrowserState>.collectTypeActions(viewModel: AudioBrowserViewModel) {
    collect(AudioBrowserStateUpdater(viewModel))
}
