package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/**
 * The looks offered for quiz and question stickers, as colour resources: a white card with dark
 * text first (the default, taken as the first item), then light-to-dark gradients with white text.
 */
class InteractionOnVideoAppearanceParamsProvider {

    fun provideAppearanceParams(): List<InteractionOnVideoAppearanceParams> =
        listOf(
            InteractionOnVideoAppearanceParams(
                Background.Solid(R.color.white),
                R.color.interaction_on_video_hint_for_white,
                R.color.black,
                R.color.interaction_on_video_answer_bg_for_white
            )
        ) + GRADIENTS.map { (light, dark) ->
            InteractionOnVideoAppearanceParams(
                Background.Gradient(light, dark),
                R.color.interaction_on_video_hint_for_any,
                R.color.white,
                R.color.interaction_on_video_answer_bg_for_any
            )
        }

    private companion object {
        val GRADIENTS = listOf(
            R.color.interaction_on_video_black_light to R.color.interaction_on_video_black_dark,
            R.color.interaction_on_video_blue_light to R.color.interaction_on_video_blue_dark,
            R.color.interaction_on_video_purple_light to R.color.interaction_on_video_purple_dark,
            R.color.interaction_on_video_pink_light to R.color.interaction_on_video_pink_dark,
            R.color.interaction_on_video_orange_light to R.color.interaction_on_video_orange_dark
        )
    }
}
