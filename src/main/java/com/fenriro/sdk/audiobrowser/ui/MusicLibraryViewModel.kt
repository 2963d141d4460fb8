/*
 * Loads and publishes the state of a music library screen: featured data, categories, paged track
 * lists, search results, favorites and recent tracks. Each load runs through the track loader on
 * the IO dispatcher, becomes a loading status, and is then written to LiveData on the main side.
 * Playing and downloading flags are stored inside the track lists and are rewritten by track id
 * across every list whenever a track is toggled, selected or reset. Tapping a playing track
 * downloads it, extracts its raw sound data and emits an ApplyTrack action, which locks further
 * taps until setTrackProceeded runs. An action history lets proceedTryAgain repeat the last
 * request once the collected connection flow reports a connection again.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asCategories
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryFeaturedData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.isNullOrEmpty
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetDownloading
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetPlaying
import com.fenriro.sdk.audiobrowser.domain.CategoryType
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryFavoriteTracksMapper
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * The configuration is read once at construction for the initial favorites flag and again on every
 * access of the isFavoritesEnabled, isRecentEnabled and isSearchEnabled getters.
 */
class MusicLibraryViewModel(
    internal val musicLibraryTrackLoader: MusicLibraryTrackLoader,
    private val audioPlayer: AudioPlayer,
    private val musicDataExtractor: MusicDataExtractor,
    private val sdkDownloadManager: SdkDownloadManager,
    private val connectionManager: ConnectionManager,
    private val musicLibraryConfig: MusicLibraryConfig,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator,
) : ViewModel() {

    companion object {
        private const val TAG = "MusicLibraryViewModel"
    }

    /**
     * Set to true after raw data extraction posts ApplyTrack. While it is true, togglePlayback and
     * onTrackSelected return at once. Only setTrackProceeded and cancelMusicLibraryJobs set it
     * back to false.
     */
    private var isProceedingTrack: Boolean = false
    /**
     * Assigned in init and launched in viewModelScope, so collection ends when the ViewModel is
     * cleared.
     */
    private val connectionStateUpdateJob: Job
    /**
     * Shared by the category, track, search, recent, favorite and favorite-sync loaders. Each new
     * load cancels the previous one, so only the most recent list request can publish.
     * getFeaturedData cancels this job but does not store its own job here.
     */
    private var loadTracksJob: Job? = null
    /**
     * Holds the download job first and then the extraction job, because extractRawData overwrites
     * the reference. cancelApplyingTrack therefore stops whichever step was started last.
     */
    private var applyTrackJob: Job? = null

    /* Track state parameters */
    private var selectedTrack: MusicLibraryData.Track? = null
    /**
     * Set only by openCategory and reused by getMoreTracks for paging. While it is null,
     * getMoreTracks loads nothing.
     */
    private var currentCollection: MusicLibraryCategory? = null
    /**
     * Captured in onStop and consumed in onStart. stopPlayback clears the flag so a stopped track
     * does not resume.
     */
    var wasPlayingBeforeOnStop: Boolean = false
    /**
     * Position in milliseconds, rebuilt in onStop from the whole-percent progress value rather
     * than read from the player.
     */
    var playerPositionBeforeOnStop: Long = 0
    
    /* Store the last search query */
    private var lastSearchQuery = ""
    
    /* Params for requesting next pages */
    private var nextPageParams: PageParams? = null

    /* LiveData stack */
    private val _categoriesData = MutableLiveData<List<MusicLibraryData.Category>>()
    /**
     * One list shared by category tracks, all popular tracks and search results. openCategory and
     * openAllPopular empty it first, so pages appended later do not mix with an earlier screen.
     */
    private val _tracksData = MutableLiveData<List<MusicLibraryData.Track>>()
    /**
     * Reference list for favorite flags. mapFavoriteTracks is applied against its current value
     * each time another list is published.
     */
    internal val _favoriteTracksData = MutableLiveData<List<MusicLibraryData.Track>>()
    private val _recentTracksData = MutableLiveData<List<MusicLibraryData.Track>>()
    internal val _homeData = MutableLiveData<MusicLibraryFeaturedData>()
    /**
     * Nullable placeholder state. Some paths set it with value and others with postValue,
     * depending on whether they run on the main thread or inside an IO context.
     */
    internal val _musicLibraryProgressState = MutableLiveData<MusicLibraryPlaceholderState?>()
    /**
     * Playback progress as a percentage (0 to 100) of the selected track's duration, not as
     * milliseconds.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0)
    private val _musicLibraryTabsScrollState = MutableLiveData<Boolean>()
    /**
     * Starts from the config flag. loadFavoriteTracksInternal may later switch it on or off
     * depending on the load result.
     */
    private val _musicLibraryFavoriteState = MutableLiveData(musicLibraryConfig.isFavoritesEnabled())
    internal val _musicLibraryAction = MutableLiveData<Event<MusicLibraryAction>>()
    /**
     * Starts with a false event. Failures publish Event(true) to request a snackbar.
     */
    internal val _errorSnackbarData = MutableLiveData(Event(false))
    private val _searchCancelEvent = MutableLiveData(Event(false))
    /**
     * True while the no-connection placeholder should be shown. hideNoConnection and
     * proceedTryAgain reset it.
     */
    internal val _musicLibraryNoConnectionState = MutableLiveData(false)

    /* Store the history of all required actions */
    private var musicLibraryActionHistory: MutableList<MusicLibraryAction> = mutableListOf()

    /**
     * Defaults to true until the connection flow emits its first state.
     */
    var hasConnection = true

    /* Mapper for adding favorite flags prior tracks to be shown */
    internal val favoriteTracksMapper = MusicLibraryFavoriteTracksMapper()

    /**
     * Written by callers; the methods here only read it, in proceedTryAgain, to replay playback
     * against the correct list.
     */
    var playbackSourceData: PlaybackDataSource = PlaybackDataSource.TRACKS

    /**
     * Listening is started before the flow is collected. onCleared stops it again.
     */
    init {
        connectionManager.startListenConnectionChanges()
        connectionStateUpdateJob = connectionManager.hasConnection.onEach { connectionState ->
            hasConnection = connectionState.isConnected
        }.launchIn(viewModelScope)
    }

    /*
        Cancels applying and playback of the given favorite track when it is the selected one
    */
    fun cancelSelectedFavoriteTrack(favoriteTrack: MusicLibraryData.Track) {
        // Acts only when the track is flagged favorite and is the selected one. In onBookmarkTap
        // this is the removal case, so a favorite that is being removed stops playing and loading.
        if (favoriteTrack.trackData.isFavorite && favoriteTrack.trackData.id == selectedTrack?.trackData?.id) {
            cancelApplyingTrack()
            stopPlayback()
        }
    }

    /**
     * Removes the TrackDowload, TrackPlay and LoadMoreTracks entries, so the next retry falls back
     * to the last navigation action.
     */
    private fun deleteTrackActionsFromHistory() {
        musicLibraryActionHistory.removeIf { it.isTrackAction }
    }

    private fun downloadTrack(track: MusicLibraryData.Track) {
        downloadTrackInternal(track.trackData)
    }

    /*
    Downloads the track and extracts its sound data once the download succeeds
     */
    private fun downloadTrackInternal(track: MusicLibraryTrack) {
        // The previous apply job is cancelled before a new download starts, so only one track is
        // downloaded or extracted at a time. The success callback extracts raw data. The failure
        // callback clears the downloading flags in all lists, which also cancels applyTrackJob,
        // and then requests an error snackbar.
        val trackUri = track.uri
        Log.d(TAG, "Download audio track = $trackUri")

        cancelApplyingTrack()
        applyTrackJob = viewModelScope.launch {
            sdkDownloadManager.downloadTrackInternal(
                track = track,
                { downloadedTrack ->
                    Log.d(TAG, "Audio track downloaded = $trackUri")
                    extractRawData(downloadedTrack)
                },
                {
                    Log.w(TAG, "Error on downloading audio track = $trackUri")
                    cancelTrackDownloading()
                    _errorSnackbarData.value = Event(true)
                },
            )
        }
    }

    /**
     * Launches a new coroutine and stores it as applyTrackJob, so cancelApplyingTrack can stop
     * extraction. The extraction time is logged as elapsedRealtime milliseconds. The consumer of
     * ApplyTrack is expected to call setTrackProceeded.
     */
    internal fun extractRawData(track: MusicLibraryTrack) {
        applyTrackJob = viewModelScope.launch {
            val startTime = SystemClock.elapsedRealtime()
            val soundRawData = musicDataExtractor.extractRawData(track.uri, true)
            val delta = SystemClock.elapsedRealtime() - startTime
            Log.d(TAG, "Time to extract raw audio track data = $delta")
            // Set before the action is posted, so a tap that arrives after the action is emitted
            // is already blocked.
            isProceedingTrack = true
            // postValue delivers the event on the main thread on a later frame, so observers see
            // it asynchronously.
            _musicLibraryAction.postValue(
                Event(
                    MusicLibraryAction.ApplyTrack(
                        track = track,
                        soundRawData = soundRawData,
                    )
                )
            )
        }
    }

    /**
     * Maps each loaded track into a Track whose isPlaying is true only when its id matches
     * selectedTrack. This keeps the currently playing row marked when a page is added. A page with
     * no tracks becomes a TracksNotFound error instead of an empty success.
     */
    private suspend fun getAllTracksInternal(pageNumber: Int): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = musicLibraryTrackLoader.loadAllTracks(pageNumber)) {
                is Result.Data -> {
                    val trackList = result.data.tracks
                    val tracks = trackList.map {
                        MusicLibraryData.Track(
                            trackData = it,
                            isPlaying = it.id == this@MusicLibraryViewModel.selectedTrack?.trackData?.id,
                            isDownloading = false,
                        )
                    }
                    // Overwritten on every successful page, including an empty one. A null next
                    // page makes hasNextPage false and stops load-more.
                    nextPageParams = result.data.nextPage
                    if (tracks.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(tracks)
                    } else {
                        MusicLibraryLoadingStatus.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * Featured data is flagged for the selected track and then for the current favorites value.
     * That value may still be stale when this runs together with the favorites load, which is why
     * getFeaturedData calls updateTrackLists afterwards. Data that isNullOrEmpty reports as empty
     * becomes TracksNotFound.
     */
    internal suspend fun getFeaturedInternal(): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = musicLibraryTrackLoader.loadHomePage()) {
                is Result.Data -> {
                    val apiData = result.data.mapToFeaturedData(selectedTrack)
                    val data = apiData.copy(
                        popularTracks = favoriteTracksMapper.mapFavoriteTracks(
                            apiData.popularTracks,
                            _favoriteTracksData.value,
                        )
                    )
                    if (!data.isNullOrEmpty()) {
                        MusicLibraryLoadingStatus.SuccessLoadFeatured(data)
                    } else {
                        MusicLibraryLoadingStatus.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * Returns page 1 when loadFirstPage is true. Otherwise it returns the stored next page. For
     * example, a stored pageNumber of 3 gives 3, and with no stored params it falls back to 1.
     */
    private fun getPageNumber(loadFirstPage: Boolean): Int {
        var pageNumber = 1
        if (!loadFirstPage) {
            pageNumber = nextPageParams?.pageNumber ?: 1
        }
        return pageNumber
    }

    /*
        Calculate track playback duration progress in %
     */
    private fun getPlaybackDurationInPercents(currentPositionInMs: Long): Int {
        // Example: at 45000 ms of a 180000 ms track, 45000 / 180000 × 100 = 25.0, truncated to 25.
        // With no selected track the result is 0.
        val durationMs = selectedTrack?.trackData?.durationMs ?: return 0
        val currentDurationInPercents = (currentPositionInMs.toFloat() / durationMs) * 100
        return currentDurationInPercents.toInt()
    }

    /*
        Store required action to history and then signal it to be handled
     */
    private fun handleAction(action: MusicLibraryAction) {
        // The action is recorded first, so proceedTryAgain can replay it. The event is then set
        // with value, which requires the main thread.
        musicLibraryActionHistory.add(action)
        _musicLibraryAction.value = Event(action)
    }

    /**
     * Shows the full-screen loading state and empties the categories before loading, and cancels
     * any running list load. Only a plain Success is converted with asCategories. The Idle state
     * is posted after either branch.
     */
    private fun loadCategories(type: CategoryType) {
        _musicLibraryProgressState.value = MusicLibraryPlaceholderState.LoadingFirstData
        _categoriesData.value = emptyList()
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val loadStatus = loadCategoryInternal(type)
            when (loadStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    val categories = loadStatus.trackList.asCategories()
                    _categoriesData.value = categories
                }
                else -> {
                    // isLoadMore is false here. A non-connection error therefore stops playback
                    // and emits MusicLibraryError instead of a snackbar.
                    proceedLoadingError(loadStatus, false)
                }
            }
            _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
        }
    }

    /**
     * Runs loadCategory for the given type on the IO dispatcher and returns its status unchanged.
     */
    private suspend fun loadCategoryInternal(categoriesType: CategoryType): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext loadCategory(categoriesType)
        }
    }

    /**
     * Favorites are loaded unpaged and do not touch nextPageParams. An empty favorites list is
     * still a Success. Because this block runs on the IO dispatcher, the favorites flag is changed
     * only with postValue.
     */
    internal suspend fun loadFavoriteTracksInternal(): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = musicLibraryTrackLoader.loadFavoriteTracks()) {
                is Result.Data -> {
                    val trackList = result.data.tracks
                    val tracks = trackList.map {
                        MusicLibraryData.Track(
                            trackData = it,
                            isPlaying = it.id == this@MusicLibraryViewModel.selectedTrack?.trackData?.id,
                            isDownloading = false,
                        )
                    }
                    // the first successful loading might also enable the favorites flag
                    if (_musicLibraryFavoriteState.value == false && isFavoritesEnabled) {
                        _musicLibraryFavoriteState.postValue(true)
                    }
                    MusicLibraryLoadingStatus.Success(tracks)
                }
                is Result.Failure -> {
                    // connection errors keep the current favorites state
                    if (result.exception !is TrackLoadingException.ConnectionError) {
                        // Any failure other than ConnectionError hides the favorites feature. A
                        // connection failure keeps the last known state.
                        _musicLibraryFavoriteState.postValue(false)
                    }
                    MusicLibraryLoadingStatus.Error(result.exception)
                }
            }
        }
    }

    /**
     * Same mapping and paging rules as getAllTracksInternal, applied to the recent tracks
     * endpoint.
     */
    private suspend fun loadRecentTracksInternal(pageNumber: Int): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = musicLibraryTrackLoader.loadRecentTracks(pageNumber)) {
                is Result.Data -> {
                    val trackList = result.data.tracks
                    val tracks = trackList.map {
                        MusicLibraryData.Track(
                            trackData = it,
                            isPlaying = it.id == this@MusicLibraryViewModel.selectedTrack?.trackData?.id,
                            isDownloading = false,
                        )
                    }
                    nextPageParams = result.data.nextPage
                    if (tracks.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(tracks)
                    } else {
                        MusicLibraryLoadingStatus.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * Does nothing when collection is null. A later page is appended to the current list; page 1
     * starts from the list that prepareForTracksRequest has just emptied.
     */
    private fun loadTracks(collection: MusicLibraryCategory? = null, loadFirstPage: Boolean = false) {
        collection?.let {
            loadTracksJob?.cancel()
            val pageNumber = getPageNumber(loadFirstPage)
            prepareForTracksRequest(pageNumber)
            loadTracksJob = viewModelScope.launch {
                val loadStatus: MusicLibraryLoadingStatus = loadTracksInternal(collection, pageNumber)
                // Idle is set before the result is examined. On an error, proceedLoadingError may
                // then replace it with LoadMore after a delay.
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
                when (loadStatus) {
                    is MusicLibraryLoadingStatus.Success -> {
                        // Existing rows come first and the new page follows. For example, 20 shown
                        // tracks plus a 20-track page gives 40 rows. Favorite flags are then
                        // reapplied to the whole combined list.
                        val trackList = ArrayList<MusicLibraryData.Track>()
                        _tracksData.value?.let {
                            trackList.addAll(it)
                        }
                        trackList.addAll(loadStatus.trackList.asTracks())
                        _tracksData.value = favoriteTracksMapper.mapFavoriteTracks(
                            trackList,
                            _favoriteTracksData.value,
                        )
                    }
                    else -> {
                        Log.w(TAG, "Error on loading tracks")
                        // The error counts as a load-more failure whenever loadFirstPage is false.
                        // It then shows a snackbar instead of the MusicLibraryError action.
                        proceedLoadingError(loadStatus, !loadFirstPage)
                    }
                }
            }
        }
    }

    /**
     * Same mapping and paging rules as getAllTracksInternal, applied to one category.
     */
    private suspend fun loadTracksInternal(
        collection: MusicLibraryCategory,
        pageNumber: Int,
    ): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = musicLibraryTrackLoader.loadTracks(collection, pageNumber)) {
                is Result.Data -> {
                    val trackList = result.data.tracks
                    val tracks = trackList.map {
                        MusicLibraryData.Track(
                            trackData = it,
                            isPlaying = it.id == this@MusicLibraryViewModel.selectedTrack?.trackData?.id,
                            isDownloading = false,
                        )
                    }
                    nextPageParams = result.data.nextPage
                    if (tracks.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(tracks)
                    } else {
                        MusicLibraryLoadingStatus.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
            }
        }
    }

    /*
        Adds the track to favorites or removes it from them and syncs the favorite list
    */
    fun onBookmarkTap(track: MusicLibraryData.Track, isPlayerViewFlow: Boolean = false) {
        // The current isFavorite flag decides between a remove request and an add request. A
        // failed request shows a snackbar and stops, so the lists keep their old flags. After
        // success the favorites are reloaded and every list is flagged again. Outside the player
        // view, removing the selected favorite also stops its playback.
        viewModelScope.launch {
            val result = if (track.trackData.isFavorite) {
                musicLibraryTrackLoader.requestRemoveTrackFromFavorites(track.trackData)
            } else {
                musicLibraryTrackLoader.requestAddTrackToFavorites(track.trackData)
            }
            if (result is Result.Failure) {
                _errorSnackbarData.value = Event(true)
                return@launch
            }
            if (!isPlayerViewFlow) {
                cancelSelectedFavoriteTrack(track)
            }
            val status = loadFavoriteTracksInternal()
            if (status is MusicLibraryLoadingStatus.Success) {
                _favoriteTracksData.value = status.trackList.asTracks()
                updateTrackLists()
            }
        }
    }

    /**
     * Page 1 clears the shared track list and uses the full-screen placeholder. Later pages keep
     * the list and use the inline loading state.
     */
    private fun prepareForTracksRequest(pageNumber: Int) {
        if (pageNumber == 1) {
            _musicLibraryProgressState.value = MusicLibraryPlaceholderState.LoadingFirstData
            _tracksData.value = emptyList()
        } else {
            _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Loading
        }
    }

    /**
     * Only Error statuses are handled here; all other statuses are ignored. A connection error
     * clears progress, stops playback and shows the no-connection placeholder. A load-more error
     * shows a snackbar and may offer the load-more button. Any other error stops playback and
     * emits MusicLibraryError.
     */
    internal fun proceedLoadingError(
        trackLoadingStatus: MusicLibraryLoadingStatus,
        isLoadMore: Boolean,
    ) {
        when (trackLoadingStatus) {
            is MusicLibraryLoadingStatus.Error -> {
                if (trackLoadingStatus.error is TrackLoadingException.ConnectionError) {
                    _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
                    stopPlayback()
                    /* Show "No connection" placeholder */
                    _musicLibraryNoConnectionState.value = true
                } else if (isLoadMore) {
                    // each error shows snackbar for Load More tracks use-cases
                    _errorSnackbarData.postValue(Event(true))
                    // Shows the load-more button only when another page exists.
                    setupLoadMoreButton()
                } else {
                    stopPlayback()
                    _musicLibraryAction.value = Event(MusicLibraryAction.MusicLibraryError)
                }
            }
            else -> {
                // no errors
            }
        }
    }

    /**
     * Clears isPlaying in all four lists and forgets the selected track. Lists that are null stay
     * null.
     */
    private fun resetPlayingState() {
        _tracksData.value = _tracksData.value?.resetPlaying()
        _favoriteTracksData.value = _favoriteTracksData.value?.resetPlaying()
        _recentTracksData.value = _recentTracksData.value?.resetPlaying()
        _homeData.value?.let { featuredData ->
            _homeData.value = featuredData.copy(
                popularTracks = featuredData.popularTracks.resetPlaying()
            )
        }
        selectedTrack = null
    }

    /**
     * The query is stored before the empty check, so a retry repeats the latest text. An empty
     * query clears the results instead of searching.
     */
    fun searchTracks(query: String, loadFirstPage: Boolean = false) {
        lastSearchQuery = query

        if (query.isNotEmpty()) {
            loadTracksJob?.cancel()
            val pageNumber = getPageNumber(loadFirstPage)
            prepareForTracksRequest(pageNumber)
            loadTracksJob = viewModelScope.launch {
                when (val loadStatus: MusicLibraryLoadingStatus = searchTracksInternal(
                    query, pageNumber
                )) {
                    is MusicLibraryLoadingStatus.Success -> {
                        val trackList = ArrayList<MusicLibraryData.Track>()
                        _tracksData.value?.let {
                            trackList.addAll(it)
                        }
                        trackList.addAll(loadStatus.trackList.asTracks())
                        // searchTracksInternal reports an empty page as Success, so an empty
                        // result is resolved here by resetting the placeholder. A non-empty result
                        // leaves the placeholder as prepareForTracksRequest set it.
                        if (trackList.isEmpty()) {
                            _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
                        }
                        _tracksData.value = favoriteTracksMapper.mapFavoriteTracks(
                            trackList,
                            _favoriteTracksData.value,
                        )
                    }
                    else -> {
                        Log.w(TAG, "Error on loading search tracks")
                        _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
                        proceedLoadingError(loadStatus, !loadFirstPage)
                    }
                }
            }
        } else {
            clearSearchList()
        }
    }

    /**
     * Unlike the other page loaders, an empty result stays a Success and is not converted to
     * TracksNotFound.
     */
    private suspend fun searchTracksInternal(query: String, pageNumber: Int): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = musicLibraryTrackLoader.searchTracks(query, pageNumber)) {
                is Result.Data -> {
                    val trackList = result.data.tracks
                    val tracks = trackList.map {
                        MusicLibraryData.Track(
                            trackData = it,
                            isPlaying = it.id == this@MusicLibraryViewModel.selectedTrack?.trackData?.id,
                            isDownloading = false,
                        )
                    }
                    nextPageParams = result.data.nextPage
                    MusicLibraryLoadingStatus.Success(tracks)
                }
                is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * Finds the track by id in the list that matches the playback source, so the stored copy
     * carries that list's flags before the toggle. When the id is absent, or the list is null,
     * selectedTrack becomes null.
     */
    private fun setSelectedTrack(track: MusicLibraryData.Track, playbackSource: PlaybackDataSource) {
        val trackList = when (playbackSource) {
            PlaybackDataSource.HOME -> _homeData.value?.popularTracks
            PlaybackDataSource.FAVORITE -> _favoriteTracksData.value
            PlaybackDataSource.RECENT -> _recentTracksData.value
            else -> _tracksData.value
        }
        this@MusicLibraryViewModel.selectedTrack = trackList?.firstOrNull {
            it.trackData.id == track.trackData.id
        }
    }

    /**
     * Ignored while an extracted track is pending. Pending downloads are cancelled first. A
     * playing track is stopped and its progress reset to 0. A stopped track is prepared and played
     * from 0 only when online. When offline, TrackPlay is recorded for proceedTryAgain and the
     * no-connection placeholder is shown.
     */
    fun togglePlayback(data: MusicLibraryData.Track, sourceData: PlaybackDataSource = PlaybackDataSource.TRACKS) {
        if (isProceedingTrack) {
            return
        }
        cancelTrackDownloading()
        // Called before updatePlayback, so selectedTrack keeps the pre-toggle isPlaying value.
        // When offline that value is false, so the later retry starts playback.
        setSelectedTrack(data, sourceData)
        if (data.isPlaying) {
            updatePlayback(data, sourceData)
            audioPlayer.pause()
            _selectedTrackCurrentPosition.value = 0
            audioPlayer.reset()
        } else {
            if (hasConnection) {
                updatePlayback(data, sourceData)
                audioPlayer.prepareTrack(data.trackData.uri)
                audioPlayer.play(true, 0L)
            } else {
                audioPlayer.pause()
                musicLibraryActionHistory.add(MusicLibraryAction.TrackPlay)
                _musicLibraryNoConnectionState.value = true
            }
        }
    }

    private fun updateFavoritePlayback(track: MusicLibraryData.Track) {
        _favoriteTracksData.value = updateList(_favoriteTracksData.value, track)
    }

    private fun updateHomeDataPlayback(track: MusicLibraryData.Track) {
        // popularTracks is a non-null list here, so updateList returns a list and the non-null
        // assertion holds.
        _homeData.value?.let { featuredData ->
            _homeData.value = featuredData.copy(
                popularTracks = updateList(featuredData.popularTracks, track)!!
            )
        }
    }

    /**
     * The HOME source updates both the popular tracks and the shared track list. FAVORITE and
     * RECENT update only their own list.
     */
    private fun updatePlayback(track: MusicLibraryData.Track, playbackSource: PlaybackDataSource) {
        when (playbackSource) {
            PlaybackDataSource.HOME -> {
                updateHomeDataPlayback(track)
                updateSearchListPlayback(track)
            }
            PlaybackDataSource.FAVORITE -> updateFavoritePlayback(track)
            PlaybackDataSource.RECENT -> updateRecentPlayback(track)
            else -> updateTrackListPlayback(track)
        }
    }

    private fun updateRecentPlayback(track: MusicLibraryData.Track) {
        _recentTracksData.value = updateList(_recentTracksData.value, track)
    }

    private fun updateSearchListPlayback(track: MusicLibraryData.Track) {
        _tracksData.value = updateList(_tracksData.value, track)
    }

    private fun updateTrackListPlayback(track: MusicLibraryData.Track) {
        _tracksData.value = updateList(_tracksData.value, track)
    }

    /**
     * Stopping a track (isPlaying true) clears every flag. Starting a track sets the flag only on
     * the matching id. Example: ids [1, 2, 3], start 2 → [false, true, false]; stop 2 → all false.
     * A null list stays null.
     */
    private fun updateList(
        tracks: List<MusicLibraryData.Track>?,
        track: MusicLibraryData.Track
    ): List<MusicLibraryData.Track>? {
        return tracks?.let {
            if (track.isPlaying) {
                it.map { item -> item.copy(isPlaying = false) }
            } else {
                it.map { item -> item.copy(isPlaying = item.trackData.id == track.trackData.id) }
            }
        }
    }

    /*
        Updates current track lists `isFavorite` state, accordingly to "Favorite" list
    */
    fun updateTrackLists() {
        // Reapplies favorite flags from the current favorites value to the track, recent and home
        // popular lists. The favorites list itself is not remapped.
        _tracksData.value = _tracksData.value?.let {
            favoriteTracksMapper.mapFavoriteTracks(it, _favoriteTracksData.value)
        }
        _recentTracksData.value = _recentTracksData.value?.let {
            favoriteTracksMapper.mapFavoriteTracks(it, _favoriteTracksData.value)
        }
        _homeData.value?.let {
            _homeData.value = _homeData.value?.copy(
                popularTracks = favoriteTracksMapper.mapFavoriteTracks(
                    it.popularTracks,
                    _favoriteTracksData.value,
                )
            )
        }
    }

    /**
     * Clearing the reference after cancel keeps a later cancel from acting on a finished job.
     */
    fun cancelApplyingTrack() {
        applyTrackJob?.cancel()
        applyTrackJob = null
    }

    /**
     * Stops the list load and the download or extraction, releases the proceeding lock and returns
     * the placeholder to Idle.
     */
    fun cancelMusicLibraryJobs() {
        loadTracksJob?.cancel()
        cancelTrackDownloading()
        isProceedingTrack = false
        _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
    }

    /**
     * Clears isDownloading in every list and then cancels applyTrackJob, which holds either the
     * download or the extraction.
     */
    fun cancelTrackDownloading() {
        _tracksData.value = _tracksData.value?.resetDownloading()
        _recentTracksData.value = _recentTracksData.value?.resetDownloading()
        _favoriteTracksData.value = _favoriteTracksData.value?.resetDownloading()
        _homeData.value?.let { featuredData ->
            _homeData.value = featuredData.copy(
                popularTracks = featuredData.popularTracks.resetDownloading()
            )
        }
        cancelApplyingTrack()
    }

    fun clearRecentList() {
        _recentTracksData.value = emptyList()
    }

    fun clearSearchList() {
        _tracksData.value = emptyList()
    }

    fun getAllCollections() {
        loadCategories(CategoryType.COLLECTION)
    }

    fun getAllGenres() {
        loadCategories(CategoryType.GENRE)
    }

    /**
     * Same flow as loadTracks, but against the all-tracks endpoint, and it runs without needing a
     * category.
     */
    fun getAllTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()
        val pageNumber = getPageNumber(loadFirstPage)
        prepareForTracksRequest(pageNumber)
        loadTracksJob = viewModelScope.launch {
            val loadStatus: MusicLibraryLoadingStatus = getAllTracksInternal(pageNumber)
            _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
            when (loadStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    val trackList = ArrayList<MusicLibraryData.Track>()
                    _tracksData.value?.let {
                        trackList.addAll(it)
                    }
                    trackList.addAll(loadStatus.trackList.asTracks())
                    _tracksData.value = favoriteTracksMapper.mapFavoriteTracks(
                        trackList,
                        _favoriteTracksData.value,
                    )
                }
                else -> {
                    Log.w(TAG, "Error on loading all popular tracks")
                    proceedLoadingError(loadStatus, !loadFirstPage)
                }
            }
        }
    }

    /*
        Loads main screen "featured" data together with the "Favorite" tracks
     */
    fun getFeaturedData() {
        // The placeholder is chosen from the current home data. Empty or missing data shows the
        // full-screen loader; existing data shows the inline refresh state.
        musicLibraryActionHistory.add(MusicLibraryAction.OpenFeatured)
        loadTracksJob?.cancel()

        _musicLibraryProgressState.also { next ->
            val state = if (_homeData.value.isNullOrEmpty()) {
                MusicLibraryPlaceholderState.LoadingFirstData
            } else {
                MusicLibraryPlaceholderState.Loading
            }

            next.postValue(state)
        }

        // This job is not stored in loadTracksJob, so later list loads do not cancel it. Each flow
        // emits once, so the combine lambda runs once with both results. Favorites are assigned
        // before updateTrackLists, so the popular tracks receive fresh favorite flags. A failed
        // favorites load is not reported here.
        viewModelScope.launch {
            combine(
                flow { emit(getFeaturedInternal()) },
                flow { emit(loadFavoriteTracksInternal()) },
            ) { featuredStatus, favoriteStatus ->
                if (favoriteStatus is MusicLibraryLoadingStatus.Success) {
                    _favoriteTracksData.value = favoriteStatus.trackList.asTracks()
                }
                if (featuredStatus is MusicLibraryLoadingStatus.SuccessLoadFeatured) {
                    _homeData.value = featuredStatus.featuredData
                    updateTrackLists()
                } else {
                    proceedLoadingError(featuredStatus, false)
                }
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
            }.collect()
        }
    }

    /**
     * Returns null when no action has been recorded.
     */
    fun getLastAction(): MusicLibraryAction? {
        return musicLibraryActionHistory.lastOrNull()
    }

    /**
     * The -1 sentinel stands for a track list that was never set. An existing but empty list still
     * pages. Only currentCollection is paged here, continuing from the stored next page.
     */
    fun getMoreTracks() {
        musicLibraryActionHistory.add(MusicLibraryAction.LoadMoreTracks)
        _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Loading

        val tracksCount: Int = _tracksData.value?.size ?: -1
        if (tracksCount != -1) {
            loadTracks(currentCollection)
        }
    }

    /**
     * Requests page 1 of the category. This resets the shared list and the stored paging.
     */
    fun getTracks(category: MusicLibraryCategory) {
        _musicLibraryProgressState.value = MusicLibraryPlaceholderState.LoadingFirstData
        loadTracks(category, true)
    }

    /**
     * Reflects the last paged load of any list, whether tracks, search or recent, because all of
     * them share nextPageParams.
     */
    fun hasNextPage(): Boolean {
        return nextPageParams != null;
    }

    fun hideNoConnection() {
        // A null or true state is set to false; a state that is already false is left unchanged.
        if (_musicLibraryNoConnectionState.value != false) {
            _musicLibraryNoConnectionState.value = false
        }
        deleteTrackActionsFromHistory()
    }

    /**
     * Replaces the whole favorites list instead of appending, because favorites are not paged. A
     * ClientError while no favorites are shown publishes an empty list. Every other error is
     * handled as a load-more failure.
     */
    fun loadFavoriteTracks() {
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val loadStatus: MusicLibraryLoadingStatus = loadFavoriteTracksInternal()
            _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
            when (loadStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    val trackList = ArrayList<MusicLibraryData.Track>()
                    trackList.addAll(loadStatus.trackList.asTracks())
                    _favoriteTracksData.value = trackList
                }
                else -> {
                    Log.w(TAG, "Error on loading favorite tracks")
                    if (loadStatus is MusicLibraryLoadingStatus.Error) {
                        val isEmptyList = _favoriteTracksData.value.isNullOrEmpty()
                        if (loadStatus.error is TrackLoadingException.ClientError && isEmptyList) {
                            _favoriteTracksData.value = emptyList()
                        } else {
                            proceedLoadingError(loadStatus, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * For page 1, prepareForTracksRequest empties the shared track list, not the recent one. The
     * recent list is cleared only when the first page loads successfully. Every error is treated
     * as load-more, so it shows a snackbar instead of the MusicLibraryError action.
     */
    fun loadRecentTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()
        val pageNumber = getPageNumber(loadFirstPage)
        prepareForTracksRequest(pageNumber)
        loadTracksJob = viewModelScope.launch {
            val loadStatus: MusicLibraryLoadingStatus = loadRecentTracksInternal(pageNumber)
            _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
            when (loadStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    if (loadFirstPage) {
                        _recentTracksData.value = emptyList()
                    }
                    val trackList = ArrayList<MusicLibraryData.Track>()
                    _recentTracksData.value?.let {
                        trackList.addAll(it)
                    }
                    trackList.addAll(loadStatus.trackList.asTracks())
                    _recentTracksData.value = favoriteTracksMapper.mapFavoriteTracks(
                        trackList,
                        _favoriteTracksData.value,
                    )
                }
                else -> {
                    Log.w(TAG, "Error on loading recent tracks")
                    // A null recent list becomes an empty list on failure, so observers receive a
                    // list.
                    if (_recentTracksData.value.isNullOrEmpty()) {
                        _recentTracksData.value = emptyList()
                    }
                    proceedLoadingError(loadStatus, true)
                }
            }
        }
    }

    fun onCancelSearch() {
        _searchCancelEvent.value = Event(true)
    }

    /**
     * The connection collecting job ends with viewModelScope. Listening is stopped here
     * explicitly.
     */
    override fun onCleared() {
        super.onCleared()
        connectionManager.stopListenConnectionChanges()
    }

    /**
     * Resumes from the stored position only when a track was playing at onStop.
     */
    fun onStart() {
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(true, playerPositionBeforeOnStop)
        }
    }

    /**
     * Converts whole-percent progress back to milliseconds. Example: 25% of a 180000 ms track
     * gives 45000 ms, so the resume point is accurate only to 1800 ms. Without a selected track,
     * the previous values are kept. The player is paused in both cases.
     */
    fun onStop() {
        selectedTrack?.let { musicLibraryTrack ->
            wasPlayingBeforeOnStop = audioPlayer.isPlaying
            val trackPlayedDurationInPercents = _selectedTrackCurrentPosition.value ?: 0
            val trackDurationInMs = musicLibraryTrack.trackData.durationMs
            val trackPlayedDurationInMs =
                (trackDurationInMs.toFloat() * trackPlayedDurationInPercents) / 100
            playerPositionBeforeOnStop = trackPlayedDurationInMs.toLong()
        }

        audioPlayer.pause()
    }

    /**
     * Online, it acts only on a track already marked playing and not while an extracted track is
     * pending. It then flags isDownloading by id in every list and starts the download. Offline,
     * it records TrackDowload for proceedTryAgain.
     */
    fun onTrackSelected(data: MusicLibraryData.Track) {
        if (hasConnection) {
            if (isProceedingTrack || !data.isPlaying) {
                return
            }

            _tracksData.value = _tracksData.value?.markSelected(data)
            _favoriteTracksData.value = _favoriteTracksData.value?.markSelected(data)
            _recentTracksData.value = _recentTracksData.value?.markSelected(data)
            _homeData.value?.let { featuredData ->
                _homeData.value = featuredData.copy(
                    popularTracks = featuredData.popularTracks.markSelected(data)
                )
            }

            downloadTrack(data)
        } else {
            audioPlayer.pause()
            musicLibraryActionHistory.add(MusicLibraryAction.TrackDowload)
            _musicLibraryNoConnectionState.value = true
        }
    }

    /**
     * Sets isDownloading only on the row with a matching id and clears it on all other rows.
     */
    private fun List<MusicLibraryData.Track>.markSelected(
        track: MusicLibraryData.Track
    ) = map { item -> item.copy(isDownloading = item.trackData.id == track.trackData.id) }

    fun openAllCategories() {
        handleAction(MusicLibraryAction.OpenAllCategories)
    }

    fun openAllGenres() {
        handleAction(MusicLibraryAction.OpenAllGenres)
    }

    fun openAllPopular() {
        // Emptied before navigation, so the popular screen does not show rows from an earlier
        // list.
        _tracksData.value = emptyList()
        handleAction(MusicLibraryAction.OpenAllPopular)
    }

    fun openCategory(category: MusicLibraryCategory) {
        _tracksData.value = emptyList()
        // Stored for getMoreTracks before the action is emitted.
        currentCollection = category
        handleAction(MusicLibraryAction.OpenTracks(category))
    }

    fun openSearch() {
        handleAction(MusicLibraryAction.OpenSearch)
    }

    /**
     * Kotlin's removeLast throws NoSuchElementException on an empty history. Callers pop only
     * after an action was recorded.
     */
    fun popAction() {
        musicLibraryActionHistory.removeLast()
    }

    /**
     * Does nothing while offline. The history entry for a track action or load-more is popped
     * before replaying, because the replayed call records it again. Navigation entries stay in
     * place and are simply repeated.
     */
    fun proceedTryAgain() {
        if (hasConnection) {
            _musicLibraryNoConnectionState.value = false
            when (val lastAction = getLastAction()) {
                is MusicLibraryAction.OpenFeatured -> {
                    getFeaturedData()
                }
                is MusicLibraryAction.OpenAllCategories -> {
                    getAllCollections()
                }
                is MusicLibraryAction.OpenAllGenres -> {
                    getAllGenres()
                }
                is MusicLibraryAction.OpenTracks -> {
                    getTracks(lastAction.category)
                }
                is MusicLibraryAction.OpenAllPopular -> {
                    getAllTracks()
                }
                is MusicLibraryAction.OpenSearch -> {
                    searchTracks(lastSearchQuery)
                }
                is MusicLibraryAction.TrackPlay -> {
                    popAction()
                    selectedTrack?.let {
                        togglePlayback(it, playbackSourceData)
                    }
                }
                is MusicLibraryAction.TrackDowload -> {
                    // The stored copy is toggled first. It is then passed to onTrackSelected with
                    // isPlaying forced to true, because that method ignores tracks not marked
                    // playing.
                    popAction()
                    selectedTrack?.let {
                        togglePlayback(it, playbackSourceData)
                        onTrackSelected(it.copy(isPlaying = true))
                    }
                }
                is MusicLibraryAction.LoadMoreTracks -> {
                    popAction()
                    getMoreTracks()
                }
                else -> {
                    Log.w(TAG, "No action to repeat")
                }
            }
        }
    }

    fun releasePlayer() {
        audioPlayer.release()
    }

    fun setSearchProgress(query: String) {
        // A blank query, including one made only of spaces, returns the placeholder to Idle
        // instead of showing the loader.
        val state = if (query.isNotBlank()) {
            MusicLibraryPlaceholderState.LoadingFirstData
        } else {
           MusicLibraryPlaceholderState.Idle
        }

        _musicLibraryProgressState.value = state
    }

    fun setTabsScroll(shouldScroll: Boolean) {
        _musicLibraryTabsScrollState.value = shouldScroll
    }

    /**
     * Releases the lock set by extractRawData, so taps are accepted again.
     */
    fun setTrackProceeded() {
        isProceedingTrack = false
    }

    /**
     * Waits 300 ms before showing LoadMore, and only when another page exists.
     */
    fun setupLoadMoreButton() {
        if (hasNextPage()) {
            viewModelScope.launch {
                delay(300);
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.LoadMore
            }
        }
    }

    /**
     * Each position update in milliseconds is stored as whole-percent progress of the selected
     * track.
     */
    fun startListeningPlaybackProgress() {
        audioPlayer.setPositionUpdateListener { currentPosition ->
            _selectedTrackCurrentPosition.value = getPlaybackDurationInPercents(currentPosition)
        }
    }

    /*
    Stops and resets the playback and clears the playing state of all track lists
    */
    fun stopPlayback() {
        // Pauses before reset, then clears the playing flags and the selected track, and drops the
        // resume flag so onStart does not restart playback.
        audioPlayer.pause()
        audioPlayer.reset()
        resetPlayingState()
        wasPlayingBeforeOnStop = false
    }

    /**
     * Sync data displayed in "Popular" with "Favorite" tracks
     */
    fun syncFeaturedDataWithFavoriteTracks() {
        // Uses loadTracksJob, so it cancels, and can be cancelled by, any list load. Idle is set
        // only when home data is present; otherwise the first-load placeholder stays.
        loadTracksJob?.cancel()

        loadTracksJob = viewModelScope.launch {
            val status = loadFavoriteTracksInternal()

            if (status is MusicLibraryLoadingStatus.Success) {
                _favoriteTracksData.value = status.trackList.asTracks()
                updateTrackLists()
            }

            if (!_homeData.value.isNullOrEmpty()) {
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle
            }
        }
    }

    val categoriesData: LiveData<List<MusicLibraryData.Category>> = _categoriesData
    val errorSnackbarData: LiveData<Event<Boolean>> = _errorSnackbarData
    val favoriteTracksData: LiveData<List<MusicLibraryData.Track>> = _favoriteTracksData
    val homeData: LiveData<MusicLibraryFeaturedData> = _homeData
    /**
     * These getters read the config on every access, so changes to the config show up without
     * rebuilding the ViewModel.
     */
    val isFavoritesEnabled: Boolean get() = musicLibraryConfig.isFavoritesEnabled()
    val isRecentEnabled: Boolean get() = musicLibraryConfig.isRecentEnabled()
    val isSearchEnabled: Boolean get() = musicLibraryConfig.isSearchEnabled()
    val musicLibraryAction: LiveData<Event<MusicLibraryAction>> = _musicLibraryAction
    val musicLibraryFavoriteState: LiveData<Boolean> = _musicLibraryFavoriteState
    val musicLibraryNoConnectionState: LiveData<Boolean> = _musicLibraryNoConnectionState
    val musicLibraryProgressState: LiveData<MusicLibraryPlaceholderState?> = _musicLibraryProgressState
    val musicLibraryTabsScrollState: LiveData<Boolean> = _musicLibraryTabsScrollState
    val recentTracksData: LiveData<List<MusicLibraryData.Track>> = _recentTracksData
    val searchCancelEvent: LiveData<Event<Boolean>> = _searchCancelEvent
    val selectedTrackCurrentPosition: LiveData<Int> = _selectedTrackCurrentPosition
    val tracksData: LiveData<List<MusicLibraryData.Track>> = _tracksData

    /**
     * Chooses which list setSelectedTrack reads and updatePlayback rewrites. TRACKS falls through
     * to the shared track list.
     */
    enum class PlaybackDataSource {
        TRACKS,
        HOME,
        FAVORITE,
        RECENT
    }

    /**
     * Parcelable, so each action can be put in a Bundle. The history of actions drives
     * proceedTryAgain.
     */
    sealed class MusicLibraryAction: Parcelable {

        /**
         * True for the three kinds removed by deleteTrackActionsFromHistory and popped in
         * proceedTryAgain before replay.
         */
        val isTrackAction: Boolean
            get() = this is TrackDowload || this is TrackPlay || this is LoadMoreTracks

        @Parcelize
        object OpenFeatured: MusicLibraryAction()

        @Parcelize
        object OpenFavorite: MusicLibraryAction()

        @Parcelize
        object OpenRecent: MusicLibraryAction()

        @Parcelize
        object OpenAllCategories: MusicLibraryAction()

        @Parcelize
        object OpenAllGenres: MusicLibraryAction()

        @Parcelize
        data class OpenTracks(val category: MusicLibraryCategory): MusicLibraryAction()

        @Parcelize
        object OpenAllPopular: MusicLibraryAction()

        @Parcelize
        object OpenSearch: MusicLibraryAction()

        @Parcelize
        object TrackDowload: MusicLibraryAction()

        @Parcelize
        object TrackPlay: MusicLibraryAction()

        @Parcelize
        object LoadMoreTracks: MusicLibraryAction()

        @Parcelize
        object MusicLibraryError: MusicLibraryAction()

        @Parcelize
        data class ApplyTrack(
            val track: MusicLibraryTrack,
            val soundRawData: @RawValue SoundRawData?
        ): MusicLibraryAction()
    }

    /**
     * Idle hides progress. LoadingFirstData covers an empty screen or page 1. Loading covers later
     * pages and refreshes. LoadMore is published after a delay when another page can be requested.
     */
    sealed class MusicLibraryPlaceholderState {
        object Idle: MusicLibraryPlaceholderState()
        object LoadingFirstData: MusicLibraryPlaceholderState()

        object Loading: MusicLibraryPlaceholderState()

        object LoadMore: MusicLibraryPlaceholderState()
    }
}
