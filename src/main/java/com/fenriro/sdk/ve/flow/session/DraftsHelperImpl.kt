/*
 * Publishes the draft manager's drafts without the current one, newest first, as a StateFlow
 * started eagerly on the main dispatcher, and turns drafts into intents for VideoCreationActivity.
 * Deletes look a draft up in that filtered list first, so only drafts it holds reach the manager.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.content.Intent
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

internal class DraftsHelperImpl(
    private val context: Context,
    private val draftManager: DraftManager
) : DraftsHelper {

    /**
     * Computed once from the manager's present values so the flow already holds a filtered list
     * before combine first emits.
     */
    private val initialDrafts = draftManager.allDrafts.value - draftManager.current.value

    override val allDrafts: StateFlow<List<Draft>> = combine(
        draftManager.allDrafts, draftManager.current
    ) { drafts, current ->
        drafts - current
    }.stateIn(
        scope = CoroutineScope(Dispatchers.Main),
        started = SharingStarted.Eagerly,
        initialValue = initialDrafts
    )

    // Drops every draft that is the same as [draft] and orders the rest newest first
    private operator fun List<Draft>.minus(draft: Draft): List<Draft> =
        filter { !it.sameAs(draft) }.sortedByDescending(Draft::creationTimestampMs)

    override fun delete(draft: Draft) {
        val draftInList = allDrafts.value.firstOrNull { it.sameAs(draft) }

        // Passes the caller's draft, not the matched list entry, to the manager.
        draftInList?.let { draftManager.delete(draft) }
    }

    override fun deleteAll() {
        allDrafts.value.forEach(::delete)
    }

    override fun openDraft(draft: Draft): Intent {
        return VideoCreationActivity.startFromDrafts(context, draft)
    }

    override fun openLastDraft(): Intent {
        // Null on an empty list, and it is passed on to startFromDrafts as is.
        val lastDraft = allDrafts.value.maxByOrNull(Draft::creationTimestampMs)

        return VideoCreationActivity.startFromDrafts(context, lastDraft)
    }
}
