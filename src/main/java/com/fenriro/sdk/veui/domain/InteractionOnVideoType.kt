package com.fenriro.sdk.veui.domain

import android.content.Context
import androidx.annotation.DrawableRes
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

/**
 * The kinds of interaction stickers the author can put on a video.
 */
enum class InteractionOnVideoType {
    POLL,
    INTEREST,
    QUIZ,
    QUESTION
}

/**
 * The picture of this kind in the list of interactions, as the theme of [context] sets it for the
 * kind (0 when the theme sets none).
 */
@DrawableRes
fun InteractionOnVideoType.getBgResIdForInteractionType(context: Context): Int =
    context.getResIdFromAttr(
        when (this) {
            InteractionOnVideoType.POLL -> R.attr.interactions_list_poll
            InteractionOnVideoType.INTEREST -> R.attr.interactions_list_interest
            InteractionOnVideoType.QUIZ -> R.attr.interactions_list_quiz
            InteractionOnVideoType.QUESTION -> R.attr.interactions_list_question
        }
    )
