/*
 * Keeps the audio track list shown to the user, loaded either from the device or from a built-in
 * server set, and downloads a chosen server track into a folder. Loads and downloads each run in
 * viewModelScope under one job, so a new request cancels the previous one. State flows carry the
 * tracks, load state and download index, and download outcomes go out once through the events
 * channel. Construction starts a server load.
 */
package app.audio

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import download.FileDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import java.io.File

class AudiosViewModel : ViewModel() {

    /**
     * Each load call cancels this before launching, so only one load runs at a time.
     */
    private var loadJob: Job? = null
    private var downloadJob: Job? = null
    private var localAudios: List<AudioTrack> = ArrayList()
    private var serverAudios: List<AudioTrack> = ArrayList()

    /**
     * Called before each new download, so at most one download runs; -1 marks no download.
     */
    fun cancelDownload() {
        downloadJob?.cancel()
        downloadIndex.value = -1
    }

    /**
     * Throws if index is outside the current tracks list.
     */
    fun downloadTrack(index: Int, folder: File) = viewModelScope.launch {
        val track = tracks.value[index]
        if (track.isLocal) {
            _events.send(AudioEvent.DownloadCompletedEvent(Uri.parse(track.url), track.title))
            return@launch
        }

        // Named after the URL's last path segment, so ".../a/song.mp3" becomes "song.mp3"; an
        // existing file counts as already downloaded.
        val file = File(folder, track.url.substringAfterLast("/"))
        if (file.exists()) {
            _events.send(AudioEvent.DownloadCompletedEvent(Uri.fromFile(file), track.title))
            return@launch
        }

        cancelDownload()
        downloadIndex.value = index
        downloadJob = viewModelScope.launch(Dispatchers.IO) {
            // Only failure sends an event; the index resets either way.
            // fenriro.audioTracksUrl, when set, names another address that serves the track files by name.
            val url = System.getProperty(TRACKS_URL_PROPERTY)?.plus(file.name) ?: track.url
            if (!FileDownloader.downloadFile(url, file)) _events.send(AudioEvent.StopDownload)
            downloadIndex.value = -1
        }
    }

    val loadState = MutableStateFlow<LoadState>(LoadState.Loading)
    fun loadLocalAudios() {
        cancelDownload()
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            loadState.value = LoadState.Loading
            // Device tracks are read once and cached, but an empty result is read again on the
            // next call.
            if (localAudios.isEmpty()) localAudios = AudioTrackRepository.getDeviceTracks()
            tracks.value = localAudios

            // Loaded is set 200 ms after the tracks are published.
            delay(200)
            loadState.value = LoadState.Loaded
        }
    }

    val progress = MutableStateFlow(-1)
    fun loadServerAudios() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            loadState.value = LoadState.Loading
            // These are fetched anew on every call, and a running download is left alone.
            serverAudios = AudioTrackRepository.getBuiltInTracks()
            tracks.value = serverAudios

            delay(200)
            loadState.value = LoadState.Loaded
        }
    }

    fun setProgress(newProgress: Int) {
        progress.value = newProgress
    }

    fun resetProgress() {
        progress.value = -1
    }

    val source = MutableStateFlow(AudioSource.SERVER)
    val downloadIndex = MutableStateFlow(-1)
    val tracks = MutableStateFlow<List<AudioTrack>>(ArrayList())

    /**
     * A rendezvous channel: send suspends until a collector takes the event, and each event
     * reaches one collector.
     */
    private val _events = Channel<AudioEvent>()
    val events: Flow<AudioEvent> = _events.receiveAsFlow()

    init {
        loadServerAudios()
    }

    companion object {
        /** Names another address for the built-in tracks' downloads than their host (runs and tests name this machine). */
        const val TRACKS_URL_PROPERTY = "fenriro.audioTracksUrl"
    }

    enum class AudioSource {
        LOCAL,
        SERVER
    }

    sealed class AudioEvent {
        data class DownloadCompletedEvent(val uri: Uri, val track: String) : AudioEvent()
        object StopDownload : AudioEvent()
    }
}
