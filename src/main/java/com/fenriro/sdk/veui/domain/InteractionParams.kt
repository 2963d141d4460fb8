/*
 * Holds what the author entered for each kind of interaction sticker as a sealed hierarchy, where
 * every subclass fixes its kind through a getter. The base appearance defaults to null and only
 * Quiz and Question replace it through their constructors, so Poll and Interest always report
 * null.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/**
 * What the author entered into an interaction sticker, by kind. [appearanceParams] are the chosen
 * colours of the kinds that offer them.
 */
sealed class InteractionParams {
    abstract val type: InteractionOnVideoType
    open val appearanceParams: InteractionOnVideoAppearanceParams? = null

    /**
     * Every text defaults to empty, so a new poll can be made with no arguments.
     */
    data class Poll(
        val question: String = "",
        val positiveAnswer: String = "",
        val negativeAnswer: String = ""
    ) : InteractionParams() {
        override val type: InteractionOnVideoType get() = InteractionOnVideoType.POLL
    }

    /**
     * Unlike the other kinds, Interest has no default and must be built with its data.
     */
    data class Interest(val interestData: InterestData) : InteractionParams() {
        override val type: InteractionOnVideoType get() = InteractionOnVideoType.INTEREST
    }

    data class Quiz(
        val question: String = "",
        val answers: List<QuizData> = emptyList(),
        override val appearanceParams: InteractionOnVideoAppearanceParams? = null
    ) : InteractionParams() {
        override val type: InteractionOnVideoType get() = InteractionOnVideoType.QUIZ
    }

    data class Question(
        override val appearanceParams: InteractionOnVideoAppearanceParams? = null
    ) : InteractionParams() {
        override val type: InteractionOnVideoType get() = InteractionOnVideoType.QUESTION
    }
}
