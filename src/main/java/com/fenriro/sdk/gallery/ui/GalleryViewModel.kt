/*
 * The view model loads gallery images, videos or mixed media on a background dispatcher and merges
 * them into a running list. It filters that list by the selected album and publishes it through
 * LiveData. It then checks items in chunks on IO, writing each checked copy back into both the
 * running list and the published content. The main path is loadMediaFromGallery, then
 * filterResourcesByAlbum, then validateResources, then validate, then updateInGlobalList and
 * updateAfterValidation. Each new load or validation request cancels the job still running from
 * the previous one. It also computes rotation-aware media sizes and passes vibration and preview
 * calls on to their managers.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.OpenGalleryMode.ADD_TO_TRIMMER
import com.fenriro.sdk.core.domain.OpenGalleryMode.AUTOCUT
import com.fenriro.sdk.core.domain.OpenGalleryMode.FEATURE_BACKGROUND
import com.fenriro.sdk.core.domain.OpenGalleryMode.NORMAL
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ext.toImageResources
import com.fenriro.sdk.gallery.ext.toVideoResources
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the shared gallery state: the merged list, the last loaded list, the last shown album and
 * the two running jobs.
 */
internal class GalleryViewModel(
    private val context: Context,
    private val galleryMediaLoader: GalleryMediaLoader,
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val galleryDispatcher: CoroutineDispatcher,
    private val imageValidator: MediaDataGalleryValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val vibrationManager: VibrationManager,
    private val previewHandler: PreviewHandler,
) : ViewModel() {

    private companion object {
        /**
         * Default number of unchecked items checked per pass; setSizeOfValidationChunk replaces
         * it.
         */
        const val SIZE_OF_DEFAULT_VALIDATION_CHUNK = 16
        const val VIBRATION_DURATION_MS = 2L
    }

    /**
     * The list from the last load; a reload that returns an equal list for the same album
     * publishes nothing.
     */
    var lastMediaList: List<GalleryResource>? = null

    /**
     * Written with value, so every write happens on the main thread, either in a viewModelScope
     * coroutine or inside withContext(Dispatchers.Main).
     */
    private val _galleryResources: MutableLiveData<GalleryResult> = MutableLiveData()
    val galleryResources: LiveData<GalleryResult>
        get() = _galleryResources

    sealed class GalleryResult {
        data class Content(val isAlbumChanged: Boolean, val picturesList: List<GalleryResource>) :
            GalleryResult()

        object Empty : GalleryResult()
    }

    private var gettingResourcesJob: Job? = null
    private var validateResourcesJob: Job? = null

    /**
     * Album of the last published content; isAlbumChanged compares the requested album against it.
     */
    private var recentAlbum: Album? = null


    /**
     * Merged list kept across loads; checked copies replace entries here by URI, so check results
     * survive a reload.
     */
    var allGalleryResources: MutableList<GalleryResource> = mutableListOf()
    /**
     * Entries of the previous merged list whose URI is missing from the latest load.
     */
    var removedGalleryResources: List<GalleryResource> = mutableListOf()


    private var sizeOfValidationChunk = SIZE_OF_DEFAULT_VALIDATION_CHUNK

    /**
     * A parent album shows the whole merged list; any other album keeps only entries whose album
     * equals its title.
     */
    private fun filterResourcesByAlbum(album: Album) {
        val picturesList: List<GalleryResource> = if (album.isParent()) {
            allGalleryResources.toList()
        } else {
            allGalleryResources.filter { it.album == album.title }
        }
        if (picturesList.isEmpty()) {
            _galleryResources.value = GalleryResult.Empty
        } else {
            _galleryResources.value = GalleryResult.Content(
                isAlbumChanged = (recentAlbum != album),
                picturesList = picturesList
            )
        }
    }

    /**
     * Gives an empty list while nothing has been published or the last result was Empty.
     */
    private fun getCurrentResources(): List<GalleryResource> {
        return (_galleryResources.value as? GalleryResult.Content)?.picturesList ?: emptyList()
    }

    /**
     * Decodes only the bounds, so no pixels are allocated, and swaps the sides for 90 or 270
     * degrees: a 4000x3000 photo at 90 gives Size(3000, 4000).
     */
    private fun getMediaSize(resource: ImageGalleryResource): Size? {
        return context
            .obtainReadFileDescriptor(resource.sourceUri)
            ?.use { fileDescriptor ->
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFileDescriptor(fileDescriptor.fileDescriptor, null, options)

                val height = options.outHeight
                val width = options.outWidth
                // A side of -1 means the bounds could not be decoded; since use is inline, this
                // returns null from getMediaSize and still closes the descriptor.
                if (height == -1 || width == -1) return null

                // Rotation is read through a second descriptor, the first one is already consumed
                val orientation = context.obtainReadFileDescriptor(resource.sourceUri)
                    ?.use { ExifInterface(it.fileDescriptor).rotationDegrees }

                // If the second descriptor cannot be opened, orientation is null and the size is
                // not swapped.
                return if (orientation == 90 || orientation == 270)
                    Size(height, width)
                else
                    Size(width, height)
            }
    }

    /**
     * A zero or missing width or height from the retriever falls back to the value stored on the
     * resource; rotation swaps the sides as for images.
     */
    private fun getMediaSize(resource: VideoGalleryResource): Size? {
        return FileMetadataRetriever.getForUri(context, resource.sourceUri)
            ?.use { retriever ->
                val rotation = retriever.videoRotationDegrees
                val width =
                    retriever.width?.takeIf { it != 0 }
                        ?: resource.width
                val height =
                    retriever.height?.takeIf { it != 0 }
                        ?: resource.height
                return if (rotation == 90 || rotation == 270)
                    Size(height, width)
                else
                    Size(width, height)
            }
    }


    /**
     * Runs on viewModelScope, so the coroutine is cancelled when the view model is cleared.
     */
    private inline fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        crossinline body: suspend CoroutineScope.() -> Unit,
    ) = viewModelScope.launch(context) { body() }


    private fun loadImages(openMode: OpenGalleryMode): List<ImageGalleryResource> {
        return when (openMode) {
            NORMAL,
            AUTOCUT,
            ADD_TO_TRIMMER,
            -> galleryMediaLoader.loadGalleryImages()

            // The background feature loads from the simple provider instead of the gallery loader.
            FEATURE_BACKGROUND -> simpleMediaDataProvider.loadSimpleGalleryResources()
                .toImageResources()

        }
    }

    private fun loadVideos(openMode: OpenGalleryMode): List<VideoGalleryResource> {
        return when (openMode) {
            NORMAL,
            AUTOCUT,
            ADD_TO_TRIMMER,
            -> {
                galleryMediaLoader.loadGalleryVideos()
            }

            FEATURE_BACKGROUND -> simpleMediaDataProvider.loadSimpleGalleryResources()
                .toVideoResources()

        }
    }

    /**
     * Replaces the entry with the same URI in the published list and republishes it with
     * isAlbumChanged false, so observers see an in-place update.
     */
    private fun updateAfterValidation(resource: GalleryResource) {
        val currentResources = getCurrentResources().map {
            if (it.sourceUri == resource.sourceUri) {
                resource
            } else {
                it
            }
        }
        _galleryResources.value = GalleryResult.Content(false, currentResources)
    }

    /**
     * Does nothing when the URI is no longer in the merged list, for example after a reload
     * dropped it.
     */
    private fun updateInGlobalList(resource: GalleryResource) {
        allGalleryResources.indexOfFirst { it.sourceUri == resource.sourceUri }
            .takeIf { it >= 0 }
            ?.let { allGalleryResources[it] = resource }
    }

    /**
     * Checks items one at a time on the caller's dispatcher and publishes each result before
     * starting the next. An unknown resource type throws and ends the coroutine.
     */
    private suspend fun validate(resources: List<GalleryResource>) {
        for (media in resources) {
            val validatedResource = when (media) {
                is VideoGalleryResource -> {
                    val validationResult =
                        videoValidator.getValidationResult(media.sourceUri)
                    media.copy(validationResult = validationResult)
                }

                is ImageGalleryResource ->
                    media.copy(
                        validationResult = imageValidator.getValidationResult(media.sourceUri)
                    )

                else -> error("unknown gallery resource type")
            }
            updateInGlobalList(validatedResource)
            withContext(Dispatchers.Main) {
                updateAfterValidation(validatedResource)
            }
        }
    }

    /**
     * Grows with the square of the count: 4 gives 4*4*2 = 32 items per pass.
     */
    fun setSizeOfValidationChunk(itemsCount: Int) {
        sizeOfValidationChunk = itemsCount * itemsCount * 2
    }

    /**
     * Any exception while reading the file gives null, and null falls back to the width and height
     * stored on the resource.
     */
    fun getMediaSize(resource: GalleryResource) = when (resource) {
        is VideoGalleryResource -> runCatching { getMediaSize(resource) }.getOrNull()
        is ImageGalleryResource -> runCatching { getMediaSize(resource) }.getOrNull()
        else -> null
    } ?: Size(resource.width, resource.height)

    fun vibrate() {
        vibrationManager.vibrate(VIBRATION_DURATION_MS)
    }

    fun startPreview() {
        previewHandler.startPreview()
    }

    fun isPreviewInProgress() = previewHandler.isInProgress()

    /**
     * With a range that fits, for example 100 items and 0..9, only unchecked items in that slice
     * are checked. A null range, or one whose last index is at least the list size, takes the
     * first sizeOfValidationChunk unchecked items of the whole list.
     */
    fun validateResources(range: IntRange?) {
        validateResourcesJob?.cancel()
        validateResourcesJob = launchCoroutine(CoroutineDispatcherProvider.IO) {

            val currentResources = getCurrentResources()

            val itemsToValidate =
                if (range != null && currentResources.size > range.last) {
                    currentResources.slice(range).filter { it.validationResult == null }
                } else {
                    currentResources.asSequence().filter { it.validationResult == null }
                        .take(sizeOfValidationChunk)
                        .toList()
                }

            if (itemsToValidate.isNotEmpty()) {
                // The child inherits the IO context, and the parent job completes only after it
                // finishes. Cancelling validateResourcesJob therefore stops the child as well.
                launch {
                    validate(itemsToValidate)
                }
            }

        }.also { job ->
            if (range != null) {
                job.invokeOnCompletion {
                    // A null cause means the job was neither cancelled nor failed. The follow-up
                    // null-range call then takes the next items that still have no result.
                    if (it == null) {
                        // first stage of validation done, start to validate the next chunk
                        validateResources(null)
                    }
                }
            }
        }
    }

    fun loadMediaFromGallery(
        mode: OpenGalleryMode,
        galleryMediaType: GalleryMediaType,
        selectedAlbum: Album
    ) {
        gettingResourcesJob?.cancel()
        gettingResourcesJob = launchCoroutine {
            // Loading runs on galleryDispatcher; types other than video and image go to the
            // mixed-media loader with their media types.
            val currentResources = withContext(galleryDispatcher) {
                when (galleryMediaType) {
                    GalleryMediaType.VIDEO -> loadVideos(mode)
                    GalleryMediaType.IMAGE -> loadImages(mode)
                    else -> galleryMediaLoader.loadGalleryMediaData(galleryMediaType.mediaTypes)
                }
            }

            if (currentResources != lastMediaList || recentAlbum != selectedAlbum) {
                lastMediaList = currentResources

                // Removed entries are found by URI against the previous merged list, before it is
                // rebuilt.
                val currentResourcesUris = currentResources.map { it.sourceUri }.toSet()
                removedGalleryResources = allGalleryResources.filter {
                    !currentResourcesUris.contains(it.sourceUri)
                }

                // New resources go first, then the known ones, without the removed ones
                val currentResourcesSet = currentResources.toSet()
                // Built from the old merged list, so known entries keep their checked copies even
                // when the new load returns them unchecked.
                val allResourcesSet = allGalleryResources.toSet()
                val allResourcesUris = allResourcesSet.map { it.sourceUri }.toSet()
                // Rebuilds the list: new resources (by URI) first, then the known
                // ones, then the removed ones are dropped by equality. Example: all=[A,B],
                // current=[B,C] gives removed=[A] and the result [C,B].
                allGalleryResources =
                    (currentResourcesSet.filter { it.sourceUri !in allResourcesUris } +
                            allResourcesSet - removedGalleryResources).toMutableList()

                // Must publish before validateResources, which reads the published content to
                // choose what to check.
                filterResourcesByAlbum(selectedAlbum)

                validateResources(null)

                // Set last, so filterResourcesByAlbum compared the new album against the previous
                // one.
                recentAlbum = selectedAlbum
            }
        }
    }
}
