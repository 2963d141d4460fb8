package com.fenriro.sdk.core.data

/**
 * Receives the draft the user chose on the drafts screen.
 */
interface OnDraftResultHandler {
    fun handleCurrentDraftChanged(selectedDraft: Draft)
}
