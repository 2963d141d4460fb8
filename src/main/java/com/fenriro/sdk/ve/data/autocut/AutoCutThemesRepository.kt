/*
 * Builds auto-cut themes (music track plus effects) for a set of recorded video ranges, and serves
 * downloads of their audio tracks. loadAutoCutThemes runs loadThemesFlow on the IO dispatcher.
 * That flow turns the ranges into clips, asks the ThemeProvider for JSON themes, parses them
 * against the available effects and joins each with track metadata from the data source. It stores
 * the full list in savedAutoCutThemes and emits Success, or turns any thrown error into Error.
 * getAudioTrack merges a timed, simulated progress with the real download state.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.effects.VisualClipVideo
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class AutoCutThemesRepository(
    private val themeProvider: ThemeProvider,
    private val themesJsonParser: AutoCutThemesJsonParser,
    private val dataSource: AutoCutDataSource
) {

    companion object {
        /**
         * Caps how many JSON themes are parsed and looked up as tracks.
         */
        const val MAX_AMOUNT_OF_TRACKS = 20
        /**
         * Caps only the emitted list; savedAutoCutThemes can still hold up to MAX_AMOUNT_OF_TRACKS
         * entries.
         */
        const val MAX_AMOUNT_OF_THEMES = 10
    }

    var savedAutoCutThemes: List<AutoCutTheme> = emptyList()

    private fun loadThemesFlow(
        context: Context,
        videos: List<VideoRecordRange>,
        shouldContinueProcessing: () -> Boolean
    ) = flow<AutoCutLoadingState> {
        val audioFilepath = dataSource.getAudioDataPath()
        // Times are converted from milliseconds to seconds, so playFromMs 1500 becomes 1.5F. A
        // video without a file path throws, and catch turns that into Error.
        val videoList = videos.map { video ->
            VisualClipVideo(
                video.sourceUri.getFilePath(context)
                    ?: throw Exception("Can't get absolute path to video"),
                video.playFromMs / 1000F,
                video.providePlaybackDurationMs() / 1000F
            )
        }
        val effectFxList =
            VideoEffectsHelper.takeAvailableFxEffectsAutoCut(context).map { it.id }
        val effectTransitionList =
            VideoEffectsHelper.takeAvailableTransitionEffectsAutoCut(context).map { it.id }
        val params =
            ThemeParams(videoList, audioFilepath, effectFxList, effectTransitionList)
        val jsonStrings = themeProvider.provide(params, shouldContinueProcessing)
        // A null or empty result throws IllegalArgumentException, which reaches the Error state.
        require(!jsonStrings.isNullOrEmpty())
        val autoCutThemesJson = jsonStrings.map { JSONObject(it) }
        val autoCutThemesWithTrackId =
            parseAutoCutThemes(context, videos, autoCutThemesJson.take(MAX_AMOUNT_OF_TRACKS))
        // All track ids are fetched in one call and matched back by id below.
        val shortTracks =
            dataSource.getTracksFromIds(autoCutThemesWithTrackId.map { it.trackId })
        val autoCutThemes = autoCutThemesWithTrackId.map {
            val shortTrack = shortTracks.find { shortTrack -> shortTrack.id == it.trackId }
            // A theme whose track was not found keeps empty strings and a zero duration. Duration
            // is read as nanoseconds, so 3_000_000_000 becomes 3000 ms.
            AutoCutTheme(
                trackId = it.trackId,
                trackName = shortTrack?.trackName.orEmpty(),
                subtitle = shortTrack?.subtitle.orEmpty(),
                trackArtist = shortTrack?.artist.orEmpty(),
                trackCoverUrl = shortTrack?.imageUrl.orEmpty(),
                trackUrl = shortTrack?.trackUrl.orEmpty(),
                trackDuration = TimeUnit.NANOSECONDS.toMillis(shortTrack?.duration ?: 0L),
                effects = it.effects
            )
        }
        // Set before emitting, so a collector reacting to Success already sees the saved list.
        savedAutoCutThemes = autoCutThemes
        emit(AutoCutLoadingState.Success(autoCutThemes.take(MAX_AMOUNT_OF_THEMES)))
    }.catch {
        // The message may be null, for example for an exception thrown without one.
        emit(AutoCutLoadingState.Error(it.message))
    }

    private fun parseAutoCutThemes(
        context: Context,
        videos: List<VideoRecordRange>,
        autoCutThemesJson: List<JSONObject>
    ): List<AutoCutThemeWithTrackId> {
        val availableFxEffects = VideoEffectsHelper.takeAvailableFxEffectsAutoCut(context)
        val availableTransitionEffects =
            VideoEffectsHelper.takeAvailableTransitionEffectsAutoCut(context)
        // One DurationHelper, holding all video ranges, is shared by every parse call.
        val durationHelper = DurationHelper().apply {
            setVideoRanges(videos)
        }
        return autoCutThemesJson.map { json ->
            themesJsonParser.parse(
                json = json,
                availableFxEffects = availableFxEffects,
                availableTransitionEffects = availableTransitionEffects,
                durationHelper = durationHelper
            )
        }
    }

    // Emits simulated progress from 0 to 100 while the track is being downloaded
    private fun startLoadingProgress(trackId: String) = flow {
        // Emits values 0 through 100, one every 20 ms, about two seconds in all.
        repeat(101) {
            emit(DownloadState.Progress(trackId, it))
            delay(20)
        }
    }

    /**
     * combine emits only after both flows have emitted, using the latest value of each. While the
     * real state is Progress, the simulated percentage is shown instead; any other state is passed
     * through. distinctUntilChanged drops repeated pairs.
     */
    fun getAudioTrack(trackId: String, name: String) =
        startLoadingProgress(trackId)
            .combine(dataSource.getAudioTrack(
                trackId = trackId,
                url = name
            )) { progress, track ->
                if (track is DownloadState.Progress)
                    progress
                else
                    track
            }.distinctUntilChanged()

    /**
     * The disposable's callback becomes shouldContinueProcessing, which is handed to the
     * ThemeProvider.
     */
    fun loadAutoCutThemes(
        context: Context,
        videos: List<VideoRecordRange>,
        autoCutProcessDisposable: AutoCutProcessDisposable
    ) =
        loadThemesFlow(
            context,
            videos,
            autoCutProcessDisposable.provideCallback()
        ).flowOn(Dispatchers.IO)
}
