package com.fenriro.sdk.core.data

import android.content.Intent
import kotlinx.coroutines.flow.StateFlow

internal interface DraftsHelper {
    /**
     * State that contains information about all drafts.
     */
    val allDrafts: StateFlow<List<Draft>>

    /**
     * The result is an Intent, so the caller decides how to launch it.
     */
    fun openLastDraft(): Intent

    fun openDraft(draft: Draft): Intent

    fun delete(draft: Draft)

    fun deleteAll()
}
