package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ui.interaction.InterestResult

/**
 * Suggests interests for what the user types on the interest sticker: the topics of its catalogue
 * that start with the query come first, then those that contain it, case ignored, at most
 * [MAX_SUGGESTIONS]. A query that matches nothing is a Failure with [InterestLoadingException].
 */
class InterestLoader {

    fun loadInterests(query: String): InterestResult {
        val text = query.trim()
        val matches = TOPICS.filter { it.startsWith(text, ignoreCase = true) } +
            TOPICS.filter { !it.startsWith(text, ignoreCase = true) && it.contains(text, ignoreCase = true) }
        return if (text.isEmpty() || matches.isEmpty()) {
            InterestResult.Failure(InterestLoadingException(query))
        } else {
            InterestResult.Success(matches.take(MAX_SUGGESTIONS).map { InterestData(it) })
        }
    }

    private companion object {
        const val MAX_SUGGESTIONS = 10

        val TOPICS = listOf(
            "Animals", "Art", "Beauty", "Books", "Cars", "Cinema", "Comedy", "Cooking", "Dance",
            "Design", "DIY", "Fashion", "Fitness", "Food", "Football", "Gaming", "Gardening",
            "Health", "History", "Movies", "Music", "Nature", "Painting", "Pets", "Photography",
            "Science", "Sports", "Technology", "Travel", "Yoga"
        )
    }
}
