package com.fenriro.sdk.core.data

import kotlinx.coroutines.flow.StateFlow

/**
 * Defaults of copy and delete read current.value at each call, so they act on whichever draft is
 * current at that moment.
 */
interface DraftManager : StorageProviderFactory {

    /**
     * Latest draft state
     */
    val current: StateFlow<Draft>
    val allDrafts: StateFlow<List<Draft>>

    /**
     * Generate new draft
     */
    fun addNewDraft(): Draft

    /**
     * Set the given draft as current draft
     *
     * @param draft draft to activate
     * */
    fun setCurrentDraft(draft: Draft, isInEdit: Boolean = false, notify: Boolean = true)

    /**
     * Saving draft changes
     */
    fun update(draft: Draft)

    /**
     *
     * Copies the given draft.
     *
     * @param draft source draft
     *
     */
    fun copy(draft: Draft = current.value, overwriteCover: Boolean = false): Draft

    /**
     * Remove given draft.
     */
    fun delete(target: Draft = current.value)

    fun resetPreviousDraft()
}
