/*
 * Represents a sticker's state as either a finished Success carrying a Sticker or the single
 * InProgress object, with equality defined per branch.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.veui.domain.Sticker

sealed class StickerStatus {

    data class Success(val sticker: Sticker) : StickerStatus()

    object InProgress : StickerStatus()

    override fun equals(other: Any?): Boolean {
        return when (this) {
            is Success -> {
                if (other != null && other is Success) {
                    sticker == other.sticker
                } else {
                    false
                }
            }

            is InProgress -> {
                if (other != null && other is InProgress) {
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Hash uses only the runtime class, so values equal under equals always share a hash, though
     * every Success value shares the same one too.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
