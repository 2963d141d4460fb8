/*
 * Loads Soundstripe featured and search pages through the track loader on the IO dispatcher and
 * merges them into tracksData. It exposes loading, no-connection and one-shot action events as
 * LiveData. Tapping a track toggles a looping preview in the AudioPlayer. Applying the playing
 * track downloads it, extracts raw audio data and emits ApplyTrack, and isTrackInProgress then
 * blocks other track actions until setTrackProceeded or cancelTrackJobs clears it. An action
 * history stack lets proceedTryAgain repeat the last step once hasConnection, mirrored from
 * ConnectionManager, is true again; the host calls onStart and onStop around its own lifecycle.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetDownloading
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetPlaying
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @param soundstripeTrackLoader - media loader.
 * @param audioPlayer - audio player.
 * @param musicDataExtractor - audio data extraction.
 * @param sdkDownloadManager - downloading music tracks.
 * @param connectionManager - network connection management.
 * @param durationFormatter - track duration format.
 */
class SoundstripeViewModel(
    private val soundstripeTrackLoader: SoundstripeTrackLoader,
    private val audioPlayer: AudioPlayer,
    private val musicDataExtractor: MusicDataExtractor,
    private val sdkDownloadManager: SdkDownloadManager,
    private val connectionManager: ConnectionManager,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator,
) : ViewModel() {

    companion object {
        private const val TAG = "SoundstripeViewModel"
        /**
         * First page index. getPageNumber falls back to it when no next page is known, and
         * prepareForTracksRequest treats page 1 as a fresh list.
         */
        private const val DEFAULT_PAGE_NUMBER = 1
    }

    internal val _musicLibraryAction = MutableLiveData<Event<MusicLibraryAction>>()
    /**
     * Stack of user actions whose top is lastAction and is replayed by proceedTryAgain. Featured
     * loads, offline plays and offline downloads push entries directly, while handleAction also
     * emits the event.
     */
    private val musicLibraryActionHistory = mutableListOf<MusicLibraryAction>()

    private val _musicLibraryProgressState = MutableLiveData<MusicLibraryPlaceholderState>()
    internal val _musicLibraryNoConnectionState = MutableLiveData(false)
    private val _searchCancelEvent = MutableLiveData(Event(false))
    /**
     * The shown list, set on the main thread through value; loads append to it or replace it, and
     * the per-item playing and downloading flags live in its items.
     */
    private val _tracksData = MutableLiveData<List<MusicLibraryData.Track>>()


    /**
     * Featured or search page request; searchTracks cancels the previous one before starting and
     * cancelTrackJobs cancels it outright.
     */
    private var loadTracksJob: Job? = null
    /**
     * Holds the download job, then the extraction job once the download succeeds, so
     * cancelApplyingTrack stops whichever stage is running.
     */
    private var applyTrackJob: Job? = null
    private var connectionStateUpdateJob: Job
    /**
     * Set once raw data extraction returns and cleared by setTrackProceeded or cancelTrackJobs;
     * while set, togglePlayback and onTrackSelected do nothing.
     */
    private var isTrackInProgress = false
    /**
     * Page to request next, taken from the last loader response; null means no further page, so
     * setupLoadMoreButton shows nothing.
     */
    private var nextPageParams: PageParams? = null
    /**
     * Track last toggled for preview; used when wrapping newly loaded pages and when converting
     * playback positions between percents and milliseconds.
     */
    private var selectedTrack: MusicLibraryData.Track? = null
    /**
     * Remembered so proceedTryAgain can rerun the last search.
     */
    private var lastSearchQuery = ""

    /**
     * Playback progress in whole percents of the selected track's duration, not milliseconds.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0)
    var hasConnection = true
    /**
     * Written by onStop and read by onStart to resume the preview where it paused.
     */
    var playerPositionBeforeOnStop: Long = 0L
    var wasPlayingBeforeOnStop: Boolean = false

    // Buffer data to restore tracks data after search end
    private var bufferPageParams: PageParams? = null
    /**
     * Snapshot taken by openSearch and restored by onSearchClose.
     */
    private var bufferTrackList: List<MusicLibraryData.Track> = emptyList()

    val lastAction: MusicLibraryAction?
        get() = musicLibraryActionHistory.lastOrNull()

    val musicLibraryAction: LiveData<Event<MusicLibraryAction>> = _musicLibraryAction

    val musicLibraryNoConnectionState: LiveData<Boolean> = _musicLibraryNoConnectionState

    val musicLibraryProgressState: LiveData<MusicLibraryPlaceholderState> =
        _musicLibraryProgressState

    val searchCancelEvent: LiveData<Event<Boolean>> = _searchCancelEvent

    val selectedTrackCurrentPosition: LiveData<Int> = _selectedTrackCurrentPosition

    val tracksData: LiveData<List<MusicLibraryData.Track>> = _tracksData

    /**
     * True while the last loaded page reported a following page.
     */
    fun hasNextPage(): Boolean {
        return nextPageParams != null
    }

    /**
     * Starts connection monitoring and copies each emitted state into hasConnection; the
     * collecting job lives in viewModelScope, and onCleared stops the monitoring.
     */
    init {
        connectionManager.startListenConnectionChanges()
        connectionStateUpdateJob = connectionManager.hasConnection
            .onEach { connectionState ->
                hasConnection = connectionState.isConnected
            }
            .launchIn(viewModelScope)
    }

    private fun deleteTrackActionsFromHistory() {
        // Drops every action whose isTrackAction flag is set, so lastAction falls back to a
        // list-level action such as featured or search.
        musicLibraryActionHistory.removeIf { it.isTrackAction }
    }

    private fun downloadTrack(track: MusicLibraryData.Track) {
        downloadTrackInternal(track.trackData)
    }

    /**
     * Download remote audio track for further extraction remixing track parameters.
     */
    private fun downloadTrackInternal(track: MusicLibraryTrack) {
        val trackUri = track.uri

        Log.d(TAG, "Download audio track = $trackUri")
        // Cancels any earlier download or extraction so only one track is applied at a time.
        cancelApplyingTrack()

        // Success chains into extractRawData, which stores its own job in applyTrackJob; a
        // connection error shows the no-connection state and any other failure emits
        // MusicLibraryError.
        applyTrackJob = viewModelScope.launch {
            sdkDownloadManager.downloadTrackInternal(
                track = track,
                onSuccess = {
                    Log.d(TAG, "Audio track is downloaded successfully = $trackUri")
                    extractRawData(it)
                },
                onFailure = {
                    Log.w(TAG, "Error while downloading audio track = $trackUri")
                    if (it is TrackLoadingException.ConnectionError) {
                        _musicLibraryNoConnectionState.value = true
                    } else {
                        _musicLibraryAction.postValue(Event(MusicLibraryAction.MusicLibraryError))
                    }
                }
            )
        }
    }

    /**
     * Extracts reduced raw data from the downloaded track, logs how long that took, then sets the
     * in-progress flag and emits ApplyTrack with the track and its data; setTrackProceeded is the
     * documented way to clear the flag afterwards.
     */
    internal fun extractRawData(track: MusicLibraryTrack) {
        applyTrackJob = viewModelScope.launch {
            val extractStartTime = SystemClock.elapsedRealtime()
            val audioExtractedRawData = musicDataExtractor.extractRawData(
                uri = track.uri,
                reduce = true
            )
            val extractDuration = SystemClock.elapsedRealtime() - extractStartTime
            Log.d(TAG, "Time to extract raw audio track data = $extractDuration")
            isTrackInProgress = true
            _musicLibraryAction.postValue(
                Event(
                    MusicLibraryAction.ApplyTrack(
                        track,
                        audioExtractedRawData
                    )
                )
            )
        }
    }

    private suspend fun getFeaturedInternal(pageNumber: Int): MusicLibraryLoadingStatus {
        // Runs the loader on the IO dispatcher; nextPageParams is written from that thread before
        // the result returns to the caller.
        return withContext(Dispatchers.IO) {
            when (val result = soundstripeTrackLoader.loadHomePage(pageNumber = pageNumber)) {
                is Result.Data -> {
                    val trackList = result.data.tracks
                    // Wraps each loaded item, passing whether its id matches selectedTrack as the
                    // second argument and false as the third.
                    val forYouTracks = trackList.map { trackData ->
                        MusicLibraryData.Track(
                            trackData,
                            trackData.id == selectedTrack?.trackData?.id,
                            false,
                        )
                    }
                    nextPageParams = result.data.nextPage

                    // An empty featured page becomes TracksNotFound, whereas searchTracksInternal
                    // reports an empty page as Success.
                    if (forYouTracks.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(trackList = forYouTracks)
                    } else {
                        MusicLibraryLoadingStatus.Error(TrackLoadingException.TracksNotFound())
                    }
                }

                is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * Example: loadFirstPage true clears nextPageParams and returns 1; false with nextPageParams
     * at page 3 returns 3; false with no next page also returns 1.
     */
    private fun getPageNumber(loadFirstPage: Boolean): Int {
        var result = DEFAULT_PAGE_NUMBER
        if (loadFirstPage) {
            nextPageParams = null
        } else {
            nextPageParams?.let { pageParams -> result = pageParams.pageNumber }
        }
        return result
    }

    /**
     * Example: position 15000 ms of a 60000 ms track gives 25; with no selected track the result
     * is 0.
     */
    private fun getPlaybackDurationInPercents(currentPosition: Long): Int {
        return selectedTrack?.let { track ->
            ((currentPosition.toFloat() / track.trackData.durationMs) * 100).toInt()
        } ?: 0
    }

    /**
     * Pushes the action onto the history and emits it as a one-shot event; it sets value, so it
     * must run on the main thread.
     */
    private fun handleAction(action: MusicLibraryAction) {
        musicLibraryActionHistory.add(action)
        _musicLibraryAction.value = Event(action)
    }

    /**
     * Page 1 means a fresh request: the list is cleared and the full-screen loading state shown.
     * Later pages keep the list and show the smaller loading state.
     */
    private fun prepareForTracksRequest(pageNumber: Int) {
        val state = if (pageNumber == 1) {
            nextPageParams = null
            _tracksData.value = emptyList()
            MusicLibraryPlaceholderState.LoadingFirstData
        } else {
            MusicLibraryPlaceholderState.Loading
        }
        _musicLibraryProgressState.postValue(state)
    }

    /**
     * Ignores Success. On Error it returns to Idle, stops any preview, then shows the
     * no-connection state for ConnectionError or emits MusicLibraryError for anything else.
     */
    private fun proceedLoadingError(status: MusicLibraryLoadingStatus) {
        if (status is MusicLibraryLoadingStatus.Error) {
            _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
            stopPlayback()

            if (status.error is TrackLoadingException.ConnectionError) {
                _musicLibraryNoConnectionState.value = true
            } else {
                _musicLibraryAction.value = Event(MusicLibraryAction.MusicLibraryError)
            }
        }
    }

    /**
     * Clears playing flags through resetPlaying and forgets the selected track.
     */
    private fun resetPlayingState() {
        _tracksData.value?.let {
            _tracksData.value = it.resetPlaying()
        }
        selectedTrack = null
    }

    private suspend fun searchTracksInternal(
        query: String,
        pageNumber: Int,
    ): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            when (val result = soundstripeTrackLoader.searchTracks(
                query = query,
                pageNumber = pageNumber
            )) {
                is Result.Data -> {
                    val trackList = result.data.tracks

                    val tracks = trackList.map { trackData ->
                        MusicLibraryData.Track(
                            trackData,
                            trackData.id == selectedTrack?.trackData?.id,
                            false,
                        )
                    }
                    // Uses the same mapping as getFeaturedInternal; the page params are replaced
                    // even when the page is empty.
                    nextPageParams = result.data.nextPage

                    MusicLibraryLoadingStatus.Success(trackList = tracks)
                }
                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(result.exception)
                }
            }
        }
    }

    /**
     * Looks the track up by id in the current list, so selectedTrack holds the list's instance; it
     * becomes null when the id is not there.
     */
    private fun setSelectedTrack(newSelectedTrack: MusicLibraryData.Track) {
        selectedTrack =
            _tracksData.value?.find { track -> track.trackData.id == newSelectedTrack.trackData.id }
    }

    /**
     * If the tapped track was playing, every item is cleared; otherwise only the item with the
     * tapped id is marked playing. Example: tapping B while A plays sets A to false and B to true.
     */
    private fun updatePlayback(track: MusicLibraryData.Track) {
        if (track.isPlaying) {
            _tracksData.value = _tracksData.value?.map { trackData ->
                trackData.copy(isPlaying = false)
            }
        } else {
            _tracksData.value = _tracksData.value?.map { trackData ->
                trackData.copy(isPlaying = trackData.trackData.id == track.trackData.id)
            }
        }
    }

    /**
     * With no job running, this only clears the field.
     */
    fun cancelApplyingTrack() {
        applyTrackJob?.cancel()
        applyTrackJob = null
    }

    /**
     * Clears downloading flags in the list before cancelling the download or extraction job.
     */
    fun cancelTrackDownloading() {
        _tracksData.value?.let {
            _tracksData.value = it.resetDownloading()
        }
        cancelApplyingTrack()
    }

    /**
     * Cancel all loading jobs.
     */
    fun cancelTrackJobs() {
        // Cancels page loading and track application and resets the in-progress flag, so playback
        // and selection respond again.
        loadTracksJob?.cancel()
        cancelTrackDownloading()
        isTrackInProgress = false
        _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
    }

    fun clearSearchList() {
        _tracksData.value = emptyList()
    }

    /**
     * Records OpenFeatured without emitting it, then loads the page chosen by getPageNumber.
     * Results are appended to the list unless isLoadFirstPage is true, in which case they replace
     * it.
     */
    fun getFeaturedData(isLoadFirstPage: Boolean = false) {
        musicLibraryActionHistory.add(MusicLibraryAction.OpenFeatured)

        val pageNumber = getPageNumber(loadFirstPage = isLoadFirstPage)
        // Full-screen loader only when nothing is shown yet.
        val state = if (_tracksData.value.isNullOrEmpty()) {
            MusicLibraryPlaceholderState.LoadingFirstData
        } else {
            MusicLibraryPlaceholderState.Loading
        }
        _musicLibraryProgressState.postValue(state)

        loadTracksJob = viewModelScope.launch {
            val trackResult = getFeaturedInternal(pageNumber)

            if (trackResult is MusicLibraryLoadingStatus.Success) {
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
                val tracks = mutableListOf<MusicLibraryData.Track>()
                if (!isLoadFirstPage) {
                    _tracksData.value?.let { tracksList -> tracks.addAll(tracksList) }
                }
                tracks.addAll(trackResult.trackList.asTracks())
                _tracksData.value = tracks
            } else {
                proceedLoadingError(trackResult)
            }
        }
    }

    /**
     * Writes only when the value is not already false, which avoids a redundant emission, then
     * drops track actions from the history.
     */
    fun hideNoConnection() {
        if (_musicLibraryNoConnectionState.value != false) {
            _musicLibraryNoConnectionState.value = false
        }
        deleteTrackActionsFromHistory()
    }

    /**
     * @return `true` if track loading process still in progress which
     * was started with [onTrackSelected] otherwise `false`
     */
    fun isProceedingTrack(): Boolean {
        return isTrackInProgress
    }

    fun onCancelSearch() {
        _searchCancelEvent.value = Event(true)
    }

    /**
     * Stops listening to connection changes when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        connectionManager.stopListenConnectionChanges()
    }

    /**
     * Restores the last snapshot openSearch took, or an empty list if it never took one.
     */
    fun onSearchClose() {
        nextPageParams = bufferPageParams
        _tracksData.value = bufferTrackList
    }

    /**
     * Must be called on onStart (activity or fragment)
     */
    fun onStart() {
        // Resumes looping playback from the millisecond position saved by onStop.
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(repeat = true, fromMs = playerPositionBeforeOnStop)
        }
    }

    /**
     * Must be called on onStop
     */
    fun onStop() {
        // Converts the saved percentage back to milliseconds. Example: 25 percent of a 60000 ms
        // track gives 15000 ms. Without a selected track the saved values keep their earlier
        // contents.
        selectedTrack?.let {
            wasPlayingBeforeOnStop = audioPlayer.isPlaying
            val playerPositionInPercents = _selectedTrackCurrentPosition.value ?: 0
            playerPositionBeforeOnStop = (it.trackData.durationMs
                .toFloat() * playerPositionInPercents / 100).toLong()
        }

        // Pauses whether or not a track was selected.
        audioPlayer.pause()
    }

    /**
     * Is called when track has been selected in music library.
     * @param data - music library selected track.
     */
    fun onTrackSelected(data: MusicLibraryData.Track) {
        // When offline, selection pauses playback and records TrackDowload so proceedTryAgain can
        // redo it.
        if (hasConnection) {
            // Only a track already marked playing can be applied, and only while no other track is
            // being processed; it is marked downloading and every other item is unmarked.
            if (!isTrackInProgress && data.isPlaying) {
                _tracksData.value = _tracksData.value?.map { trackData ->
                    trackData.copy(isDownloading = trackData.trackData.id == data.trackData.id)
                }
                downloadTrack(track = data)
            }
        } else {
            audioPlayer.pause()
            musicLibraryActionHistory.add(MusicLibraryAction.TrackDowload)
            _musicLibraryNoConnectionState.value = true
        }
    }

    /**
     * Snapshots the current list and paging for onSearchClose, then cancels all track work before
     * recording and emitting OpenSearch.
     */
    fun openSearch() {
        _tracksData.value?.let {
            bufferPageParams = nextPageParams
            bufferTrackList = it
        }
        cancelTrackJobs()
        handleAction(MusicLibraryAction.OpenSearch)
    }

    fun popAction() {
        // Removes the top history entry; throws NoSuchElementException if the history is empty.
        musicLibraryActionHistory.removeLast()
    }

    /**
     * Does nothing while offline. Otherwise it hides the no-connection state and replays
     * lastAction; track actions are popped first because the replayed calls can push them again.
     */
    fun proceedTryAgain() {
        if (hasConnection) {
            _musicLibraryNoConnectionState.value = false

            when (lastAction) {
                is MusicLibraryAction.OpenFeatured -> {
                    getFeaturedData()
                }

                is MusicLibraryAction.OpenSearch -> {
                    searchTracks(lastSearchQuery)
                }

                is MusicLibraryAction.TrackPlay -> {
                    popAction()
                    selectedTrack?.let { soundStripeTrack ->
                        togglePlayback(soundStripeTrack)
                    }
                }

                is MusicLibraryAction.TrackDowload -> {
                    popAction()
                    selectedTrack?.let { soundStripeTrack ->
                        togglePlayback(soundStripeTrack)
                        // Passes a copy marked playing because onTrackSelected starts a download
                        // only for a playing track.
                        onTrackSelected(soundStripeTrack.copy(isPlaying = true))
                    }
                }

                else -> Log.w(TAG, "No action to repeat")
            }
        }
    }

    fun releasePlayer() {
        audioPlayer.release()
    }

    /**
     * An empty query only clears the list. Otherwise the previous request is cancelled and the
     * page loaded; for page 1 prepareForTracksRequest has already emptied the list, so the append
     * leaves only the new results.
     */
    fun searchTracks(query: String, isLoadFirstPage: Boolean = false) {
        lastSearchQuery = query
        if (query.isNotEmpty()) {
            loadTracksJob?.cancel()
            loadTracksJob = viewModelScope.launch {
                val pageNumber = getPageNumber(loadFirstPage = isLoadFirstPage)
                prepareForTracksRequest(pageNumber)
                val searchStatus = searchTracksInternal(
                    query = query,
                    pageNumber = pageNumber
                )
                // Idle is set before the status is checked, so the loader hides on both outcomes.
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
                if (searchStatus is MusicLibraryLoadingStatus.Success) {
                    val tracksList = mutableListOf<MusicLibraryData.Track>()
                    _tracksData.value?.let { tracksList.addAll(it) }
                    tracksList.addAll(searchStatus.trackList.asTracks())
                    _tracksData.value = tracksList
                } else {
                    proceedLoadingError(searchStatus)
                }
            }
        } else {
            clearSearchList()
        }
    }

    /**
     * Blank queries set Idle; other queries show the full-screen loading state ahead of the
     * search.
     */
    fun setSearchProgress(query: String) {
        val searchProgressState = if (query.isNotBlank()) {
            MusicLibraryPlaceholderState.LoadingFirstData
        } else {
            MusicLibraryPlaceholderState.Idle
        }

        _musicLibraryProgressState.value = searchProgressState
    }

    /**
     * Method should be called when track has been proceeded. Sets track proceeding state false.
     */
    fun setTrackProceeded() {
        isTrackInProgress = false
    }

    /**
     * Shows the load-more state after a 300 ms delay, and only when another page exists.
     */
    fun setupLoadMoreButton() {
        if (hasNextPage()) {
            viewModelScope.launch {
                delay(300)
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.LoadMore
            }
        }
    }

    /**
     * Starts publishing the selected track playback position in percents.
     */
    fun startListeningPlaybackProgress() {
        // The listener converts each millisecond position with getPlaybackDurationInPercents,
        // which yields 0 when no track is selected.
        audioPlayer.setPositionUpdateListener {
            _selectedTrackCurrentPosition.value = getPlaybackDurationInPercents(it)
        }
    }

    /**
     * Stop track playback. Utility function.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        audioPlayer.reset()
        resetPlayingState()
        // Cleared so onStart does not resume a stopped preview.
        wasPlayingBeforeOnStop = false
    }

    /**
     * Is called when track playback has been selected in music library.
     * @param data - music library selected track.
     */
    fun togglePlayback(data: MusicLibraryData.Track) {
        // Ignored while a track is being processed.
        if (!isTrackInProgress) {
            // Drop any pending download before switching playback
            cancelTrackDownloading()

            setSelectedTrack(data)

            // A playing track is stopped and its progress reset to 0. A stopped track starts
            // looping from the beginning when online; offline, TrackPlay is recorded for a later
            // retry.
            if (data.isPlaying) {
                updatePlayback(track = data)
                audioPlayer.pause()
                _selectedTrackCurrentPosition.value = 0
                audioPlayer.reset()
            } else {
                if (hasConnection) {
                    updatePlayback(track = data)
                    audioPlayer.prepareTrack(uri = data.trackData.uri)
                    audioPlayer.play(repeat = true, fromMs = 0)
                } else {
                    audioPlayer.pause()
                    musicLibraryActionHistory.add(MusicLibraryAction.TrackPlay)
                    _musicLibraryNoConnectionState.value = true
                }
            }
        }
    }
}
