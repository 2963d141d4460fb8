/*
 * Backs a gallery pager screen: album lists are loaded and validated on the IO dispatcher, then
 * published through LiveData on the main thread, while the user's picks are kept as an ordered,
 * capped list. `loadedAlbums` is read and replaced only inside main-thread blocks, so the IO work
 * runs on snapshots of it. `initArgs` should run before selection calls, because it sets the cap
 * and the mode that keys saved selections. `prepareMediaData` fills `loadedAlbums` so that a later
 * `prepareAlbums` has albums to validate and publish. Selections can be saved and restored per
 * open mode, separately from the live list.
 */
package com.fenriro.sdk.gallery.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class GalleryPagerViewModel(
        private val galleryMediaLoader: GalleryMediaLoader,
        private val previewHandler: PreviewHandler,
        private val mediaValidationWrapper: MediaDataGalleryValidationWrapper,
        private val featureDurationConfigProvider: FeatureDurationConfigProvider,
        private val autoCutConfigured: Boolean
) : ViewModel() {

    private val _albumsList: MutableLiveData<List<Album>> = MutableLiveData(emptyList())
    private val _selectedAlbum = MutableLiveData<Album>()
    /**
     * Snapshots of the selection keyed by open mode, so each mode keeps its own saved picks apart
     * from the live list.
     */
    private val selectedItemsMap: MutableMap<OpenGalleryMode, List<GalleryResource>> = mutableMapOf()
    /**
     * Live selection in pick order; the order gives each item its displayed number.
     */
    private val _selectedItems: MutableList<GalleryResource> = mutableListOf()
    private val _selectionsData = MutableLiveData<List<SelectedGalleryResource>>()
    private val _selectionErrorData = MutableLiveData<Event<Int>>()

    /**
     * Stays effectively uncapped until `initArgs` sets a limit.
     */
    private var maxItemsCount = Int.MAX_VALUE
    private var openMode = OpenGalleryMode.NORMAL
    var isAutoCutSupported: Boolean = false
        private set

    private val loadedAlbums = ArrayList<Album>()

    val selectedAlbum: LiveData<Album> = _selectedAlbum
    val selectedItems: List<GalleryResource> get() = _selectedItems
    val selectionsData: LiveData<List<SelectedGalleryResource>> get() = _selectionsData
    val selectionErrorData: LiveData<Event<Int>> get() = _selectionErrorData

    val albumsList: LiveData<List<Album>> get() = _albumsList

    fun initArgs(mode: OpenGalleryMode, maxItemsCount: Int) {
        this.openMode = mode
        this.maxItemsCount = maxItemsCount
        // Auto-cut is offered only when all three hold: the license allows it, the mode is NORMAL
        // and the constructor flag is true.
        isAutoCutSupported = FenriroLicenseManager.getLicense().supportsAutoCut &&
                openMode == OpenGalleryMode.NORMAL &&
                autoCutConfigured
    }

    fun autoCutValidateDuration(): Boolean {
        val videos = selectedItems.filterIsInstance<VideoGalleryResource>()
        // Each video counts by its trimmed span, e.g. playFromMs 2000 and playToMs 7000 give 5000
        // ms; images are passed only as a count.
        val durations = videos.map { it.playToMs - it.playFromMs }
        val imagesCount = selectedItems.filterIsInstance<ImageGalleryResource>().count()
        return featureDurationConfigProvider.validateDuration(durations, imagesCount)
    }

    val maxVideoDurationInSeconds: Long
        get() = featureDurationConfigProvider.maxTotalVideoDuration / 1000

    fun isPreviewInProgress(): Boolean {
        return previewHandler.isInProgress()
    }

    fun isSelected(item: GalleryResource): Boolean {
        return selectedItems.contains(item)
    }

    fun prepareAlbums() {
        launchCoroutine(Dispatchers.IO) {
            // Copies the list on the main thread, since `loadedAlbums` is only changed there, then
            // validates off the main thread.
            val newAlbums = withContext(Dispatchers.Main) { loadedAlbums.toList() }.map { album ->
                if (album.validationResult == null) {
                    album.copy(validationResult = mediaValidationWrapper.validate(album.sourceUri))
                } else album
            }
            withContext(Dispatchers.Main) {
                // The stored list is replaced only when validation changed something, but the list
                // is published either way.
                if (loadedAlbums != newAlbums) {
                    loadedAlbums.replaceWith(newAlbums)
                }
                _albumsList.value = newAlbums
            }
        }
    }

    fun prepareMediaData(parentAlbumTitle: String) {
        launchCoroutine(Dispatchers.IO) {
            val newAlbums = galleryMediaLoader
                .loadAlbums(
                    parentAlbumTitle = parentAlbumTitle,
                    mediaTypes = MediaType.values().toList()
                )
                .sortedByDescending { it.itemsCount }
            withContext(Dispatchers.Main) {
                loadedAlbums.replaceWith(newAlbums)

                // Keeps an album the user already chose across reloads; only an unset selection
                // falls back to the album with the most items.
                (_selectedAlbum.value ?: newAlbums.firstOrNull())?.let { _selectedAlbum.value = it }
            }
        }
    }

    fun setAlbumSelected(selectedAlbum: Album) {
        this._selectedAlbum.value = selectedAlbum
    }

    fun updateSelection(item: GalleryResource) {
        if (selectedItems.contains(item)) {
            _selectedItems.remove(item)
            _selectionsData.value = toSelectedResources(_selectedItems)
        } else {
            // A full selection rejects the new item and emits the cap instead, e.g. with a cap of
            // 3 and 3 picked, a fourth gives 4 > 3 and an error event.
            if (selectedItems.size + 1 > maxItemsCount) {
                _selectionErrorData.value = Event(maxItemsCount)
            } else {
                _selectedItems.add(item)
                _selectionsData.value = toSelectedResources(_selectedItems)
            }
        }
    }

    /**
     * Null clears everything; otherwise only the listed items that are selected are removed. The
     * selection is republished in both cases.
     */
    fun clearSelections(items: List<GalleryResource>?) {
        if (items == null) {
            _selectedItems.clear()
        } else {
            items.forEach { item ->
                if (_selectedItems.contains(item)) {
                    _selectedItems.remove(item)
                }
            }
        }
        _selectionsData.value = toSelectedResources(_selectedItems)
    }

    fun clearSelectedItems() {
        // Drops only the current mode's snapshot; the live selection is left as is.
        selectedItemsMap.remove(openMode)
    }

    fun saveSelectedItems() {
        selectedItemsMap[openMode] = selectedItems.toList()
    }

    fun restoreSelectedItems() {
        // Replaces the live selection with the saved snapshot, or leaves it empty if this mode has
        // none.
        _selectedItems.clear()
        selectedItemsMap[openMode]?.let { _selectedItems.addAll(it) }
        _selectionsData.value = toSelectedResources(_selectedItems)
    }

    private inline fun launchCoroutine(
            context: CoroutineContext = EmptyCoroutineContext,
            crossinline body: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context) { body() }

    private fun toSelectedResources(list: List<GalleryResource>): List<SelectedGalleryResource> {
        // Numbers start at 1 and follow list order, e.g. [a, b] gives a=1, b=2; removing a
        // renumbers b to 1.
        return list.mapIndexed { index, res -> SelectedGalleryResource(res, index + 1) }
    }

}
