/*
 * Runs the music and voice editing screen over a video timeline and keeps three views of the same
 * music effects in step: the timeline list, the effects repository and the player. New sound
 * arrives as an imported track (importTrack) or a recorded take (stopVoiceRecordingInternal).
 * Either way it becomes an EditorMusicEffect whose wave data is extracted on IO, and it is then
 * added and selected on Main. setEffectList and rememberVolumes take baseline snapshots, which
 * containsChanges, discardChanges and saveSessionParams compare against, so they must run before
 * the user edits. Recording follows prepareVoiceRecording, onRecordClick, stopVoiceRecording, and
 * then keep, stopRecording or cancelRecording. Trimming, fading and per-track volume are previewed
 * on editMusicPlayer and reach the effect only through applyTrimRange.
 */
package z4

import editor.music.EqualizerEffectsViewModel
import editor.music.ZenteToConfig
import editor.music.MusicEffectsSource
import editor.music.MusicTrimmerData
import editor.music.TrackAction
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import android.util.Log
import android.util.Range
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import b5.EqualizerItem
import b5.ZenteToError
import b5.RecordingEvent
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import b5.toTrackData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.recalculated
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.notEqual
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resource.TimelineBaseViewModel
import app.state.PlaybackBlockReason
import buttonactions.ButtonItem
import buttonactions.ButtonAction
import y4.TimelineError
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.ve.media.WavWriter
import editor.event.MusicEditorEvent
import java.util.UUID
import kotlinx.coroutines.delay
import app.zenteto.AudioPlayer2

/**
 * The timeline base is typed on EditorMusicEffect, so every override below works on that type, and
 * the number of rows comes from zenteToConfig.
 */
class ZenteToViewModel internal constructor(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    mediaResolutionProvider: MediaResolutionProvider,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    val zenteToConfig: ZenteToConfig,
    val editMusicPlayer: AudioPlayer2,
    val trimmerDurationFormatter: DurationFormatter,
    private val actionsProvider: MusicEffectsSource,
    val trackDataValidator: TrackDataValidator,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val musicDataExtractor: MusicDataExtractor,
    private val voiceRecorder: VoiceRecorder,
    private val draftManager: DraftManager,
    private val equalizer: Equalizer,
    private val equalizerEffectsHandler: EqualizerEffectsViewModel,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val audioTrackHolder: AudioTrackHolder,
    thumbCollectorsCache: ThumbCollectorsCache,
    private val pipVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
) : TimelineBaseViewModel<EditorMusicEffect>(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache
) {

    @Suppress("ConstPropertyName")
    companion object {
        private const val TAG_NAME = "ZenteToViewModel"
    }

    // The screen's modes; onBackPressed chooses a different step for each one.
    enum class ViewState {
        EDIT_MUSIC,
        START_VOICE_RECORDING,
        STOP_VOICE_RECORDING,
        EDIT_VIDEO_VOLUME,
    }

    // Playhead positions in ms. The start is taken in startRecording2 and the stop in
    // startPlaybackTracking; both are stored on the take.
    private var voiceRecordStartPosition = 0
    private var voiceRecordStopPosition = 0

    // The last kept take, which stopRecording can still undo; clearVoiceRecord deletes its file,
    // while resetToEditMusic forgets it and keeps the file.
    private var voiceRecord: VoiceRecord? = null

    // Set only by importTrack and passed by getTrackItem as the current track; null before any
    // import.
    private var selectedEffect: EditorMusicEffect? = null

    // At most one equalizer job is tracked; applyEqualizer cancels the previous one before
    // launching, so only the latest choice is written back.
    private var processingJob: Job? = null
    // Null outside a volume drag; the first handleVolumeChanges call captures the play state and
    // the closing call clears it.
    private var wasPlaying: Boolean? = null

    // Start and end in source ms, derived from trimmer percentages by setContentRange.
    private val trimRange = MutableLiveData<LongRange>()

    private val startOffset = MutableLiveData<Long>()

    // Baseline list taken by setEffectList; edits on the timeline are judged and undone against
    // it.
    private var musicEffects = listOf<EditorMusicEffect>()

    private val recordingEvents = MutableLiveData<Event<RecordingEvent>>()

    // Errors (ZenteToError, TimelineError) and messages (MusicEditorEvent) for the screen.
    private val events = MutableLiveData<Event<Any>>()

    // Starts in EDIT_MUSIC; setViewState writes it directly, and the recording paths use
    // postValue.
    private val viewState = MutableLiveData(ViewState.EDIT_MUSIC)

    // Forwards every viewState value; onBackPressed reads the current mode from here.
    private val viewStateLive: LiveData<ViewState> = MediatorLiveData<ViewState>().apply {
        addSource(
            viewState,
        ) {
            value = it
        }
    }

    private val confirmDialogEvent = MutableLiveData<Event<Boolean>>()

    // Baseline volumes copied from the repository by rememberVolumes; 1.0 until then.
    private var originalVideoVolume = 1.0F
    private var additionalAudioVolume = 1.0F

    private val originalVolumeLive = MutableLiveData<Float>()

    private val fadeState = MutableLiveData<MusicTrimmerData>()
    // Two inputs feed it and the last one to fire wins: manual edits through fadeState, and a
    // reset whenever the selected effect changes, built from its fade, source duration and volume.
    // A null selection sets the value to null, which makes setFadeIn, setFadeOut and
    // setTrackVolume do nothing.
    val fadeStateLive = MediatorLiveData<MusicTrimmerData>().apply {
        addSource(
            fadeState,
        ) {
            value = it
        }
        addSource(
            getSelectedEffectData(),
        ) { effect ->
            value = effect?.let {
                MusicTrimmerData(
                    it.fadeEffect,
                    it.sourceDurationMs,
                    it.volume,
                )
            }
        }
    }

    // Given to voiceRecorder.prepare. On error it posts VoiceRecordingFailed, logs a message that
    // depends on the exception type, then aborts the whole recording through cancelRecording.
    private val errorListener = object : VoiceRecorderErrorListener {
        override fun onError(e: Throwable?) {
            getEvents().postValue(
                Event(
                    ZenteToError.VoiceRecordingFailed,
                ),
            )
            e?.let { showRecordingError(it) }
            cancelRecording()
        }
    }

    // Held in a field so releasePlayer can remove the same instance it registered; it forwards the
    // repository's music effects to the player.
    private val effectsCallback: (List<MusicEffect>) -> Unit = { effects ->
        getPlayer()?.setMusicEffects(
            effects,
        )
    }

    val timelineItems: LiveData<List<EqualizerItem>> = equalizerEffectsHandler.getItems()

    // Row count is config-driven.
    override fun getTrackCount(): Int = zenteToConfig.musicTimelineCount

    override fun getThumbsTag(): String = TAG_NAME

    fun getEvents(): MutableLiveData<Event<Any>> = events

    // Adding music is blocked when too little video is left after the playhead for the shortest
    // track.
    override fun getCurrentEditState(): PlaybackBlockReason? {
        // Example: a 10000 ms video, playhead at 9000 and a minimum of 2000 gives 1000 < 2000, so
        // the edit is blocked.
        val position = getPositionLiveData().value ?: 0
        return if (getVideoDurationMs() - position < zenteToConfig.minAudioDurationMs) {
            PlaybackBlockReason.NotEnoughDuration
        } else {
            null
        }
    }

    private val internalTrackStateLiveData = MutableLiveData<MusicTrimmerData>()
    val trackStateLiveData: LiveData<MusicTrimmerData> = internalTrackStateLiveData

    private val internalViewStateData = MutableLiveData<ViewState>()
    val viewStateLiveData: LiveData<ViewState> = internalViewStateData

    // The player hands over the repository's music effects when it is initialised.
    override fun setMusicEffects(musicEffects: List<MusicEffect>) =
        setEffectList(musicEffects.filterIsInstance<EditorMusicEffect>())

    // Besides storing the baseline, this shows the effects, registers the repository callback and
    // pushes them to the player. It then, on IO, re-adds each effect with wave data;
    // getMusicEffectWithWaveData uses the timeline version of each, so edits made in the meantime
    // are kept.
    fun setEffectList(musicEffects: List<EditorMusicEffect>) {
        this.musicEffects = musicEffects
        setEffectListInternal(
            musicEffects,
        )

        getEffectsRepository().addMusicEffectsCallback(
            effectsCallback,
        )
        getPlayer()?.setMusicEffects(
            musicEffects,
        )

        viewModelScope.launch(
            CoroutineDispatcherProvider.IO,
        ) {
            musicEffects.forEach {
                getEffectsRepository().addMusicEffect(
                    getMusicEffectWithWaveData(
                        it,
                    ),
                )
            }
        }
    }

    // The action list comes from actionsProvider given whether external music is supported, and
    // each action is wrapped with an enabled flag.
    fun buildActions(isPlaying: Boolean): List<ButtonItem> = actionsProvider.provide(zenteToConfig.supportsExternalMusic)
        .map {
            val action: ButtonAction = it
            ButtonItem(
                action,
                // while playing only actions with availability 3 are enabled, when paused all but 2
                if (isPlaying) {
                    action.type == 3
                } else {
                    action.type != 2
                },
            )
        }

    // Only voice takes get Effects2; a null selection or any other type gets no actions.
    fun getActionsFor(effect: EditorMusicEffect?): List<TrackAction> = when (effect?.type) {
        MusicEffectType.TRACK, MusicEffectType.CAMERA_TRACK ->
            listOf(
                TrackAction.Edit(),
                TrackAction.Delete(),
            )

        MusicEffectType.VOICE ->
            listOf(
                TrackAction.Effects2(),
                TrackAction.Edit(),
                TrackAction.Delete(),
            )

        else -> emptyList()
    }

    // Files are kept while another timeline effect shares the source. Otherwise the draft
    // directory is walked recursively and any file matching the name, with any extension, is
    // deleted. A current draft is required, because the !! throws when there is none.
    override fun deleteEffectFile(effect: EditorMusicEffect) {
        if (isUniqueSource(
                effect,
            )
        ) {
            // removes the source file and its transformed copy from the draft folder
            val removableFileName = effect.sourceUri.toFile().nameWithoutExtension
            draftManager.current.value!!.dir.walk().forEach {
                if (it.nameWithoutExtension == removableFileName ||
                    it.nameWithoutExtension == "transformed_$removableFileName"
                ) {
                    it.delete()
                }
            }
        }
    }

    private fun releaseRecorder() {
        voiceRecorder.release()
    }

    // Checks run in order and the first failure wins. With maxTracks 3 and three effects,
    // TracksLimitReached is returned even if time and rows are free.
    fun getAddTrackError(): TimelineError? {
        val position = getPositionLiveData().value ?: 0
        return if (getEffects().size >= zenteToConfig.maxTracks) {
            ZenteToError.TracksLimitReached
        } else if (getVideoDurationMs() - position.toLong() <
            zenteToConfig.minAudioDurationMs
        ) {
            TimelineError.NotEnoughFreeDuration
        } else if (getFreeTracks(
                getEffects(),
                position.toLong(),
                zenteToConfig.minAudioDurationMs,
            ).isEmpty()
        ) {
            TimelineError.NoFreeTrack
        } else {
            null
        }
    }

    // The action picks the track type. The bundle also carries the imported selection (null if
    // none), the minimum audio length and the video length.
    fun getTrackItem(context: Context, action: ButtonAction): ContentFeatureProvider.Result<TrackData>? =
        musicTrackProvider.requestContent(
            context,
            ProvideTrackContract.createBundle(
                when (action) {
                    is TrackAction.AddTrack -> TrackType.TRACK
                    is TrackAction.AddEffect -> TrackType.EFFECT
                    else -> TrackType.ALL
                },
                selectedEffect?.toTrackData(),
                zenteToConfig.minAudioDurationMs,
                getVideoDurationMs(),
            ),
        )

    // Needs at least minVoiceRecordingMs of video after the playhead. Example: 10000 ms video,
    // playhead 9500, minimum 1000 gives 500 < 1000, so an error event is raised and nothing
    // starts.
    fun onRecordClick() {
        val position = getPositionLiveData().value ?: 0

        if (getVideoDurationMs() - position.toLong() < zenteToConfig.minVoiceRecordingMs) {
            getEvents().value =
                Event(
                    ZenteToError.NotEnoughRecordingDuration,
                )
        } else {
            startRecording2()
            setPlayState(
                true,
            )
            recordingEvents.value = Event(
                RecordingEvent(true, position),
            )
        }
    }

    // Also used as the recorder's completion lambda. It emits the take's span from the stored
    // start to the current playhead, then finalises the take through startPlaybackTracking.
    fun stopVoiceRecording() {
        setViewState(
            ViewState.STOP_VOICE_RECORDING,
        )

        val endRange = getPositionLiveData().value ?: 0

        recordingEvents.value = Event(
            RecordingEvent(
                false,
                voiceRecordStartPosition,
                endRange,
            ),
        )

        startPlaybackTracking()
    }

    // Undoes the last take: it leaves the repository and the timeline, its file is deleted, and
    // the playhead returns to where recording began. postValue is used because this is also
    // reached from a coroutine.
    fun stopRecording() {
        voiceRecord?.let {
            getEffectsRepository().removeMusicEffect(
                it.id,
            )
            removeTake(it)
        }

        clearVoiceRecord()

        getPlayer()?.seekTo(
            voiceRecordStartPosition,
        )

        viewState.postValue(
            ViewState.START_VOICE_RECORDING,
        )
    }

    fun returnToEditMusic() {
        viewState.postValue(
            ViewState.EDIT_MUSIC,
        )
    }

    // The start position is stored before recording begins, because startVoiceRecordingInternal
    // derives the allowed length from it; playback is muted first.
    private fun startRecording2() {
        voiceRecordStartPosition = getPositionLiveData().value ?: 0
        setRecordingState(
            true,
        )
        startVoiceRecordingInternal()
    }

    // The recording is capped at the video left after the start; a start at 3000 in a 10000 ms
    // video allows 7000 ms.
    fun startVoiceRecordingInternal() {
        launchCoroutine {
            val duration = getVideoDurationMs() - voiceRecordStartPosition.toLong()
            voiceRecorder.startRecording(duration) {
                stopVoiceRecording()
            }
        }
    }

    // Two coroutines: one pauses and rewinds the player, the other stops the recorder, restores
    // volumes and turns the bytes into a take.
    fun stopVoiceRecordingInternal() {
        launchCoroutine {
            setPlayState(false)
            seekTo(0)
        }
        launchCoroutine {
            voiceRecorder.stopRecording()
            setRecordingState(false)
            // The take is as long as the 16-bit audio the recorder holds (playback time), so the
            // minimum-duration check and the stored effect length follow the recording itself.
            val duration = voiceRecorder.recordedBytesArray.size * 1000L / (voiceRecorder.sampleRate * voiceRecorder.channels * 2)
            // Example: 44100 Hz mono holding 88200 bytes gives 88200 * 1000 / 88200 = 1000 ms.
            // Below minVoiceRecordingMs, TooShortRecording is reported and stopRecording rewinds
            // to the recording start.
            if (duration < zenteToConfig.minVoiceRecordingMs) {
                getEvents().postValue(Event(MusicEditorEvent.TooShortRecording))
                stopRecording()
            } else {
                val file = voiceRecorder.recordingFile
                // The take record is created before the WAV is written, so its path is the file
                // that makeWav fills from the recorded bytes.
                voiceRecord = VoiceRecord(
                    ParcelUuid(UUID.randomUUID()),
                    voiceRecordStartPosition.toLong(),
                    voiceRecordStopPosition.toLong(),
                    file.absolutePath
                )

                WavWriter.makeWav(
                    file,
                    voiceRecorder.recordedBytesArray,
                    voiceRecorder.channels,
                    voiceRecorder.sampleRate
                )

                voiceRecord?.let {
                    // Add recorded voice effects into repository
                    val uri = Uri.fromFile(file)
                    // The take becomes a VOICE effect whose source and play URI are both the WAV
                    // file, whose duration values are the measured length, and which sits at the
                    // recording start. addEffectInternal also selects it.
                    addEffectInternal(
                        EditorMusicEffect(
                            it.id,
                            uri,
                            duration,
                            0L,
                            it.startPositionMs,
                            1.0F,
                            0,
                            uri,
                            duration,
                            null,
                            FadeEffect.EMPTY,
                            "",
                            duration,
                            null,
                            MusicEffectType.VOICE
                        )
                    )
                }
            }
        }
    }

    // Toggling an already checked item removes the equalizer (null). Otherwise the item's provider
    // builds one, and a result that is not an EqualizerEffect also counts as null. The check mark
    // updates at once, and the sound is processed afterwards.
    fun onEqualizerToggled(checkableEffect: CheckableEffect) {
        val effect = getSelectedEffect() ?: return
        val equalizerEffect =
            if (checkableEffect.checked) {
                null
            } else {
                checkableEffect.effect.provider?.provide() as? EqualizerEffect
            }

        equalizerEffectsHandler.showChecked(
            equalizerEffect,
        )

        applyEqualizer(
            effect,
            equalizerEffect,
        )
    }

    override fun isObjectEffectsEnabled() = true

    fun cancelProcessing() {
        processingJob?.cancel()
    }

    // Without a selected effect, onEqualizerToggled returns before reaching here. A cancelled or
    // failed job leaves the timeline effect untouched.
    private fun applyEqualizer(
        effect: EditorMusicEffect,
        equalizerEffect: EqualizerEffect?,
    ) {
        cancelProcessing()
        processingJob = viewModelScope.launch(
            CoroutineDispatcherProvider.IO,
        ) {
            // The source is filtered into a copy that is played instead; without an equalizer
            // the source plays again. A failed filter leaves the effect as it was.
            val playUri = if (equalizerEffect == null) {
                effect.sourceUri
            } else {
                applyEqualizerToSource(effect.sourceUri, equalizerEffect) ?: return@launch
            }
            // The wave is taken from the filtered sound; the effect as it is on the timeline now
            // gets the equalizer and what it plays.
            val updatedEffect = getMusicEffectWithWaveData(
                effect.copy(
                    equalizerEffect = equalizerEffect,
                    playUri = playUri,
                ),
            ).copy(
                equalizerEffect = equalizerEffect,
                playUri = playUri,
            )

            // The timeline and repository are updated on Main once the IO work is done.
            withContext(
                CoroutineDispatcherProvider.main,
            ) {
                updateEffect(
                    updatedEffect,
                )
            }
        }
    }

    // The filtered copy is "transformed_<name>.wav" beside the source file (deleteEffectFile
    // removes it with the source).
    private fun applyEqualizerToSource(sourceUri: Uri, equalizerEffect: EqualizerEffect): Uri? =
        try {
            val source = sourceUri.toFile()
            val dest = File(source.parentFile, "transformed_${source.nameWithoutExtension}.wav")
            // A false result from equalizer.apply also yields null.
            if (equalizer.apply(source, dest, equalizerEffect.filterGraph)) Uri.fromFile(dest) else null
        } catch (e: FFmpegException) {
            logError(e, "Equalizer failed on $sourceUri")
            null
        } catch (e: IllegalArgumentException) {
            // Only files can be filtered, not content of other providers.
            logError(e, "Equalizer needs a file, not $sourceUri")
            null
        }

    // While recording, the player gets muted copies of every music effect, and video and
    // additional audio are set to 0. The repository keeps the real volumes, so the restoring
    // branch reads them back from there. With no player, only the volume step runs.
    private fun setRecordingState(isRecording: Boolean) {
        val effects: List<MusicEffect>
        val player =
            if (isRecording) {
                applyVolumesInternal(0.0F, 0.0F)
                effects = getEffectsRepository().musicEffects.map {
                    (it as EditorMusicEffect).copy(volume = 0.0F)
                }
                getPlayer() ?: return
            } else {
                applyVolumesInternal(
                    getEffectsRepository().originalVideoVolume,
                    getEffectsRepository().additionalAudioVolume,
                )
                val currentPlayer = getPlayer()
                    ?: return
                effects = getEffectsRepository().musicEffects
                currentPlayer
            }

        player.setMusicEffects(
            effects,
        )
    }

    // Captures where recording stopped, then finalises the take.
    private fun startPlaybackTracking() {
        voiceRecordStopPosition = getPositionLiveData().value ?: 0

        stopVoiceRecordingInternal()
    }

    // The picked track is handed to block by musicTrackProvider.
    fun handleTrack(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    // Sets up musicTrackProvider with the host fragment.
    fun onCreate(hostFragment: WeakReference<Fragment>) {
        musicTrackProvider.init(hostFragment)
    }

    // Only logs; the user-facing event is posted separately by errorListener. Each exception type
    // is a distinct branch, and anything else falls through to the buffering message.
    private fun showRecordingError(e: Throwable) {
        logError(
            e,
            when (e) {
                is IllegalArgumentException -> {
                    "Set null or wrong AudioAttributes in AudioRecord or set null or wrong AudioFormat in AudioRecord or set wrong  audio source in AudioRecord or set invalid buffer size in AudioRecord or session ID in AudioRecord or unsupported channel configuration in AudioRecord or unsupported deprecated configuration in AudioRecord or set invalid audio source in AudioRecord or set invalid sample rate in AudioRecord or Unsupported sample encoding (Should be ENCODING_PCM_8BIT, ENCODING_PCM_16BIT, or ENCODING_PCM_FLOAT) or no valid capture preset in AudioAttributes argument in AudioRecord"
                }

                is UnsupportedOperationException -> {
                    "Parameters set on the AudioRecord.Builder is incompatible, or they are not supported by the device, or the device was not available."
                }

                is IllegalStateException -> {
                    "startRecording() called on an uninitialized AudioRecord" +
                        " or stop() called on " +
                        "an uninitialized AudioRecord."
                }

                is RemoteException -> {
                    "Error talking to AudioService when handling full submix volume."
                }

                is IOException -> {
                    "Error occurs when AudioRecord tried to get active microphones."
                }

                else -> {
                    "Error occurs while buffering audio data."
                }
            },
        )
    }

    // Deletes the take's file before forgetting it.
    private fun clearVoiceRecord() {
        voiceRecord?.let {
            deleteRecordFile(
                it,
            )
        }
        voiceRecord = null
    }

    // The take's effect leaves the timeline; its file is handled by the caller.
    private fun removeTake(record: VoiceRecord) {
        setEffectListInternal(
            getEffects().filter { it.uuid != record.id },
        )
    }

    private fun isRecordingInProgress() = voiceRecorder.isRecordingInProgress

    // Order matters: the timeline list, then the repository, then applyEffect, which selects the
    // effect and shows its equalizer check.
    private fun addEffectInternal(effect: EditorMusicEffect) {
        setEffectListInternal(
            getEffects() + effect,
        )

        getEffectsRepository().addMusicEffect(
            effect,
        )

        applyEffect(
            effect,
        )
    }

    // contentRange is in percent of the source length. Example: a 60000 ms source and range 10..50
    // give 6000..30000 ms, and the fade is recalculated for 24000 ms and sent to the preview
    // player. A null selection gives 0..0, because let runs on null too.
    fun setContentRange(contentRange: Range<Float>) {
        editMusicPlayer.setPositionRange(
            contentRange,
        )
        getSelectedEffectData().value.let {
            val duration = (it?.sourceDurationMs ?: 0L).toFloat()
            val newFrom = (
                contentRange.lower *
                    duration
                ) / 100f
            val newTo = (
                contentRange.upper *
                    duration
                ) / 100f
            trimRange.value = LongRange(
                newFrom.toLong(),
                newTo.toLong(),
            )
            fadeStateLive.value?.let { data ->
                val duration2 = (newTo - newFrom).toLong()
                val effect = data.fadeEffect.recalculated(
                    duration2,
                )
                editMusicPlayer.setFadeEffect(
                    effect,
                )
                fadeState.value = data.copy(
                    fadeEffect = effect,
                    playbackDuration = duration2,
                )
            }
        }
    }

    // Compares the repository with the snapshot from rememberVolumes.
    private fun containsVolumeChanges(): Boolean =
        getEffectsRepository().originalVideoVolume != originalVideoVolume ||
            getEffectsRepository().additionalAudioVolume != additionalAudioVolume

    // Same count but a different order also counts as changed, because effects are compared
    // pairwise by position with notEqual.
    fun containsChanges(): Boolean =
        if (containsVolumeChanges()) {
            true
        } else if (getEffects().size != musicEffects.size) {
            true
        } else {
            getEffects().zip(
                musicEffects,
            ).any {
                it.first.notEqual(it.second)
            }
        }

    // Only the timeline list is emptied; the repository is left as it is.
    fun clearEffects() {
        setEffectListInternal(
            emptyList(),
        )
    }

    fun resetToEditMusic() {
        setPlayState(
            false,
        )

        // The recorder is released and the last take is kept: it is already on the timeline,
        // and is no longer offered for undo. The playhead is reset to 0.
        releaseRecorder()

        voiceRecord = null

        seekTo(
            0,
        )

        setViewState(
            ViewState.EDIT_MUSIC,
        )
    }

    // Effect timing is adjusted to the speed stack of the current video effects.
    fun recalculateEffect(effect: EditorMusicEffect) =
        effect.recalculateEffect(
            getEffectsRepository().effects.speedStack,
        )

    // Selects the effect and mirrors its equalizer in the equalizer list.
    override fun applyEffect(effect: EditorMusicEffect) {
        selectEffect(
            effect,
        )

        equalizerEffectsHandler.showChecked(
            effect.equalizerEffect,
        )
    }

    // The effect is recalculated for speed first. The repository is written only when the base
    // class accepted the update, so a rejected change stays off the player.
    override fun updateEffect(effect: EditorMusicEffect): Boolean {
        val updatedEffect = recalculateEffect(
            effect,
        )
        val result = super.updateEffect(
            updatedEffect,
        )

        if (result) {
            getEffectsRepository().addMusicEffect(
                updatedEffect,
            )
        }

        return result
    }

    // The repository is cleared before the base removes the effect from the timeline; with nothing
    // selected, nothing happens.
    override fun removeSelectedEffect() {
        val effect = getSelectedEffect() ?: return
        getEffectsRepository().removeMusicEffect(effect.uuid)
        super.removeSelectedEffect()
    }

    // Shifts every row index up by topOffset; index 3 with offset 1 becomes 2.
    override fun applyTopOffset(
        topOffset: Int,
        effects: List<EditorMusicEffect>,
    ): List<EditorMusicEffect> =
        effects.map {
            it.copy(
                timelineIndex = it.timelineIndex - topOffset,
            )
        }

    // The callback is removed before the base releases the player, so no effect list is pushed to
    // a released player.
    override fun releasePlayer() {
        getEffectsRepository().removeMusicEffectsCallback(
            effectsCallback,
        )
        super.releasePlayer()
    }

    // An active recording is finalised as a take before playback is reset.
    override fun resetPlayback() {
        if (isRecordingInProgress()) {
            stopVoiceRecording()
        }
        super.resetPlayback()
    }

    // Only effects added in this session lose their file at once; the others keep it until the
    // session is saved, so discardChanges can bring them back.
    override fun canDeleteEffect(effect: EditorMusicEffect): Boolean =
        musicEffects.none {
            it.uuid == effect.uuid
        }

    // True when no other timeline effect, matched by uuid, uses the same source URI.
    private fun isUniqueSource(effect: EditorMusicEffect) =
        getEffects().filter {
            it.uuid != effect.uuid
        }.none {
            it.sourceUri == effect.sourceUri
        }

    // Restores the repository's effects and both volumes and the player's video volume, then
    // deletes the files of effects that are not in the baseline. deleteEffectFile still spares
    // sources shared with other effects on the timeline.
    fun discardChanges() {
        getEffectsRepository().musicEffects = musicEffects
        getEffectsRepository().originalVideoVolume = originalVideoVolume
        getEffectsRepository().additionalAudioVolume = additionalAudioVolume
        getPlayer()?.setVolume(
            originalVideoVolume,
        )
        val indexes = musicEffects.map {
            it.uuid
        }
        getEffects().filter {
            !indexes.contains(
                it.uuid,
            )
        }.forEach(
            ::deleteEffectFile,
        )
    }

    // The Int volumes are converted with asSystemAudioVolume. When either is given, the change is
    // wrapped in handleVolumeChanges(true/false), so playback pauses and resumes only if it was
    // playing. Both null does nothing.
    fun discardVolumes(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?,
    ) {
        val isReseted = previousOriginalVolume != null || previousAdditionalVolume != null
        if (isReseted) {
            handleVolumeChanges(
                true,
            )
        }
        previousOriginalVolume?.run {
            setOriginalVolume(
                asSystemAudioVolume(),
            )
        }
        previousAdditionalVolume?.run {
            setAdditionalVolume(
                asSystemAudioVolume(),
            )
        }
        if (isReseted) {
            handleVolumeChanges(
                false,
            )
        }
    }

    // After 100 ms, playback restarts from 0.
    fun handleVolumeChanges() {
        launchCoroutine {
            delay(100L)
            seekTo(0)
            setPlayState(true, true)
        }
    }

    // Calls come in pairs: the first true call captures the play state, and repeated true calls
    // keep it because it is set only while null. The false call resumes on Main if playback had
    // been running, then clears it.
    fun handleVolumeChanges(isUserChanging: Boolean) {
        if (wasPlaying == null) {
            wasPlaying = getPlayState().value
        }
        if (isUserChanging) {
            setPlayState(
                false,
                true,
            )
        } else {
            if (wasPlaying == true) {
                viewModelScope.launch(
                    Dispatchers.Main,
                ) {
                    setPlayState(
                        true,
                    )
                }
            }
            wasPlaying = null
        }
    }

    // The timeline list becomes the repository's effects and is written with both volumes to the
    // session params file. Baseline effects that are now gone lose their files, except a source
    // equal to the held audio track's local URI.
    fun saveSessionParams() {
        getEffectsRepository().musicEffects = getEffects()
        val sessionParams = getEditorSessionHelper().sessionParamsFile
        with(
            SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(
                getEffects(),
            ),
        ) {
            SessionJsonSerializer.serializeMusicEffects(
                sessionParams,
                this,
            )
        }

        SessionJsonSerializer.serialize(
            sessionParams,
            getEffectsRepository().originalVideoVolume,
        )
        SessionJsonSerializer.serializeAdditionalSourceVolume(
            sessionParams,
            getEffectsRepository().additionalAudioVolume,
        )

        val selfContainedEffects = getEffects().map {
            it.uuid
        }

        musicEffects.filter {
            !selfContainedEffects.contains(
                it.uuid,
            )
        }.forEach {
            if (it.sourceUri !=
                audioTrackHolder.audioTrackData.value?.localUri
            ) {
                deleteEffectFile(
                    it,
                )
            }
        }
    }

    // The track starts at the playhead on the free row with the most room, and plays as much of
    // it as fits there and in the video. Wave data is extracted on IO; the effect is selected and
    // added on Main.
    fun importTrack(track: TrackData) {
        // When findTrackIndex finds no free row, row 0 is used.
        val position = (getPositionLiveData().value ?: 0).toLong()
        val timelineIndex = findTrackIndex(getEffects(), position, zenteToConfig.minAudioDurationMs) ?: 0
        viewModelScope.launch(
            CoroutineDispatcherProvider.IO,
        ) {
            // A non-positive duration on the track is replaced by the one read from the file.
            val sourceDurationMs = track.durationMs.takeIf { it > 0 }
                ?: musicDataExtractor.extractDurationMs(track.localUri)
            val trackEffect = track.copy(durationMs = sourceDurationMs).toMusicEffect()
            // Example: playhead 5000, 20000 ms video, 30000 ms track gives min(30000, 15000) =
            // 15000, which getAvailableDurationMs can shorten to fit the row.
            val playbackDurationMs = getAvailableDurationMs(
                timelineIndex,
                position,
                minOf(trackEffect.normalSpeedEffectDurationMs, getVideoDurationMs() - position),
            )
            val effect = getMusicEffectWithWaveData(
                recalculateEffect(
                    trackEffect.copy(
                        startOnTimelineMs = position,
                        timelineIndex = timelineIndex,
                        normalSpeedEffectDurationMs = playbackDurationMs,
                    ),
                ),
            )
            withContext(
                CoroutineDispatcherProvider.main,
            ) {
                selectedEffect = effect
                addEffectInternal(
                    effect,
                )
            }
        }
    }

    // Reads playUri, so an equalized effect gets the wave of its filtered copy. An effect not yet
    // on the timeline, as during import, is returned as passed in.
    private suspend fun getMusicEffectWithWaveData(musicEffect: EditorMusicEffect): EditorMusicEffect {
        val soundData = musicDataExtractor.extractRawData(
            musicEffect.playUri,
            true,
        )
        // the effect may have been changed on the timeline while its sound data was extracted
        val currentEffect = getEffects().firstOrNull {
            it.uuid == musicEffect.uuid
        } ?: musicEffect
        return currentEffect.copy(
            waveData = soundData,
        )
    }

    // The repository value is stored, video ranges are rewritten with the new level and then
    // pushed to the player.
    fun setAdditionalVolume(volume: Float) {
        getEffectsRepository().additionalAudioVolume = volume
        videoRanges = applyAdditionalAudioVolume(
            videoRanges,
            volume,
        )
        getPlayer()?.setVideoRanges(
            videoRanges,
        )
    }

    // originalVolumeLive is updated with setValue, so this must be called on the main thread.
    fun setOriginalVolume(volume: Float) {
        getEffectsRepository().originalVideoVolume = volume
        getPlayer()?.setVolume(
            volume,
        )
        originalVolumeLive.value = volume
    }

    // Takes the volume baseline, which containsVolumeChanges and discardChanges use.
    fun rememberVolumes() {
        originalVideoVolume = getEffectsRepository().originalVideoVolume
        additionalAudioVolume = getEffectsRepository().additionalAudioVolume
        originalVolumeLive.value = originalVideoVolume
    }

    // Only the player and video ranges change; the repository is left alone, so setRecordingState
    // can mute and later restore from it.
    private fun applyVolumesInternal(
        originalVolume: Float,
        additionalVolume: Float,
    ) {
        getPlayer()?.setVolume(
            originalVolume,
        )
        videoRanges = applyAdditionalAudioVolume(
            videoRanges,
            additionalVolume,
        )
        getPlayer()?.setVideoRanges(
            videoRanges,
        )
    }

    fun onTimelineActionStarted() {
        makeOneShotVibration(
            zenteToConfig.zenteToVibrateActionDurationMs,
        )
    }

    // Effects whose source path contains containsStr are taken, and the largest title in string
    // order has namePrefix removed and is parsed as a number. Example: prefix "Voice ", titles
    // "Voice 1" and "Voice 2" give 3, which is formatted with maskString and prefixed again; no
    // match gives 1. A remainder that is not digits throws NumberFormatException.
    private fun generateVoiceName(
        maskString: String,
        namePrefix: String,
        containsStr: String,
    ) = getEffects().filter {
        it.sourceUri.path?.contains(
            containsStr,
        ) ?: false
    }.let {
        val maxVoice = it.maxByOrNull { item ->
            item.sourceTitle
        }
        val voiceNumber = maxVoice?.sourceTitle?.removePrefix(
            namePrefix,
        )?.toInt()?.plus(1) ?: 1

        String.format(
            maskString,
            voiceNumber,
        )
    }.let {
        "$namePrefix$it"
    }

    // Percent to ms: 25 of an 8000 ms source gives 2000.
    fun setStartOffset(startOffsetPercent: Float) {
        val duration = getSelectedEffectData().value?.sourceDurationMs ?: 0L
        startOffset.value = (
            startOffsetPercent *
                duration / 100
            ).roundToLong()
    }

    // Full abort: the take leaves the timeline and repository, its file is deleted, the recorder
    // is released, and the playhead rewinds before returning to EDIT_MUSIC. postValue allows this
    // to be reached from errorListener.
    private fun cancelRecording() {
        voiceRecord?.let {
            getEffectsRepository().removeMusicEffect(
                it.id,
            )
            removeTake(it)
        }

        clearVoiceRecord()

        releaseRecorder()

        seekTo(
            0,
        )

        viewState.postValue(
            ViewState.EDIT_MUSIC,
        )
    }

    // File.delete reports failure by returning false, which is not surfaced here. Only a
    // RuntimeException raises FileDeletionFailed and is logged.
    private fun deleteRecordFile(record: VoiceRecord) {
        try {
            File(
                record.voiceRecordingFilepath,
            ).delete()
        } catch (re: RuntimeException) {
            getEvents().value = Event(
                ZenteToError.FileDeletionFailed,
            )
            Log.w(
                TAG_NAME,
                re,
            )

            logError(
                re,
                "Deleting the output file caused an exception",
            )
        }
    }

    // Example: a 60000 ms source and range 10..50 give a start of 6000 ms and a length of 24000
    // ms, which getAvailableDurationMs may cut to the room left on the effect's row. Volume and
    // fade come from the trimmer state, with 1.0 and no fade as defaults.
    fun applyTrimRange(range: Range<Float>) {
        val effect = getSelectedEffectData().value ?: return
        val startMs = range.lower * effect.sourceDurationMs / 100f
        val durationMs = (range.upper * effect.sourceDurationMs / 100f - startMs).roundToLong()
        val playbackDurationMs = getAvailableDurationMs(
            effect.timelineIndex,
            effect.startOnTimelineMs,
            durationMs,
        )
        val fadeEffect = fadeStateLive.value?.fadeEffect ?: FadeEffect.EMPTY
        val updatedEffect = effect.copy(
            startOnSourceMs = startMs.roundToLong(),
            volume = fadeStateLive.value?.volume ?: 1.0F,
            normalSpeedEffectDurationMs = playbackDurationMs,
            fadeEffect = fadeEffect,
        ).recalculateEffect(
            getEffectsRepository().effects.speedStack,
        )
        updateEffect(
            updatedEffect,
        )
        applyEffect(
            updatedEffect,
        )
        // updateEffect already stores an accepted update; this stores it again whether or not it
        // was accepted.
        getEffectsRepository().addMusicEffect(
            updatedEffect,
        )
    }

    fun setViewState(viewState: ViewState) {
        this.viewState.value = viewState
    }

    // Returns a fraction, not a percent: 15000 of 60000 gives 0.25. No selection or a zero length
    // gives 0.
    fun getPositionProgress(msPos: Long): Float {
        val duration = getSelectedEffect()?.sourceDurationMs?.toFloat() ?: 0.0F
        return if (duration > 0.0F) msPos / duration else 0.0F
    }

    // Only the trimmer state and the preview player change; the effect gets the fade in
    // applyTrimRange.
    fun setFadeIn(fadeInMs: Int) {
        val data = fadeStateLive.value ?: return
        val effect = data.fadeEffect.copy(
            fadeInDurationMs = fadeInMs.toLong(),
        )
        fadeState.value = data.copy(
            fadeEffect = effect,
        )
        editMusicPlayer.setFadeEffect(
            effect,
        )
    }

    fun setFadeOut(fadeOutMs: Int) {
        val data = fadeStateLive.value ?: return
        val effect = data.fadeEffect.copy(
            fadeOutDurationMs = fadeOutMs.toLong(),
        )
        fadeState.value = data.copy(
            fadeEffect = effect,
        )
        editMusicPlayer.setFadeEffect(
            effect,
        )
    }

    fun getRecordingEvents(): LiveData<Event<RecordingEvent>> = recordingEvents

    // Preview only, like the fades; applyTrimRange copies the volume into the effect.
    fun setTrackVolume(volume: Float) {
        val data = fadeStateLive.value ?: return
        fadeState.value = data.copy(
            volume = volume,
        )
        editMusicPlayer.setVolume(
            volume,
        )
    }

    fun getConfirmDialogEvent(): LiveData<Event<Boolean>> = confirmDialogEvent

    // Example: a 2000 ms minimum on an 8000 ms source gives 0.25. When the source is not longer
    // than the minimum, 0 is returned.
    fun getMinTrimRatio(): Float {
        val effect = getSelectedEffectData().value
        return if (effect != null && zenteToConfig.minAudioDurationMs < effect.sourceDurationMs) {
            zenteToConfig.minAudioDurationMs.toFloat() / effect.sourceDurationMs
        } else {
            0.0F
        }
    }

    fun getTrimRangeLive(): LiveData<LongRange> = trimRange

    fun getPipVolumeParams(): AdvancedAudioVolumeParams = pipVolumeParamsProvider.provide(videoRanges)

    fun getStartOffsetLive(): LiveData<Long> = startOffset

    fun getOriginalVolumeLive(): LiveData<Float> = originalVolumeLive

    fun getViewStateLive(): LiveData<ViewState> = viewStateLive

    // While recording, back finalises the take; back before a take is recorded, or after one,
    // aborts recording.
    fun onBackPressed() {
        when (viewStateLive.value) {
            ViewState.EDIT_MUSIC -> {
                setPlayState(
                    false,
                )
                confirmDialogEvent.value = Event(true)
            }

            ViewState.START_VOICE_RECORDING -> {
                if (isRecordingInProgress()) {
                    stopVoiceRecording()
                    setPlayState(
                        false,
                    )
                    setViewState(
                        ViewState.STOP_VOICE_RECORDING,
                    )
                } else {
                    cancelRecording()
                }
            }

            ViewState.STOP_VOICE_RECORDING -> cancelRecording()

            ViewState.EDIT_VIDEO_VOLUME -> returnToEditMusic()

            null -> Log.w(TAG_NAME, "Unhandled state - ${viewStateLive.value}")
        }
    }

    fun prepareVoiceRecording() {
        // Recording is prepared only when ensureNoEffectSelected returns true.
        if (ensureNoEffectSelected()) {
            voiceRecorder.prepare(
                errorListener,
            )
            setViewState(
                ViewState.START_VOICE_RECORDING,
            )
        }
    }

    fun isPipApplied(): Boolean = videoRanges.isPipApplied()

    // Example: a 60000 ms source and range 10..12 give 7200 - 6000 = 1200 ms, which fails a 2000
    // ms minimum.
    fun isTrimRangeValid(range: Range<Float>): Boolean {
        val effect = getSelectedEffectData().value ?: return false
        val startMs = range.lower * effect.sourceDurationMs
        return (range.upper * effect.sourceDurationMs / 100f - startMs / 100f).roundToLong() >=
            zenteToConfig.minAudioDurationMs
    }

    // The trimmer position is rounded to whole units for the preview player.
    fun seekTrimmer(position: Float) {
        editMusicPlayer.seekTo(
            position.roundToInt(),
        )
    }

    fun createTrackStateSubscription(): (MusicTrimmerData) -> Unit =
        TrackSink(internalTrackStateLiveData)::invoke

    fun createViewStateSubscription(): (ViewState) -> Unit =
        StateObserver(internalViewStateData)::invoke

    // Null effects are ignored, leaving the last state in place.
    fun createEffectDataSubscription(): (EditorMusicEffect?) -> Unit =
        EffectMapper(internalTrackStateLiveData)::invoke

    private class TrackSink(
        private val target: MutableLiveData<MusicTrimmerData>,
    ) : (MusicTrimmerData) -> Unit {
        override fun invoke(trackData: MusicTrimmerData) {
            target.value = trackData
        }
    }

    private class EffectMapper(
        private val target: MutableLiveData<MusicTrimmerData>,
    ) : (EditorMusicEffect?) -> Unit {
        override fun invoke(effect: EditorMusicEffect?) {
            // Uses effectDurationMs, whereas fadeStateLive uses the source duration.
            effect?.let { target.value = MusicTrimmerData(it.fadeEffect, it.effectDurationMs, it.volume) }
        }
    }

    private class StateObserver(
        private val target: MutableLiveData<ViewState>,
    ) : (ViewState) -> Unit {
        override fun invoke(state: ViewState) {
            target.value = state
        }
    }
}
