/*
 * Keeps a gallery thumbnail list with one selected item and publishes it to observers as checkable
 * entries. prepareResources loads resources on the IO dispatcher, puts one shared empty
 * placeholder first, and falls back to that placeholder when the previous selection is missing.
 * select and toggleSelection change the selection and republish. All three run under one mutex, so
 * a load and a selection change never interleave on the list or the selection.
 */
package com.fenriro.sdk.cameraui.data

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CheckableThumbsHolder(
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val ioDispatcher: CoroutineDispatcher
) {
    val checkableThumbs = MutableLiveData<List<CheckableSimpleGalleryResource>>()
    private val galleryThumbs = mutableListOf<SimpleGalleryResource>()
    /**
     * One instance is reused, so the list entry and the fallback selection are the same object in
     * later comparisons.
     */
    private val emptyThumb by lazy(LazyThreadSafetyMode.NONE) { Empty() }

    private var lastSelectedThumb: SimpleGalleryResource? = null
    private val mutex = Mutex()

    private fun List<SimpleGalleryResource>.mapToCheckableThumbs(): List<CheckableSimpleGalleryResource> {
        return map {
            CheckableSimpleGalleryResource(
                galleryResource = it,
                isChecked = it.sourceUri == lastSelectedThumb?.sourceUri,
                isEmptyThumb = it is Empty
            )
        }
    }

    private fun postCheckableThumbs(list: List<SimpleGalleryResource>) {
        // postValue is needed because callers run on the IO dispatcher, not the main thread.
        checkableThumbs.postValue(list.mapToCheckableThumbs())
    }

    fun getLastChecked(): SimpleGalleryResource? {
        return lastSelectedThumb
    }

    suspend fun prepareResources() = mutex.withLock {
        withContext(ioDispatcher) {
            val list = simpleMediaDataProvider.loadSimpleGalleryResources()
            lastSelectedThumb?.run {
                // Keeps the old selection only if the fresh list still contains it.
                if (!list.contains(this)) {
                    lastSelectedThumb = emptyThumb
                }
            } ?: run {
                lastSelectedThumb = emptyThumb
            }

            galleryThumbs.run {
                clear()
                add(emptyThumb)
                addAll(list)
                postCheckableThumbs(this)
            }
        }
    }

    suspend fun select(resource: SimpleGalleryResource) = mutex.withLock {
        withContext(ioDispatcher) {
            lastSelectedThumb = resource
            postCheckableThumbs(galleryThumbs)
        }
    }

    suspend fun toggleSelection(resource: SimpleGalleryResource) = mutex.withLock {
        withContext(ioDispatcher) {
            // Toggling the selected item resets to the placeholder, and toggling the placeholder
            // keeps it selected.
            lastSelectedThumb = if (lastSelectedThumb == resource && lastSelectedThumb != emptyThumb) {
                emptyThumb
            } else {
                resource
            }
            postCheckableThumbs(galleryThumbs)
        }
    }
}
