/*
 * Plays a chosen range of a music library track in a loop and publishes what the trimming screen
 * draws: the playback position and the waveform block heights. startPlayback stores the track and
 * the range. resumePlayback reuses them after stopPlayback has paused and reset the player, so the
 * range survives a stop. Position updates come from the player's listener set up at construction,
 * and the player is released when the ViewModel is cleared.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.coroutines.launch

internal class TrackCutViewModel(
    private val audioPlayer: AudioPlayer,
    val durationFormatter: DurationFormatter,
) : ViewModel() {

    private val _trackCurrentPosition = MutableLiveData(0L)
    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition
    /**
     * Holds null when getSoundWave is called with null data.
     */
    private val _waveBlocks = MutableLiveData<List<Float>>()
    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks

    private var selectedTrack: MusicLibraryTrack? = null
    private var startPlaybackMs : Long = 0L
    private var endPlaybackMs : Long = 0L

    val startPlaybackTimestamp: Long
        get() = startPlaybackMs

    val endPlaybackTimestamp: Long
        get() = endPlaybackMs

    init {
        audioPlayer.setPositionUpdateListener {
            // Assigns value directly, which LiveData allows only on the main thread.
            _trackCurrentPosition.value = it
        }
    }

    fun getSoundWave(data: SoundRawData?, blocksNumber: Int, audioDurationMs: Long) {
        viewModelScope.launch {
            // Keeps exactly the first blocksNumber resampled values, so the resampled list must
            // hold at least that many.
            val averageData = data?.getResampleData(blocksNumber.toFloat(), audioDurationMs, audioDurationMs, 0L)?.subList(0, blocksNumber)
            // postValue is used because the result is published from a coroutine.
            _waveBlocks.postValue(averageData)
        }
    }

    fun startPlayback(track: MusicLibraryTrack, startAt: Long = 0L, progressMs: Long) {
        selectedTrack = track
        audioPlayer.prepareTrack(track.uri)
        startPlaybackMs = startAt
        // The range is given as a start plus a length: startAt 5000 and progressMs 15000 loop
        // 5000–20000 ms.
        endPlaybackMs = startPlaybackMs + progressMs
        audioPlayer.playRangeInLoop(startAt, endPlaybackMs)
    }

    fun resumePlayback() {
        // Does nothing if startPlayback was never called. The track is prepared again because
        // stopPlayback resets the player.
        selectedTrack?.let {
            audioPlayer.prepareTrack(it.uri)
            audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)
        }
    }

    fun stopPlayback() {
        audioPlayer.pause()
        // Keeps the selected track and range, so a later resumePlayback replays the same loop.
        audioPlayer.reset()
    }

    override fun onCleared() {
        super.onCleared()
        audioPlayer.release()
    }

    companion object {
        private const val TAG = "TrackCutViewModel"
    }
}
