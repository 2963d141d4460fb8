/*
 * Drives the drafts screen by exposing the list of drafts other than the current one, deleting
 * drafts in the background and posting screen actions as Event-wrapped LiveData. Selecting a draft
 * and asking to remove one only emit actions. Actual deletion happens only through removeDraft.
 */
package com.fenriro.sdk.veui.ui.drafts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DraftsViewModel(
    val draftOptionsDialogProvider: PopUpDialogProvider,
    private val draftManager: DraftManager,
) : ViewModel() {

    /**
     * Recomputes whenever either flow emits, dropping drafts that are sameAs the current one and
     * ordering the rest newest first. asLiveData collects only while the LiveData has active
     * observers.
     */
    val draftsData: LiveData<List<Draft>> = draftManager.allDrafts
        .combine(draftManager.current) { allDrafs, current ->
            allDrafs.filter { !it.sameAs(current) }.sortedByDescending { it.creationTimestampMs }
        }
        .asLiveData()

    /**
     * Set through value, so the methods that post here must be called on the main thread.
     */
    private val _draftActionData: MutableLiveData<Event<DraftAction>> = MutableLiveData()

    val draftActionData: LiveData<Event<DraftAction>>
        get() = _draftActionData

    fun setCurrentDraft(draft: Draft) {
        // Does not touch DraftManager; it only tells the observer which draft was chosen.
        _draftActionData.value = Event(DraftAction.CurrentChanged(draft))
    }

    fun removeDraft(draft: Draft) {
        // Runs on the IO dispatcher and is cancelled if the ViewModel is cleared first.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            draftManager.delete(draft)
        }
    }

    /**
     * This only signals the intent, so the screen can confirm before calling removeDraft.
     */
    fun sendDraftRemoveIntentEvent(data: Draft) {
        _draftActionData.value = Event(DraftAction.RemoveIntent(data))
    }


    sealed class DraftAction {
        data class CurrentChanged(val draft: Draft) : DraftAction()
        data class RemoveIntent(val draft: Draft) : DraftAction()
    }
}
