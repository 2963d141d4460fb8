/*
 * Reruns the current view's load whenever a new filter string arrives, picking the call and loader
 * from the kind of content shown.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.util.Log
import com.fenriro.sdk.audiobrowser.data.ContentData
import kotlinx.coroutines.flow.FlowCollector

internal class AudioBrowserViewModelFilterCollector(
    private val viewModel: AudioBrowserViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Library reloads through the local loader without a category; categories and tracks use
        // the remote loader with their category.
        when (val contentData = viewModel.currentStateData.value?.contentData) {
            is ContentData.Categories -> {
                viewModel.loadCategories(contentData.category, value, viewModel.remoteTrackLoader)
            }
            is ContentData.Library -> {
                viewModel.loadTracks(filter = value, loader = viewModel.localTrackLoader)
            }
            is ContentData.Tracks -> {
                viewModel.loadTracks(filter = value, category = contentData.category, loader = viewModel.remoteTrackLoader)
            }
            // With no state yet, nothing loads; only a warning is logged.
            null -> {
                Log.w("AudioBrowserViewModel", "Unhandled state - null")
            }
            else -> Unit
        }
    }
}
