/*
 * The current draft counts as in edit only while it has a parent draft.
 */
@file:JvmName("DraftManagerKt")

package com.fenriro.sdk.core.data

@get:JvmName("isCurrentDraftInEdit")
val DraftManager.isCurrentDraftInEdit: Boolean
    get() = current.value.parent != null
