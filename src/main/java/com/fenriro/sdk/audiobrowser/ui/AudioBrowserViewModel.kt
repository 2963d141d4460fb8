/*
 * Drives an audio browser screen as a reducer. Public methods, loader callbacks and connection
 * changes emit AudioBrowserTypeAction values into typeActionFlow, and a scan over that flow does
 * two things for each action. First performAction starts side effects such as loads, playback and
 * downloads, and then getNewState edits a Stack of AudioBrowserState. The top of the stack is
 * posted to currentStateData, so opening a category pushes a screen and Back pops one. Loads run
 * in coroutines and send their results back as further actions, so state only changes inside the
 * scan. Playback position, connection state and library-permission requests are exposed as
 * separate LiveData streams.
 */
package com.fenriro.sdk.audiobrowser.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.core.collection.LimitedQueue
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.ui.Event
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The two TrackLoader instances are picked per call: the local one is used for the library, and
 * the remote one for categories, tracks, search and paging.
 */
class AudioBrowserViewModel(
    internal val remoteTrackLoader: TrackLoader,
    internal val localTrackLoader: TrackLoader,
    private val audioPlayer: AudioPlayer,
    private val sdkDownloadManager: SdkDownloadManager,
    private val audioTrackHolder: AudioTrackHolder,
    private val connectionManager: ConnectionManager,
    val trackDataValidator: TrackDataValidator,
    val durationFormatter: DurationFormatter,
    val audioBrowserConfig: AudioBrowserConfig
) : ViewModel() {

    companion object {
        private const val TAG = "AudioBrowserViewModel"
        /**
         * Loads that finish within this many milliseconds never emit InProgress from
         * showDelayedProgress. A 250 ms load shows no progress, while a 400 ms load does.
         */
        private const val SHOW_PROGRESS_DELAY_MS = 300L
        /**
         * The search text must stay unchanged this long before debounce passes it on, so five
         * quick keystrokes produce a single search.
         */
        private const val SEARCH_QUERY_DELAY_MS = 200L
    }

    /**
     * Holds the current load. loadCategories and loadTracks cancel it before starting, so a newer
     * load replaces an older one and only the newer one emits its result.
     */
    private var loadTracksJob: Job? = null
    /**
     * The active download. cancelTrackDownloadingInternal cancels and clears it, and that happens
     * before every load, on Back and on every finish.
     */
    private var downloadTrackJob: Job? = null

    /**
     * Wrapped in Event so the screen can react once to each permission request. It is posted from
     * the reducer for AskLibraryPermissions.
     */
    private val _askLibraryPermissions = MutableLiveData<Event<Boolean>>()
    val askLibraryPermissions: LiveData<Event<Boolean>>
        get() = _askLibraryPermissions

    /**
     * The player's position listener updates it, and ResumeSelectedTrack reads it back to resume
     * playback where it stopped.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0L)
    /**
     * The init collector posts each new top-of-stack state here. Code in this class reads its
     * value to learn which content is currently shown.
     */
    internal val _currentStateData = MutableLiveData<AudioBrowserState>()
    private val _connectionToastEvent = MutableLiveData<Event<Boolean>>()
    val connectionToastEvent: LiveData<Event<Boolean>>
        get() = _connectionToastEvent

    /**
     * The last known connectivity, starting as true. handleInternetConnection compares against it
     * so that lost or restored actions fire only on a change.
     */
    var recentlyHasConnection = true

    val currentStateData: LiveData<AudioBrowserState>
        get() = _currentStateData
    val connectionLiveData: LiveData<ConnectionState> = connectionManager.hasConnection.asLiveData()
    val activeAudioTrack: LiveData<TrackData?> = audioTrackHolder.audioTrackData
    val selectedTrackCurrentPosition: LiveData<Long>
        get() = _selectedTrackCurrentPosition

    /**
     * Built with 10 and filled by the reducer with every action it sees. RetryLastOperation
     * searches it for the most recent retryable action.
     */
    private val actionHistory = LimitedQueue<AudioBrowserTypeAction>(10)
    /**
     * replay = 1 keeps the latest query. tryEmit is called from the reducer without suspending.
     */
    private val searchQueryChannel = MutableSharedFlow<String>(replay = 1)
    /**
     * The replay slot plus one extra buffer slot give tryEmit room to buffer without suspending.
     * Every public method and callback here depends on this, since none of them suspend.
     */
    internal val typeActionFlow = MutableSharedFlow<AudioBrowserTypeAction>(replay = 1, extraBufferCapacity = 1)

    init {
        // Every action is reduced into a stack of screen states; the top of the stack is shown
        val stateFlow = typeActionFlow
            .scan(getInitialState()) { stack, action ->
                if (stack.empty()) return@scan stack
                // Every action that reaches the reducer is recorded before it runs, including
                // SetLoadingStatus and RetryLastOperation itself.
                actionHistory.add(action)
                // performAction returns null for side-effect-only actions such as
                // PauseSelectedTrack, which leave the stack as it is. The same Stack instance is
                // mutated in place and passed on.
                performAction(stack.peek(), action)?.let {
                    getNewState(stack, it)
                } ?: stack
            }
            .map { stack -> stack.lastOrNull() }
            .flowOn(Dispatchers.Default)
        // Collects on the main thread. Because the stack is mutated in place, the top state is
        // compared with the current value by equals so that an unchanged state is not posted
        // again.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            stateFlow.collect { newState ->
                if (newState != null && _currentStateData.value != newState) {
                    _currentStateData.postValue(newState)
                }
            }
        }

        // loadInitialData is called directly here instead of through an action, so it is recorded
        // by hand. This lets a later retry find it in the history and trim it.
        actionHistory.add(AudioBrowserTypeAction.LoadInitialData)
        loadInitialData()
        // Position updates go straight to LiveData and bypass the reducer, so frequent ticks do
        // not rebuild the state stack.
        audioPlayer.setPositionUpdateListener { position ->
            _selectedTrackCurrentPosition.value = position
        }
        // Each debounced query first sets InProgress and then reloads the shown list with that
        // query. For Tracks the reload uses offset 0, so the list restarts from the first page.
        viewModelScope.launch {
            searchQueryChannel
                .debounce(SEARCH_QUERY_DELAY_MS)
                .collect { query ->
                    typeActionFlow.tryEmit(AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.InProgress(false)))
                    // Searches reload the shown Tracks or Categories list. This load runs outside
                    // loadTracksJob, so later loads do not cancel it.
                    val status = when (val contentData = currentStateData.value?.contentData) {
                        is ContentData.Tracks ->
                            loadTracksInternal(contentData.category, query, remoteTrackLoader, 0, 0)
                        is ContentData.Categories ->
                            loadCategoryInternal(contentData.category, query, remoteTrackLoader)
                        else -> null
                    }
                    // status is null when the shown content is neither Tracks nor Categories, for
                    // example the Library, so a search there emits no result here.
                    status?.let {
                        typeActionFlow.tryEmit(AudioBrowserTypeAction.SetLoadingStatus(it))
                    }
                }
        }
        // The local loader reports changes, and the library is reloaded only while the Library is
        // the shown content. The lambda returns true to the loader.
        localTrackLoader.requestUpdates {
            if (currentStateData.value?.contentData is ContentData.Library) {
                typeActionFlow.tryEmit(AudioBrowserTypeAction.UpdateLibrary)
            }
            true
        }
        // Started here and stopped in onCleared, so listening lasts exactly as long as this
        // ViewModel.
        connectionManager.startListenConnectionChanges()
    }

    fun openLibrary() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenLibrary)
    }

    fun askLibraryPermissions() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.AskLibraryPermissions)
    }

    fun openCategory(data: BrowserTrackData.Category) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenCategory(data))
    }

    fun handleBackPressed() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.Back)
    }

    fun performSearch(query: String) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.PerformSearch(query))
    }

    fun loadMoreTracks() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.LoadMoreTracks)
    }

    /**
     * Only the DurationTrackData is passed on. The reducer decides whether this starts the track
     * or stops the one that is already selected.
     */
    fun togglePlayback(data: BrowserTrackData.Track) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.TogglePlayback(data.durationTrackData))
    }

    fun pauseSelectedTrack() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.PauseSelectedTrack)
    }

    fun resumeSelectedTrack() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.ResumeSelectedTrack)
    }

    fun stopPlayback() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.ResetSelectedTrack)
    }

    /**
     * The download gets the current category's title, or an empty string when the shown content is
     * not a Tracks list or has no category.
     */
    fun downloadTrack(trackData: BrowserTrackData.Track) {
        val category = (currentStateData.value?.contentData as? ContentData.Tracks)?.category

        typeActionFlow.tryEmit(
            AudioBrowserTypeAction.StartDownloadingTrack(
                track = trackData.durationTrackData,
                categoryTitle = category?.title ?: ""
            )
        )
    }

    /**
     * Cancelling reuses the finish action. That action cancels the job and clears selection flags,
     * and downloadedTrack becomes null unless the track's source is LOCAL.
     */
    fun cancelDownloadingTrack(trackData: BrowserTrackData.Track) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(trackData.durationTrackData))
    }

    /**
     * Seeks the player directly. The new position comes back through the position listener.
     */
    fun setSelectedTrackPosition(position: Long) {
        audioPlayer.seekTo(position)
    }

    fun resetActiveAudioTrack() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.ResetActiveAudioTrack)
    }

    fun retryLastOperation() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.RetryLastOperation)
    }

    /**
     * For LOCAL, the library opens only after permission is requested through
     * askLibraryPermissions. Remote configs load either categories or a flat track list, depending
     * on hasCategories, which matches the root state built by getInitialState.
     */
    private fun loadInitialData() {
        when (audioBrowserConfig) {
            AudioBrowserConfig.LOCAL -> {
                typeActionFlow.tryEmit(AudioBrowserTypeAction.AskLibraryPermissions)
            }

            AudioBrowserConfig.REMOTE,
            AudioBrowserConfig.REMOTE_LOCAL -> {
                if (remoteTrackLoader.hasCategories) {
                    loadCategories(filter = "", loader = remoteTrackLoader)
                } else {
                    loadTracks("", loader = remoteTrackLoader)
                }
            }
        }
    }

    /**
     * Cancels any download and the previous load, then loads in a new loadTracksJob. A
     * ConnectionError becomes LostInternetConnection so that playback is stopped too; every other
     * result becomes SetLoadingStatus.
     */
    internal fun loadCategories(category: TrackCategory? = null, filter: String, loader: TrackLoader) {
        cancelTrackDownloadingInternal()
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val progressJob = showDelayedProgress()
            val status = loadCategoryInternal(category, filter, loader)
            // The progress job is cancelled before the result is emitted. A fast load therefore
            // never shows InProgress, while a slow load emits InProgress before its result.
            progressJob.cancel()
            when (status) {
                is LoadingStatus.Error -> {
                    if (status.error is TrackLoadingException.ConnectionError) {
                        AudioBrowserTypeAction.LostInternetConnection
                    } else {
                        AudioBrowserTypeAction.SetLoadingStatus(status)
                    }
                }

                else -> AudioBrowserTypeAction.SetLoadingStatus(status)
            }.also {
                typeActionFlow.tryEmit(it)
            }
        }
    }

    /**
     * Follows the same flow as loadCategories, but for track lists. offset and limit go straight
     * to the loader; for example, LoadMoreTracks passes offset 20 after 20 tracks.
     */
    internal fun loadTracks(
        filter: String?,
        category: TrackCategory? = null,
        loader: TrackLoader,
        offset: Int = 0,
        limit: Int = 0
    ) {
        cancelTrackDownloadingInternal()
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val progressJob = showDelayedProgress()
            val status = loadTracksInternal(category, filter, loader, offset, limit)
            progressJob.cancel()
            when (status) {
                is LoadingStatus.Error -> {
                    if (status.error is TrackLoadingException.ConnectionError) {
                        AudioBrowserTypeAction.LostInternetConnection
                    } else {
                        AudioBrowserTypeAction.SetLoadingStatus(status)
                    }
                }

                else -> AudioBrowserTypeAction.SetLoadingStatus(status)
            }.also {
                typeActionFlow.tryEmit(it)
            }
        }
    }

    /**
     * Only one download runs at a time. Both callbacks given to the download extension emit
     * FinishDownloadingTrack: the first with the track it is handed, the second with the requested
     * track.
     */
    private fun downloadTrackInternal(durationTrackData: DurationTrackData, categoryTitle: String) {
        cancelTrackDownloadingInternal()
        downloadTrackJob = viewModelScope.launch {
            sdkDownloadManager.downloadTrackInternal(
                durationTrackData,
                categoryTitle,
                {
                    typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(it))
                },
                {
                    typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(durationTrackData))
                })
        }
    }

    private fun cancelTrackDownloadingInternal() {
        downloadTrackJob?.cancel()
        downloadTrackJob = null
    }

    /**
     * replaceExisting = true makes the reducer swap the top screen instead of pushing a new one.
     * This reloads the screen that Back revealed.
     */
    private fun reopenCategory(category: BrowserTrackData.Category) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenCategory(category, true))
    }

    // Shows the progress only if loading takes longer than SHOW_PROGRESS_DELAY_MS
    internal fun CoroutineScope.showDelayedProgress(): Job = launch {
        // Only the wait moves to Default. The emit happens afterwards in the caller's scope,
        // unless the job was cancelled first.
        withContext(Dispatchers.Default) {
            delay(SHOW_PROGRESS_DELAY_MS)
        }
        // Keeps the retry flag when a retry has already set InProgress(true), so the retry form of
        // progress stays shown.
        val isRetry = (_currentStateData.value?.loadingStatus as? LoadingStatus.InProgress)?.isRetry ?: false
        typeActionFlow.tryEmit(AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.InProgress(isRetry = isRetry)))
    }

    /**
     * Builds a one-element root stack whose content matches what loadInitialData loads, starting
     * as InProgress.
     */
    private fun getInitialState(): Stack<AudioBrowserState> {
        val contentData = when (audioBrowserConfig) {
            AudioBrowserConfig.LOCAL -> ContentData.Library
            AudioBrowserConfig.REMOTE_LOCAL,
            AudioBrowserConfig.REMOTE ->
                if (remoteTrackLoader.hasCategories) {
                    ContentData.Categories(null)
                } else {
                    ContentData.Tracks(null)
                }
        }

        return Stack<AudioBrowserState>().apply {
            push(
                AudioBrowserState(
                    loadingStatus = LoadingStatus.InProgress(isRetry = false),
                    contentData = contentData,
                    searchQuery = "",
                    selectedTrack = null,
                    downloadedTrack = null,
                    lastChosenItem = null
                )
            )
        }
    }

    /**
     * Runs inside the scan. It starts the side effects for an action and maps the action to a
     * state action, or returns null when the stack should stay unchanged.
     */
    private fun performAction(
        state: AudioBrowserState,
        action: AudioBrowserTypeAction
    ): AudioBrowserStateAction? {
        when (action) {
            is AudioBrowserTypeAction.LoadInitialData -> {
                loadInitialData()
            }

            is AudioBrowserTypeAction.AskLibraryPermissions -> {
                // Only raises the event. Nothing in the state changes until OpenLibrary arrives.
                _askLibraryPermissions.postValue(Event(true))
            }

            is AudioBrowserTypeAction.OpenLibrary -> {
                // The load starts before the Library state is pushed. Its result arrives later as
                // SetLoadingStatus and replaces the empty Success that getNewState places on the
                // library screen.
                loadTracks(filter = "", loader = localTrackLoader)
                return AudioBrowserStateAction.OpenLibrary
            }

            is AudioBrowserTypeAction.OpenCategory -> {
                val trackCategory = action.data.trackCategory

                // Loads with the current screen's search query, even though the pushed screen
                // starts with an empty query.
                if (trackCategory.hasSubCategories) {
                    loadCategories(trackCategory, state.searchQuery, remoteTrackLoader)
                } else {
                    loadTracks(state.searchQuery, trackCategory, remoteTrackLoader)
                }

                return AudioBrowserStateAction.OpenCategory(action.data, action.replaceExisting)
            }

            is AudioBrowserTypeAction.Back -> {
                // Back pauses playback and stops any download before the screen is popped.
                audioPlayer.pause()
                cancelTrackDownloadingInternal()
                return AudioBrowserStateAction.Back
            }

            is AudioBrowserTypeAction.LoadMoreTracks -> {
                val contentData = _currentStateData.value?.contentData as? ContentData.Tracks
                val searchQuery = _currentStateData.value?.searchQuery ?: ""
                // Only valid while the top state is a plain Success; any other status is ignored here.
                // The offset is the count already loaded, e.g. 20 tracks gives a next page from
                // 20.
                val successLoadingStatus = state.loadingStatus as? LoadingStatus.Success ?: return null
                loadTracks(
                    filter = searchQuery,
                    category = contentData?.category,
                    loader = remoteTrackLoader,
                    offset = successLoadingStatus.trackList.size
                )
                return AudioBrowserStateAction.LoadMoreTracks(
                    contentData?.category, successLoadingStatus
                )
            }

            is AudioBrowserTypeAction.PerformSearch -> {
                searchQueryChannel.tryEmit(action.query)
                return AudioBrowserStateAction.PerformSearch(action.query)
            }

            is AudioBrowserTypeAction.SetLoadingStatus -> {
                return AudioBrowserStateAction.SetLoadingStatus(action.status)
            }

            is AudioBrowserTypeAction.TogglePlayback -> {
                // Toggling the selected track pauses and resets the player and clears the
                // selection. Any other track is prepared and played from position 0.
                val updatedTrack: DurationTrackData? = if (state.selectedTrack == action.track) {
                    audioPlayer.pause()
                    audioPlayer.reset()
                    null
                } else {
                    audioPlayer.prepareTrack(action.track.uri)
                    audioPlayer.play(true, 0L)
                    action.track
                }
                return AudioBrowserStateAction.SetSelectedTrack(updatedTrack)
            }

            is AudioBrowserTypeAction.PauseSelectedTrack -> {
                audioPlayer.pause()
            }

            is AudioBrowserTypeAction.ResetSelectedTrack -> {
                audioPlayer.pause()
                audioPlayer.reset()
                return AudioBrowserStateAction.SetSelectedTrack(null)
            }

            is AudioBrowserTypeAction.ResumeSelectedTrack -> {
                // Resumes from the last position the listener reported, or from 0 if none was
                // reported.
                audioPlayer.play(
                    true,
                    _selectedTrackCurrentPosition.value ?: 0L
                )
            }

            is AudioBrowserTypeAction.StartDownloadingTrack -> {
                downloadTrackInternal(action.track, action.categoryTitle)
                return AudioBrowserStateAction.StartDownloadingTrack(action.track)
            }

            is AudioBrowserTypeAction.FinishDownloadingTrack -> {
                cancelTrackDownloadingInternal()
                return AudioBrowserStateAction.FinishDownloadingTrack(action.track)
            }

            is AudioBrowserTypeAction.UpdateLibrary -> {
                // Checked again against the reducer's own state, because the screen may have
                // changed since the update was emitted.
                if (state.contentData is ContentData.Library) {
                    loadTracks(filter = state.searchQuery, loader = localTrackLoader)
                }
            }

            is AudioBrowserTypeAction.RetryLastOperation -> {
                // Only initial loading, opening a category and downloading count as retryable.
                // Searches, paging and playback are never repeated.
                val historyOptions = listOf(
                    AudioBrowserTypeAction.LoadInitialData::class,
                    AudioBrowserTypeAction.OpenCategory::class,
                    AudioBrowserTypeAction.StartDownloadingTrack::class
                )

                // Searches from the newest entry and falls back to LoadInitialData when nothing
                // matches.
                val lastAction = actionHistory
                    .lastOrNull {
                        it::class in historyOptions
                    }
                    ?: AudioBrowserTypeAction.LoadInitialData

                // Drop the repeated action and everything after it, it is added again when re-emitted
                val actionIndex = actionHistory.lastIndexOf(lastAction)
                if (actionIndex >= 0) {
                    // For example, history [LoadInitialData, OpenCategory, SetLoadingStatus,
                    // RetryLastOperation] with actionIndex 1 and lastIndex 3 removes 3 entries and
                    // leaves [LoadInitialData].
                    repeat((actionHistory.lastIndex - actionIndex) + 1) {
                        actionHistory.removeLast()
                    }
                }

                // The re-emitted action is reduced after this one. RetryLastOperation first marks
                // the top state InProgress(true), and then the repeated action runs.
                typeActionFlow.tryEmit(lastAction)
                return AudioBrowserStateAction.RetryLastOperation(lastAction)
            }

            is AudioBrowserTypeAction.ResetActiveAudioTrack -> {
                audioTrackHolder.audioTrack = null
            }

            is AudioBrowserTypeAction.LostInternetConnection -> {
                // Playback is stopped and the toast is posted only when a track is selected. The
                // connection error status is set in every case.
                if (state.selectedTrack != null) {
                    audioPlayer.pause()
                    audioPlayer.reset()
                    _connectionToastEvent.postValue(Event(true))
                }
                val error = LoadingStatus.Error(TrackLoadingException.ConnectionError())
                return AudioBrowserStateAction.SetLoadingStatus(error)
            }

            is AudioBrowserTypeAction.RestoreInternetConnection -> {
                // The library loads through the local loader, so nothing is retried for it when
                // the connection returns.
                if (state.contentData != ContentData.Library) {
                    retryLastOperation()
                }
            }
        }
        return null
    }

    /**
     * Runs the loader call on Default, turning a null filter into an empty string.
     */
    private suspend fun loadCategoryInternal(
        category: TrackCategory?,
        filter: String?,
        trackLoader: TrackLoader
    ): LoadingStatus =
        withContext(Dispatchers.Default) {
            fetchCategoryStatus(trackLoader, category, filter.orEmpty())
        }

    internal suspend fun loadTracksInternal(
        category: TrackCategory?,
        filter: String?,
        trackLoader: TrackLoader,
        offset: Int,
        limit: Int
    ): LoadingStatus = withContext(Dispatchers.Default) {
        fetchTrackStatus(trackLoader, category, filter.orEmpty(), offset, limit)
    }

    /**
     * Sends each state action to its overload, where smart casts inside when select the typed
     * getNewState. The same mutated stack is returned.
     */
    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction
    ): Stack<AudioBrowserState> {
        when (action) {
            is AudioBrowserStateAction.OpenLibrary -> {
                val newState = AudioBrowserState(
                    loadingStatus = LoadingStatus.Success(emptyList()),
                    contentData = ContentData.Library, searchQuery = "",
                    selectedTrack = null, downloadedTrack = null, lastChosenItem = null
                )
                // In LOCAL mode the root placeholder is replaced, so Back from the library empties
                // the stack.
                if (audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                    stack.pop()
                }
                stack.push(newState)
            }

            is AudioBrowserStateAction.PerformSearch -> getNewState(stack, action)

            is AudioBrowserStateAction.OpenCategory -> getNewState(stack, action)

            is AudioBrowserStateAction.Back -> {
                // Popping the last state leaves an empty stack, which the scan then treats as
                // final. Otherwise, a revealed Tracks or Categories screen that has a category is
                // reopened to reload it. A root with a null category, or the library, is shown as
                // it was kept.
                stack.pop()
                if (!stack.isEmpty()) {
                    when (val contentData = stack.peek().contentData) {
                        is ContentData.Tracks -> contentData.category?.let { reopenCategory(BrowserTrackData.Category(it)) }
                        is ContentData.Library -> {}
                        is ContentData.Categories ->
                            contentData.category?.let { reopenCategory(BrowserTrackData.Category(it)) }
                    }
                }
            }

            is AudioBrowserStateAction.LoadMoreTracks -> getNewState(stack, action)

            is AudioBrowserStateAction.SetLoadingStatus -> getNewState(stack, action)

            is AudioBrowserStateAction.SetSelectedTrack -> getNewState(stack, action)

            is AudioBrowserStateAction.StartDownloadingTrack -> {
                getNewState(stack, action)
            }

            is AudioBrowserStateAction.FinishDownloadingTrack -> {
                getNewState(stack, action)
            }

            is AudioBrowserStateAction.RetryLastOperation -> {
                getNewState(stack, action)
            }
        }
        return stack
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.LoadMoreTracks
    ) {
        val previousState = stack.peek()
        // The new state starts from the already loaded tracks, and searchQuery is kept.
        val previousTracks = (action.status as? LoadingStatus.Success)?.trackList ?: emptyList()
        // For example, with 20 tracks loaded the state becomes SuccessLoadMore holding those 20,
        // and the first of them becomes lastChosenItem. The next page later replaces this status
        // through SetLoadingStatus.
        val newState = AudioBrowserState(
            loadingStatus = LoadingStatus.SuccessLoadMore(previousTracks),
            contentData = ContentData.Tracks(action.category),
            searchQuery = previousState.searchQuery,
            selectedTrack = previousState.selectedTrack,
            downloadedTrack = previousState.downloadedTrack,
            lastChosenItem = previousTracks.firstOrNull()
        )
        stack.pop()
        stack.push(newState)
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.OpenCategory
    ) {
        val category = action.data.trackCategory

        val contentData = if (category.hasSubCategories) {
            ContentData.Categories(category)
        } else {
            ContentData.Tracks(category)
        }

        // Read before any pop, so that a retried OpenCategory keeps its retry flag on the new
        // screen.
        val isRetry = (stack.peek().loadingStatus as? LoadingStatus.InProgress)?.isRetry ?: false

        // With replaceExisting, the top screen is swapped and its lastChosenItem is kept.
        // Otherwise the parent stays and records the opened category as its lastChosenItem, and
        // the new screen starts with none.
        val lastChosenItem = if (action.replaceExisting && !stack.isEmpty()) {
            stack.pop().lastChosenItem
        } else {
            val previousState = stack.peek()
            stack.pop()
            stack.push(
                previousState.copy(
                    lastChosenItem = BrowserTrackData.Category(action.data.trackCategory)
                )
            )
            null
        }

        // New screens start with an empty query and no selection or download.
        val newState = AudioBrowserState(
            loadingStatus = LoadingStatus.InProgress(isRetry = isRetry),
            contentData = contentData,
            searchQuery = "",
            selectedTrack = null,
            downloadedTrack = null,
            lastChosenItem = lastChosenItem
        )
        stack.push(newState)
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.PerformSearch
    ) {
        val previousState = stack.peek()
        val newState = previousState.copy(
            searchQuery = action.query
        )
        stack.pop()
        stack.push(newState)
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.SetLoadingStatus
    ) {
        val previousState = stack.peek()
        // Incoming lists are marked again so that only the track whose id equals the selected
        // track's id has isSelected. For example, with selected id 7, only track 7 in the new list
        // is marked.
        val loadingStatus = if (action.status is LoadingStatus.Success) {
            LoadingStatus.Success(
                action.status.trackList.map { trackData ->
                    when (trackData) {
                        is BrowserTrackData.Track -> trackData.copy(
                            isSelected = trackData.durationTrackData.id == previousState.selectedTrack?.id
                        )

                        is BrowserTrackData.Category -> trackData
                    }
                }
            )
        } else {
            action.status
        }
        val newState = previousState.copy(
            loadingStatus = loadingStatus
        )
        stack.pop()
        stack.push(newState)
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.SetSelectedTrack
    ) {
        val previousState = stack.peek()
        // Both success kinds have their list marked again for the new selection. Every other
        // status passes through unchanged.
        val loadingStatus = if (previousState.loadingStatus is LoadingStatus.Success) {
            LoadingStatus.Success(
                updateTrackList(previousState.loadingStatus.trackList, action.track)
            )
        } else if (previousState.loadingStatus is LoadingStatus.SuccessLoadMore) {
            LoadingStatus.SuccessLoadMore(
                updateTrackList(previousState.loadingStatus.trackList, action.track)
            )
        } else {
            previousState.loadingStatus
        }
        // A new selection becomes lastChosenItem. Clearing a selection keeps the previous
        // lastChosenItem, and with no selection before or after, it becomes null.
        val lastChosenItem = when {
            action.track != null -> BrowserTrackData.Track(action.track, isSelected = true, isPlaying = true)
            previousState.selectedTrack != null -> previousState.lastChosenItem
            else -> null
        }

        val newState = previousState.copy(
            loadingStatus = loadingStatus,
            selectedTrack = action.track,
            lastChosenItem = lastChosenItem
        )
        stack.pop()
        stack.push(newState)
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.StartDownloadingTrack
    ) {
        // Marks the track being downloaded as selected in the list. FinishDownloadingTrack clears
        // that mark again.
        updateStateWithList(stack) { tracks ->
            tracks.map { trackData ->
                when (trackData) {
                    is BrowserTrackData.Track -> trackData.copy(
                        isSelected = trackData.durationTrackData.id == action.track.id
                    )

                    is BrowserTrackData.Category -> trackData
                }
            }
        }
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.FinishDownloadingTrack
    ) {
        val previousState = stack.peek()
        // Only tracks whose source is LOCAL are stored as downloaded. Any other finish, including
        // a cancel, sets downloadedTrack to null.
        val downloadedTrack = if (action.track.source == TrackSource.LOCAL) action.track else null
        val currentState = previousState.copy(
            downloadedTrack = downloadedTrack
        )
        stack.pop()
        stack.push(currentState)
        // After the downloadedTrack update, isSelected is cleared on every track in the list.
        updateStateWithList(stack) { tracks ->
            tracks.map { trackData ->
                when (trackData) {
                    is BrowserTrackData.Track -> trackData.copy(isSelected = false)
                    is BrowserTrackData.Category -> trackData
                }
            }
        }
    }

    private fun getNewState(
        stack: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction.RetryLastOperation
    ) {
        // Guards the peek when Back has emptied the stack.
        if (stack.isEmpty()) return
        val state = stack.peek()
        val newState =
            state.copy(
                loadingStatus = LoadingStatus.InProgress(true)
            )
        stack.pop()
        stack.push(newState)
    }

    /**
     * Sets isSelected on each track by comparing its id with updatedTrack's id. Categories are
     * returned unchanged.
     */
    private fun updateTrackList(
        tracks: List<BrowserTrackData>,
        updatedTrack: DurationTrackData?
    ): List<BrowserTrackData> =
        tracks.map { trackData ->
            when (trackData) {
                is BrowserTrackData.Track -> trackData.copy(
                    isSelected = trackData.durationTrackData.id == updatedTrack?.id
                )

                is BrowserTrackData.Category -> trackData
            }
        }

    /**
     * Applies l to the list inside either success status and replaces the top state. Other
     * statuses are left unchanged.
     */
    private fun updateStateWithList(
        stack: Stack<AudioBrowserState>,
        l: (List<BrowserTrackData>) -> List<BrowserTrackData>,
    ) {
        val previousState = stack.peek()
        val loadingStatus = if (previousState.loadingStatus is LoadingStatus.Success) {
            LoadingStatus.Success(l(previousState.loadingStatus.trackList))
        } else if (previousState.loadingStatus is LoadingStatus.SuccessLoadMore) {
            LoadingStatus.SuccessLoadMore(l(previousState.loadingStatus.trackList))
        } else {
            previousState.loadingStatus
        }
        val newState = previousState.copy(
            loadingStatus = loadingStatus
        )
        stack.pop()
        stack.push(newState)
    }

    /**
     * Undoes the listener and connection registrations made in init.
     */
    override fun onCleared() {
        super.onCleared()
        localTrackLoader.cancelUpdateListener()
        connectionManager.stopListenConnectionChanges()
    }

    /**
     * The player is released only when the caller invokes onClose; onCleared does not release it.
     */
    fun onClose() {
        audioPlayer.release()
    }

    fun handleInternetConnection(connectionState: ConnectionState) {
        // An UNDEFINED report neither emits an action nor changes recentlyHasConnection.
        if (connectionState == ConnectionState.UNDEFINED) return

        // Only transitions emit. Connected after a loss emits Restore, disconnected after being
        // connected emits Lost, and repeated reports of the same state do nothing.
        if (connectionState.isConnected() && !recentlyHasConnection) {
            typeActionFlow.tryEmit(AudioBrowserTypeAction.RestoreInternetConnection)
        } else if (!connectionState.isConnected() && recentlyHasConnection) {
            typeActionFlow.tryEmit(AudioBrowserTypeAction.LostInternetConnection)
        }
        recentlyHasConnection = connectionState.isConnected()
    }
}
