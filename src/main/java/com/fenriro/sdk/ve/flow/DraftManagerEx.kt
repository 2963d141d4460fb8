/*
 * Runs a block with the given draft temporarily set as current, then restores the previous current
 * draft, even if the block throws.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager

inline fun <T> DraftManager.runWithDraft(draft: Draft, block:()->T) : T {
    val current = this.current.value
    this.setCurrentDraft(draft, notify = false)
    try {
        return block.invoke()
    } finally {
        this.setCurrentDraft(current)
    }
}
