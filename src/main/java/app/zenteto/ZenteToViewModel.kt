/*
 * Drives a music and voice timeline editor: it loads waveform data for music effects, restarts
 * playback after volume changes, and records voice over the video. A recording that is long enough
 * is written as a WAV file and added to the repository as a voice music effect. Track and view
 * state sit in private mutable LiveData that is exposed read-only. The subscription factories
 * return callbacks that write into those same holders, so outside producers push state in while
 * the UI observes it.
 */
package app.zenteto

import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.resource.TimelineBaseViewModel
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import editor.event.MusicEditorEvent
import editor.music.MusicTrimmerData
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ZenteToViewModel : TimelineBaseViewModel() {

    private val internalTrackStateLiveData = MutableLiveData<MusicTrimmerData>()
    val trackStateLiveData: LiveData<MusicTrimmerData> = internalTrackStateLiveData

    private val internalViewStateData = MutableLiveData<ViewState>()
    override val viewStateLiveData: LiveData<ViewState> = internalViewStateData

    fun handleVolumeChanges() {
        launchCoroutine {
            // Waits 100 ms, then rewinds to position 0 and resumes playback.
            delay(100L)
            seekToPosition(0)
            setPlayState(true, true)
        }
    }

    fun setMusicEffects(effects: List<EditorMusicEffect>) {
        launchCoroutine {
            // Only effects without wave data need to be loaded
            effects.filter { it.waveData == null }
                .forEach {
                    val effect = getMusicEffectWithWaveData(it)
                    withContext(CoroutineDispatcherProvider.main) {
                        updateEffect(effect)
                    }
                }
        }
    }

    override fun startVoiceRecordingInternal() {
        launchCoroutine {
            // Limits the recording to the rest of the video, e.g. a 30000 ms video recorded from
            // 12000 ms allows 18000 ms; the completion callback calls stopVoiceRecording.
            val duration = videoDurationMs - recordStartPosition
            voiceRecorder.startRecording(duration) {
                stopVoiceRecording()
            }
        }
    }

    override fun stopVoiceRecordingInternal() {
        // Pausing and rewinding run in their own coroutine, so nothing here orders them against
        // the finalizing work below.
        launchCoroutine {
            setPlayState(false)
            seekToPosition(0)
        }
        launchCoroutine {
            voiceRecorder.stopRecording()
            isRecording = false
            // Length is measured in speed-adjusted positions from the speed stack, so the
            // minimum-duration check uses timeline length rather than wall-clock length.
            val startSpeedPosition = repository.effects.speedStack.getSpeedPosition(recordStartPosition)
            val duration = repository.effects.speedStack.getSpeedPosition(recordStopPosition) -
                    startSpeedPosition
            // A too-short take posts an event and restarts recording without writing any file or
            // effect.
            if (duration < musicConfig.minDuration()) {
                events.postValue(Event(MusicEditorEvent.TooShortRecording))
                startVoiceRecording()
            } else {
                val file = voiceRecorder.recordingFile
                voiceRecord = VoiceRecord(
                    ParcelUuid(UUID.randomUUID()),
                    recordStartPosition,
                    recordStopPosition,
                    file.absolutePath
                )

                // Writes the raw recorded bytes as a WAV into the same file whose path voiceRecord
                // stores.
                WavWriter.makeWav(
                    file,
                    voiceRecorder.recordedBytesArray,
                    voiceRecorder.channels,
                    voiceRecorder.sampleRate
                )

                voiceRecord?.let {
                    // Add recorded voice effects into repository
                    val uri = Uri.fromFile(file)
                    // The speed-adjusted duration fills every length field, with offset 0, volume
                    // 1.0, empty fade and the VOICE type.
                    repository.addMusicEffect(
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

    /**
     * Each call builds a new sink over the shared track holder; setting LiveData.value must happen
     * on the main thread.
     */
    fun createTrackStateSubscription(): (MusicTrimmerData) -> Unit =
        TrackSink(internalTrackStateLiveData)::invoke

    fun createViewStateSubscription(): (ViewState) -> Unit =
        StateObserver(internalViewStateData)::invoke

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
            // Null effects are ignored; otherwise fade, duration and volume replace the track
            // state, so whichever of this mapper or TrackSink writes last wins.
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
