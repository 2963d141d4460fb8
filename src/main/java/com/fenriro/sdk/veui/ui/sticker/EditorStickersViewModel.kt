/*
 * Loads sticker pages for the editor and keeps them as one StickerStatus list, with a single
 * trailing InProgress entry while a page loads. loadStickers starts a load on the IO dispatcher.
 * loadMoreStickers uses the scroll position to decide whether to fetch the next page. Results are
 * merged on the main thread by handleResult or handleFailure. The first page starts loading as
 * soon as the model is created.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EditorStickersViewModel(
    private val stickerLoader: StickerLoader,
    private val taskDelayMs: Long,
) : EditorBaseViewModel() {
    /**
     * Paging state of the last non-empty page. It stays null until one arrives.
     */
    private var stickersPagination: StickerPaginationResult? = null

    /**
     * Stops overlapping page loads, though a load with offset 0 ignores it.
     */
    private var isStickersLoading = false

    val exceptionData = MutableLiveData<StickerLoadingException?>()

    val stickersData = MutableLiveData<List<StickerStatus>>()

    init {
        loadStickers()
    }

    private fun handleFailure(e: StickerLoadingException) {
        val current = stickersData.value ?: emptyList()
        // This removes only the loading entry, so stickers already shown stay.
        val newList = current - StickerStatus.InProgress
        stickersData.value = newList
        // When stickers are already on screen, the error becomes LoadMore. The original cause is
        // only reported when nothing is shown.
        exceptionData.postValue(
            if (newList.isNotEmpty()) {
                StickerLoadingException.LoadMore
            } else {
                e
            }
        )
        isStickersLoading = false
    }

    private fun handleResult(bundle: StickerBundle) {
        if (bundle.stickers.isEmpty()) {
            // An empty page is treated as nothing left to load
            handleFailure(StickerLoadingException.NotFound)
            return
        }

        stickersPagination = bundle.pagination

        val current = stickersData.value ?: emptyList()
        // Drops the trailing loading entry and appends the new page, so pages build up in load
        // order.
        val newList = current - StickerStatus.InProgress + bundle.stickers.toSuccessResult()
        stickersData.value = newList
        isStickersLoading = false
    }

    private fun List<Sticker>.toSuccessResult(): List<StickerStatus.Success> =
        map { StickerStatus.Success(it) }

    /** @param lastVisiblePosition Position of the last visible item in the layout */
    fun loadMoreStickers(query: String = "", lastVisiblePosition: Int) {
        // The next offset is the end of the last page. For example, offset 20 and count 20 give 40
        // with totalCount 100: lastVisiblePosition 31 loads offset 40 (31 + 10 > 40), but 25 does
        // not. With no page yet, both values are 0 and nothing loads.
        val currentOffset = stickersPagination?.let { it.offset + it.count } ?: 0
        val totalCount = stickersPagination?.totalCount ?: 0

        if (lastVisiblePosition + RECYCLER_VIEW_VISIBLE_THRESHOLD > currentOffset &&
            currentOffset < totalCount
        ) {
            loadStickers(query, currentOffset)
        }
    }

    fun loadStickers(query: String = "", offset: Int = 0) {
        // A fresh load cancels every coroutine in viewModelScope, so an older page can't be merged
        // into the new list.
        if (offset == 0) {
            // Force reload stickers
            viewModelScope.coroutineContext.cancelChildren()
        } else if (isStickersLoading) {
            return
        }

        isStickersLoading = true

        // Offset 0 starts from an empty list, while later pages keep the current items and add one
        // loading entry.
        val current = if (offset == 0) emptyList() else stickersData.value ?: emptyList()
        if (!current.contains(StickerStatus.InProgress)) {
            // Set synchronously here; results are applied on the main thread.
            stickersData.value = current.plus(StickerStatus.InProgress)
        }

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            try {
                stickerLoader
                    .loadStickers(query, offset)
                    ?.let { withContext(CoroutineDispatcherProvider.main) { handleResult(it) } }
            } catch (e: StickerLoadingException) {
                // Failure is reported only after the configured delay, so the loading entry stays
                // visible until then.
                delay(taskDelayMs)
                withContext(CoroutineDispatcherProvider.main) { handleFailure(e) }
            }
        }
    }

    companion object {
        /**
         * Number of items before the end of the loaded stickers at which the next page is
         * requested.
         */
        private const val RECYCLER_VIEW_VISIBLE_THRESHOLD = 10
    }
}
