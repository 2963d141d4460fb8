/*
 * Builds the auto-cut music list from themes stored in the session params file and puts the
 * project's current music track first. It also streams download progress for one chosen track.
 * loadMusicTracks reads the file and the effects repository, then emits into autoCutMusicResult.
 * clearLoadedMusicTracks empties that list and resets downloadingState. downloadTrack runs a
 * single collection job in the caller's scope that pushes each DownloadState into
 * downloadingState, and cancelTrackDownloading stops that job.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private typealias AutoCutMusicList = List<AutoCutTrack>

internal class FenriroAutoCutMusicHelper(
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val autoCutThemesRepository: AutoCutThemesRepository,
) : AutoCutMusicHelper {

    private val _autoCutMusicResult = MutableStateFlow<AutoCutMusicList>(emptyList())
    override val autoCutMusicResult: Flow<AutoCutMusicList> = _autoCutMusicResult
    // Holds the latest download state; Started until a download begins.
    internal val _downloadingState = MutableStateFlow<DownloadState>(DownloadState.Started)
    override val downloadingState: StateFlow<DownloadState> = _downloadingState
    // Holds the one active download, so a new download or a cancel call can stop the previous one.
    private var downloadingJob: Job? = null
    override suspend fun loadMusicTracks() {
        val parsedAutocutThemes = SessionJsonSerializer.deserializeAutoCutThemes(
            source = sessionHelper.sessionParamsFile
        )
        // When no themes can be read, an empty list is emitted so collectors do not keep a stale
        // list.
        if (parsedAutocutThemes == null) {
            _autoCutMusicResult.emit(emptyList())
            return
        }

        val currentMusicEffect = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
        // Yields an empty id when the repository holds no music effect.
        val currentEffectUuid = currentMusicEffect?.uuid?.uuid?.toString().orEmpty()
        val autoCutThemes: List<SerializableAutoCutTheme> = parsedAutocutThemes.themes

        val result =
            autoCutThemes.map {
                AutoCutTrack(
                    id = it.trackId,
                    trackName = it.trackName,
                    subtitle = it.subtitle,
                    artist = it.trackArtist,
                    trackUrl = it.trackUrl,
                    imageUrl = it.trackCoverUrl,
                    duration = it.trackDuration,
                    isFromMusicLibrary = false
                )
            }.toMutableList()

        // Only the first 10 themes are kept; the current track is then put in front of them
        val autocutThemesTail = result.take(10).toMutableList()

        // The search covers all themes. A current track at position 15 is not in the first-10
        // list, so remove does nothing and the add makes the list 11 long.
        var foundedCurrentAutoCutTrack: AutoCutTrack? = result.find { it.id == currentEffectUuid }
        if (foundedCurrentAutoCutTrack != null) {
            autocutThemesTail.remove(foundedCurrentAutoCutTrack)
            autocutThemesTail.add(0, foundedCurrentAutoCutTrack)
        } else {
            // A current track that is not among the themes is wrapped as a library track and put
            // in front, giving up to 11 entries.
            foundedCurrentAutoCutTrack = currentMusicEffect?.let {
                AutoCutTrack(
                    id = it.uuid.uuid.toString(),
                    trackName = it.sourceTitle,
                    subtitle = it.subtitle,
                    artist = it.sourceArtist.orEmpty(),
                    trackUrl = it.sourceTrackUrl,
                    imageUrl = it.coverUrl,
                    duration = it.sourceDurationMs,
                    isFromMusicLibrary = true
                )
            }
            if (foundedCurrentAutoCutTrack != null) {
                autocutThemesTail.add(0, foundedCurrentAutoCutTrack)
            }
        }

        _autoCutMusicResult.emit(autocutThemesTail)
    }

    override suspend fun clearLoadedMusicTracks() {
        _autoCutMusicResult.emit(emptyList())
        // Resets to the same Started value the state begins with.
        _downloadingState.emit(DownloadState.Started)
    }

    override fun deleteCurrentTrack() {
        // Clears the music both in memory and in the session file, so later reads of either find
        // no current track.
        effectsRepository.musicEffects = emptyList()
        val currentMusicItems = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(emptyList())
        SessionJsonSerializer.serializeMusicEffects(
            dest = sessionHelper.sessionParamsFile,
            effects = currentMusicItems
        )
    }

    override fun downloadTrack(coroutineScope: CoroutineScope, trackId: String, urlForDownloading: String) {
        // Cancelling first keeps an older download from emitting into the shared downloadingState
        // after a newer one starts.
        downloadingJob?.cancel()
        downloadingJob = coroutineScope.launch {
            autoCutThemesRepository.getAudioTrack(
                trackId, urlForDownloading
            ).collect { _downloadingState.emit(it) }
        }
    }

    override fun cancelTrackDownloading() {
        downloadingJob?.cancel()
    }
}
