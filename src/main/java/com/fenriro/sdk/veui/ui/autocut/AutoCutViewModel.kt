/*
 * Drives an auto-cut preview screen for a list of video ranges. init either restores themes saved
 * in the session params file or starts repository processing that generates them. A chosen theme's
 * music track is downloaded, turned into a music effect and pushed to the player together with the
 * theme's visual effects, after which the screen state becomes Presenting. Player calls go through
 * a nullable reference, so theme changes made before prepare only update fields, which prepare
 * later replays. saveSelectedTheme writes the chosen theme into the editor session and effects
 * repository.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutLoadingState
import com.fenriro.sdk.ve.data.autocut.AutoCutProcessDisposable
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import com.fenriro.sdk.veui.ui.PlayState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * Takes two EditorSessionHelper parameters: saveSelectedTheme uses editorSessionHelper only for
 * the trimmer session, and sessionHelper for aspect settings, the editor session and the params
 * file.
 */
class AutoCutViewModel(
    application: Application,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val effectsRepository: EffectsRepository,
    private val autoCutThemesRepository: AutoCutThemesRepository,
    private val sessionHelper: EditorSessionHelper,
    private val aspectRatioProvider: AspectRatioProvider,
    private val editorSessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    val confirmationDialogProvider: ConfirmationDialogProvider,
) : AndroidViewModel(application) {
    /**
     * Set by prepare and cleared by releaseResources; while it is null, every player call below is
     * skipped.
     */
    private var videoPlayer: VideoPlayer? = null

    /**
     * Filled by a timer in startCountingProgress, not by the real processing progress.
     */
    private val _progressState: MutableStateFlow<Int> = MutableStateFlow(0)
    val progressState: StateFlow<Int>
        get() = _progressState
    /**
     * Starts as Loading, becomes Restoring during a restore in init, Presenting once applyTheme
     * runs, and Error when theme loading fails.
     */
    private val _screenState: MutableStateFlow<AutoCutState> = MutableStateFlow(AutoCutState.Loading)
    val screenState: StateFlow<AutoCutState>
        get() = _screenState
    /**
     * Only user-initiated play or pause changes this, so it keeps the user's intent across onStop
     * and onStart.
     */
    private val _playState: MutableLiveData<PlayState> = MutableLiveData(PlayState.PLAYING)
    val playStateData: MutableLiveData<PlayState>
        get() = _playState
    private val _downloadingDialogState: MutableLiveData<DownloadingDialogState> = MutableLiveData(
        DownloadingDialogState.Started
    )
    val downloadingDialogState: LiveData<DownloadingDialogState>
        get() = _downloadingDialogState

    private var _videos: MutableStateFlow<List<VideoRecordRange>> = MutableStateFlow(emptyList())
    val videos: StateFlow<List<VideoRecordRange>>
        get() = _videos

    /**
     * Themes offered on screen: the repository's result after processing, or at most ten restored
     * ones.
     */
    private var autoCutThemes: List<AutoCutTheme> = emptyList()
    private var selectedMusicEffectsList: List<MusicEffect> = emptyList()
    /**
     * Written only by applyTheme, so it changes only after a theme's track has been applied.
     */
    var selectedTheme: AutoCutTheme? = null
        private set

    private var processingJob: Job? = null
    private var progressJob: Job? = null

    private val _showLoadingDialog: MutableLiveData<Event<Unit>> = MutableLiveData()
    val showLoadingDialog: LiveData<Event<Unit>>
        get() = _showLoadingDialog

    private val _showTryAgainDialog: MutableLiveData<Event<Unit>> = MutableLiveData()
    val showTryAgainDialog: LiveData<Event<Unit>>
        get() = _showTryAgainDialog

    private val _scrollAutoCutThemePosition: MutableLiveData<Event<Int>> = MutableLiveData()
    val scrollAutoCutThemePosition: LiveData<Event<Int>>
        get() = _scrollAutoCutThemePosition

    /**
     * Last theme passed to the public applyThemeWithMusic, kept even if its download failed so
     * retryTheme can request it again.
     */
    private var previousTheme: AutoCutTheme? = null

    private var downloadingJob: Job? = null
    private var autoCutProcessDisposable: AutoCutProcessDisposable? = null

    /**
     * Set in init before any saved effect is converted, because convertToVisualTimedEffect maps
     * times through it.
     */
    private lateinit var durationHelper: DurationHelper

    /**
     * Throws NoSuchElementException if init has not supplied at least one range.
     */
    val firstVideoUri: Uri
        get() = _videos.value.first().sourceUri

    val secondVideoUri: Uri?
        get() = if(_videos.value.size > 1) _videos.value[1].sourceUri else null

    /**
     * Runs two coroutines in viewModelScope: a timed progress counter and the theme loading, whose
     * disposable is stored so stopProcessing can dispose it.
     */
    private fun startProcessing() {
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            startCountingProgress().collect {
                _progressState.value = it
            }
        }
        processingJob = viewModelScope.launch {
            // Resets the screen to Loading, so a restart after Error shows loading again.
            _screenState.emit(AutoCutState.Loading)
            val disposable = AutoCutProcessDisposable()
            autoCutProcessDisposable = disposable
            autoCutThemesRepository.loadAutoCutThemes(
                getContext(),
                _videos.value,
                disposable
            ).collect { state ->
                if (state is AutoCutLoadingState.Success) {
                    handleThemes(state.themes)
                } else if (state is AutoCutLoadingState.Error) {
                    _screenState.value = AutoCutState.Error
                }
            }
        }
    }

    /**
     * An empty result leaves the screen in its current state; otherwise the first theme is applied
     * along with its music.
     */
    private fun handleThemes(autoCutThemes: List<AutoCutTheme>) {
        if (autoCutThemes.isNotEmpty()) {
            val firstTheme = autoCutThemes.first()
            this.autoCutThemes = autoCutThemes
            applyThemeWithMusic(firstTheme)
        }
    }

    /**
     * Disposes the handle passed to loadAutoCutThemes and cancels the collecting coroutine;
     * progressJob is not touched here.
     */
    private fun stopProcessing() {
        autoCutProcessDisposable?.dispose()
        processingJob?.cancel()
        processingJob = null
    }

    private fun getContext(): Context {
        return getApplication<Application>().applicationContext
    }

    /**
     * Emits 0 through 100 with an 80 ms delay after each value, so a full run takes 101 × 80 =
     * 8080 ms.
     */
    private fun startCountingProgress(): Flow<Int> = flow {
        for (i in 0..100) {
            emit(i)
            delay(80L)
        }
    }

    /**
     * Configures the player only when the instance reports isPrepared, replaying the ranges, music
     * and selected theme chosen earlier; the original video is muted so that only the music is
     * heard.
     */
    fun prepare(surfaceHolder: SurfaceHolder) {
        val size = getRenderSize()
        videoPlayer = videoPlayerProvider.getInstance(size)
        if (videoPlayer?.isPrepared == true) {
            videoPlayer?.apply {
                setSurfaceHolder(surfaceHolder)
                setVideoRanges(_videos.value)
                setMusicEffects(selectedMusicEffectsList)

                val visualEffects = (selectedTheme?.effects ?: emptyList()).toStack()
                setEffects(Effects(visualEffects = visualEffects))
                setVolume(0F)
                seekTo(0)
            }
        }
    }

    /**
     * Render size comes from the optimal editor resolution fitted to the current aspect ratio.
     */
    private fun getRenderSize(): Size {
        val videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspectRatio = getAspectRatio()
        return mediaSizeResolver.resolveSize(videoResolution, aspectRatio)
    }

    private fun getAspectRatio(): AspectRatio {
        // Session aspect settings win; the provider's default is used only when the session has
        // none.
        return sessionHelper.aspectSettings?.aspectRatio ?: aspectRatioProvider.provide()
    }

    fun pause(isDueToUserInteraction: Boolean = false) {
        videoPlayer?.pause()
        changePlayingState(isDueToUserInteraction, PlayState.PAUSED)
    }

    fun play(isDueToUserInteraction: Boolean = false) {
        videoPlayer?.play(true)
        changePlayingState(isDueToUserInteraction, PlayState.PLAYING)
    }

    /**
     * Programmatic calls such as onStop still pause the player but leave the stored state, so
     * restoreState can resume playback later.
     */
    private fun changePlayingState(isDueToUserInteraction: Boolean, playState: PlayState) {
        if (isDueToUserInteraction) {
            _playState.postValue(playState)
        }
    }

    fun onStart() {
        restoreState()
    }

    fun onStop() {
        pause()
    }

    /**
     * Only the Presenting state resumes playback, and only if the user had left it playing; play()
     * is called without the user flag, so the stored state is not rewritten.
     */
    private fun restoreState() {
        val currentState = screenState.value
        when (currentState) {
            is AutoCutState.Presenting -> {
                if(_playState.value == PlayState.PLAYING) {
                    play()
                }
            }
            else -> {
                Log.w(TAG, "Unhandled restore state = state")
            }
        }
    }

    /**
     * Clears the surface and hands the instance back to the provider, then releases it, drops the
     * reference and stops processing.
     */
    fun releaseResources(holder: SurfaceHolder) {
        videoPlayer?.let {
            it.clearSurfaceHolder(holder)
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer?.release(false)
        videoPlayer = null
        stopProcessing()
    }

    /**
     * Reruns theme loading from the Loading state, for example after Error.
     */
    fun restart() {
        startProcessing()
    }

    /**
     * Any value other than PAUSED, including null, is treated as playing and leads to a pause.
     */
    fun togglePlay() {
        if (_playState.value == PlayState.PAUSED) {
            play(true)
        } else {
            pause(true)
        }
    }

    /**
     * Stops collecting download states; previousTheme stays set, so retryTheme can restart the
     * download.
     */
    fun cancelDownload() {
        downloadingJob?.cancel()
        downloadingJob = null
    }

    /**
     * Cancels any running download so only the latest requested theme's track is applied. The
     * screen state is checked on each emission. Before Presenting or Restoring, as with the first
     * theme after processing, no download dialog is shown. After that, Started opens the dialog,
     * Progress updates it, and Error or Success closes it.
     */
    fun applyThemeWithMusic(newTheme: AutoCutTheme) {
        previousTheme = newTheme
        downloadingJob?.cancel()
        downloadingJob = viewModelScope.launch {
            val audioTrack = autoCutThemesRepository.getAudioTrack(
                newTheme.trackId,
                newTheme.trackUrl
            )
            audioTrack.collect { downloadingState ->
                when {
                    // Covers Loading and Error: only a completed or failed download matters here.
                    screenState.value !is AutoCutState.Presenting && screenState.value !is AutoCutState.Restoring -> {
                        if (downloadingState is DownloadState.Success) {
                            applyThemeWithMusic(
                                newTheme,
                                downloadingState.trackId,
                                downloadingState.file
                            )
                        }
                        if (downloadingState is DownloadState.Error) {
                            _showTryAgainDialog.postValue(Event(Unit))
                        }
                    }
                    else -> {
                        if (downloadingState == DownloadState.Started) {
                            // Uses setValue, which requires the main thread; the other updates in
                            // this block post instead.
                            _downloadingDialogState.value = DownloadingDialogState.Started
                            _showLoadingDialog.postValue(Event(Unit))
                        } else if(downloadingState is DownloadState.Progress) {
                            _downloadingDialogState.postValue(
                                DownloadingDialogState.Progress(
                                    downloadingState.progress
                                )
                            )
                        } else if (downloadingState is DownloadState.Error) {
                            _downloadingDialogState.postValue(DownloadingDialogState.Close)
                            _showTryAgainDialog.postValue(Event(Unit))
                        } else if (downloadingState is DownloadState.Success) {
                            _downloadingDialogState.postValue(DownloadingDialogState.Close)
                            applyThemeWithMusic(
                                newTheme,
                                downloadingState.trackId,
                                downloadingState.file
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the music list with a single effect built from the downloaded file; trackUuid must
     * parse as a UUID, or UUID.fromString throws IllegalArgumentException.
     */
    private fun applyThemeWithMusic(
        theme: AutoCutTheme,
        trackUuid: String,
        track: File
    ) {
        selectedMusicEffectsList = listOf(
            TrackData(
                UUID.fromString(trackUuid),
                theme.trackName,
                Uri.fromFile(track),
                theme.trackArtist,
                durationMs = theme.trackDuration,
            ).toMusicEffect()
        )
        videoPlayer?.setMusicEffects(selectedMusicEffectsList)
        applyTheme(theme)
    }

    /**
     * Themes are marked by equality with the selected one, so a theme not in autoCutThemes leaves
     * none checked. Seeking to 0 replays the new effects from the start.
     */
    private fun applyTheme(selectedTheme: AutoCutTheme) {
        this.selectedTheme = selectedTheme
        val themes = autoCutThemes.map {
            CheckableData(
                it,
                it == selectedTheme
            )
        }
        videoPlayer?.setEffects(Effects(visualEffects = selectedTheme.effects.toStack()))
        videoPlayer?.seekTo(0)
        _screenState.value = AutoCutState.Presenting(themes)
    }

    /**
     * Does nothing when no theme has been requested yet.
     */
    fun retryTheme() {
        previousTheme?.let { applyThemeWithMusic(it) }
    }

    /**
     * Outside music-import mode, this saves a trimmer session without effects, pins the aspect
     * ratio as Original and saves the editor session. It then always writes effects JSON with
     * video volume 0, additional source volume 1, the selected music, and the theme's effects as
     * auto-cut effects.
     */
    fun saveSelectedTheme(isMusicImportMode: Boolean) {
        if (!isMusicImportMode) {
            val videoRanges = _videos.value
            val effects = emptyList<VisualTimedEffect>()
            editorSessionHelper.saveTrimmerSession(videoRanges, effects)

            sessionHelper.aspectSettings = EditorAspectSettings.Original(getAspectRatio())
            sessionHelper.saveEditorSession(_videos.value)
        }
        val sessionParamsFile = sessionHelper.sessionParamsFile

        SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) {
            SessionJsonSerializer.SerializedEditorEffects(
                color = SerializableColorParams(""),
                videoVolume = 0F,
                additionalSourceVolume = 1F,
                musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(
                    selectedMusicEffectsList
                ),
                objectEffects = emptyList(),
                visualEffects = emptyList(),
                autoCutEffects = getSerializableAutoCutEffectsParams(),
            )
        }

        // The index comes from autoCutThemes, while the themes come from savedAutoCutThemes. After
        // a restore the former is the first ten of the latter, so with 15 saved themes and the
        // fourth selected, index 3 points to the same theme in both. indexOf gives -1 when no
        // theme is selected.
        SessionJsonSerializer.serializeAutoCutThemes(
            sessionParamsFile,
            SerializableAutoCutThemeParams(
                selectedThemeIndex = autoCutThemes.indexOf(selectedTheme),
                themes = getSerializableAutoCutThemes(
                    autoCutThemesRepository.savedAutoCutThemes
                )
            )
        )

        // Mirrors the muted preview in the editor's effects repository.
        effectsRepository.originalVideoVolume = 0F
        val effects = selectedTheme?.effects ?: emptyList()
        effectsRepository.addAutoCutEffects(effects)
    }

    /**
     * Copies each theme field by field, converting its timed effects with the shared serializer
     * helper.
     */
    private fun getSerializableAutoCutThemes(autoCutThemes: List<AutoCutTheme>): List<SerializableAutoCutTheme> {
        return autoCutThemes.map {
            SerializableAutoCutTheme(
                trackId = it.trackId,
                trackName = it.trackName,
                trackArtist = it.trackArtist,
                trackUrl = it.trackUrl,
                trackCoverUrl = it.trackCoverUrl,
                subtitle = it.subtitle,
                trackDuration = it.trackDuration,
                effects = SessionJsonSerializerHelper.prepareTimedEffectForSerialization(
                    it.effects
                )
            )
        }
    }

    private fun getSerializableAutoCutEffectsParams(): SerializableAutoCutEffectsParams {
        return SerializableAutoCutEffectsParams(
            effects = SessionJsonSerializerHelper.prepareTimedEffectForSerialization(
                selectedTheme?.effects ?: emptyList()
            )
        )
    }


    /**
     * Ranges and the duration helper are set first because restoring converts effect times through
     * them. Without a params file, or with no restored themes, processing starts instead. An
     * out-of-range saved index falls back to the first theme: with ten themes, index 3 selects the
     * fourth and index 12 selects the first, although the scroll event still carries 12.
     */
    fun init(video: List<VideoRecordRange>) {
        _videos.value = video
        durationHelper = DurationHelper()
        durationHelper.setVideoRanges(_videos.value)
        val autoCutEffectsParams =
            SessionJsonSerializer.deserializeAutoCutThemes(sessionHelper.sessionParamsFile)
        if (autoCutEffectsParams != null) {
            val visualTimedEffects =
                autoCutEffectsParams.themes.map { thEff ->
                    AutoCutTheme(
                        trackId = thEff.trackId,
                        trackName = thEff.trackName,
                        subtitle = thEff.subtitle,
                        trackArtist = thEff.trackArtist,
                        trackCoverUrl = thEff.trackCoverUrl,
                        trackUrl = thEff.trackUrl,
                        trackDuration = thEff.trackDuration,
                        effects = thEff.effects.mapNotNull { convertToVisualTimedEffect(it) },
                    )
                }
            autoCutThemesRepository.savedAutoCutThemes = visualTimedEffects
            autoCutThemes = visualTimedEffects.take(10)
            if (autoCutThemes.isNotEmpty()) {
                val theme = autoCutThemes.getOrNull(autoCutEffectsParams.selectedThemeIndex) ?: autoCutThemes.first()
                _screenState.value = AutoCutState.Restoring(
                    autoCutThemes.map { CheckableData(it, it == theme) }
                )
                // Reuses music already in the effects repository, moved to the start of the
                // timeline at full volume.
                selectedMusicEffectsList =
                    effectsRepository.musicEffects
                        .filterIsInstance<EditorMusicEffect>()
                        .map { musicEffect -> musicEffect.copy(startOnTimelineMs = 0L, volume = 1.0F) }
                _scrollAutoCutThemePosition.postValue(Event(autoCutEffectsParams.selectedThemeIndex))

                // If the restored music's UUID string matches the theme's trackId, the theme is
                // applied without downloading; otherwise the track is fetched again.
                if (theme.trackId == selectedMusicEffectsList.firstOrNull()?.uuid?.toString()) {
                    applyTheme(theme)
                } else {
                    applyThemeWithMusic(theme)
                }
            } else {
                startProcessing()
            }
        } else {
            startProcessing()
        }
    }

    /**
     * Preview times are the saved start and start plus duration. For example, start 1500 with
     * duration 2000 gives 1500 to 3500 ms, and each is mapped by durationHelper to a timeline
     * position. A null drawable makes the effect null.
     */
    private fun convertToVisualTimedEffect(effectInfo: SerializableTimedEffectParams): VisualTimedEffect? {
        val effectDrawable = getEffectDrawable(effectInfo)
        if (effectDrawable != null) {
            val startOnPreviewMs = effectInfo.startOnTimelineMs.toInt()
            val endOnPreviewMs = (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toInt()
            val startOnTimeline =
                durationHelper.getTimeBundleFromTotalPosition(startOnPreviewMs)
            val endOnTimeline =
                durationHelper.getTimeBundleFromTotalPosition(endOnPreviewMs)
            return VisualTimedEffect(
                effectDrawable,
                startOnTimeline,
                startOnPreviewMs,
                endOnTimeline,
                endOnPreviewMs
            )
        }

        return null
    }

    private fun getEffectDrawable(effectInfo: SerializableTimedEffectParams): VisualEffectDrawable? {
        // Type 1 is looked up among visual effects, type 8 among transitions
        val effectProvider = when (effectInfo.type) {
            1 -> {
                editorEffects.visual.firstOrNull { visualEffectProvider ->
                    visualEffectProvider.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }
            8 -> {
                editorEffects.transitions.firstOrNull { transitionEffectProvider ->
                    transitionEffectProvider.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }
            else -> null
        }

        return effectProvider?.provide() as VisualEffectDrawable?
    }

    companion object {
        /**
         * Log tag used by restoreState.
         */
        private const val TAG = "AutoCutViewModel"
    }
}
