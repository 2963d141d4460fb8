/*
 * Fixes the set of text colors, each tied to an Android color resource, and the rules for picking
 * and pairing them. getPairColor chooses one of two companion maps by side and looks up this
 * entry. findByColor goes the other way, from a stored resource id back to an entry. The picker
 * list, the pair maps and the default all refer to DEFAULT_FOREGROUND.
 */
package com.fenriro.sdk.veui.domain.jallalio

import androidx.annotation.ColorRes
import com.fenriro.sdk.veui.R

/**
 * Color set that is used for filling text's foreground and background.
 * Each color is represented by its [colorRes] value.
 */
internal enum class JallaLioColor(
    @ColorRes
    val colorRes: Int
) {
    WHITE(R.color.text_on_video_white),

    BLACK(R.color.text_on_video_black),

    YELLOW(R.color.text_on_video_yellow),

    RED(R.color.text_on_video_red),

    BLUE(R.color.text_on_video_blue),

    GREEN_NEON(R.color.text_on_video_greenNeon),

    DARK_BLUE(R.color.text_on_video_darkBlue),

    PURPLE(R.color.text_on_video_purple),

    MINT_GREEN(R.color.text_on_video_mintGreen),

    LIGHT_RED(R.color.text_on_video_lightRed),

    MAIN_GRAY(R.color.text_on_video_mainGray),

    TRANSPARENT(R.color.text_on_video_transparent),

    PINK(R.color.text_on_video_pink),

    BROWN(R.color.text_on_video_brown),

    GRAY(R.color.text_on_video_gray),
    ;

    /**
     * Returns the color paired with this one for the foreground or the background.
     */
    fun getPairColor(isForForeground: Boolean): JallaLioColor {
        // isForForeground true selects the map in which every key gives TRANSPARENT.
        val pairs = if (isForForeground) foregroundColorPairs else backgroundColorPairs
        // getValue throws NoSuchElementException for a missing key. Only the 14 entries other than
        // TRANSPARENT are keys, so calling this on TRANSPARENT throws.
        return pairs.getValue(this)
    }

    companion object {
        /**
         * WHITE; changing it changes every list and map below. availableColors holds 12 entries
         * and leaves out TRANSPARENT, MAIN_GRAY and BROWN, although the last two still have pairs.
         */
        val DEFAULT_FOREGROUND = WHITE

        /**
         * Colors available for selection.
         */
        val availableColors = arrayOf(
            DEFAULT_FOREGROUND,
            BLACK,
            RED,
            BLUE,
            PURPLE,
            GREEN_NEON,
            YELLOW,
            LIGHT_RED,
            MINT_GREEN,
            DARK_BLUE,
            PINK,
            GRAY,
        )

        private val foregroundColorPairs: Map<JallaLioColor, JallaLioColor> = mapOf(
            DEFAULT_FOREGROUND to TRANSPARENT,
            BLACK to TRANSPARENT,
            RED to TRANSPARENT,
            BLUE to TRANSPARENT,
            PURPLE to TRANSPARENT,
            GREEN_NEON to TRANSPARENT,
            YELLOW to TRANSPARENT,
            LIGHT_RED to TRANSPARENT,
            MINT_GREEN to TRANSPARENT,
            DARK_BLUE to TRANSPARENT,
            PINK to TRANSPARENT,
            MAIN_GRAY to TRANSPARENT,
            BROWN to TRANSPARENT,
            GRAY to TRANSPARENT
        )

        /**
         * Background pairs: WHITE, YELLOW and BROWN give BLACK, and every other key gives WHITE.
         * For example, YELLOW.getPairColor(false) is BLACK and BLACK.getPairColor(false) is WHITE.
         */
        private val backgroundColorPairs: Map<JallaLioColor, JallaLioColor> = mapOf(
            DEFAULT_FOREGROUND to BLACK,
            BLACK to DEFAULT_FOREGROUND,
            RED to DEFAULT_FOREGROUND,
            BLUE to DEFAULT_FOREGROUND,
            PURPLE to DEFAULT_FOREGROUND,
            GREEN_NEON to DEFAULT_FOREGROUND,
            YELLOW to BLACK,
            LIGHT_RED to DEFAULT_FOREGROUND,
            MINT_GREEN to DEFAULT_FOREGROUND,
            DARK_BLUE to DEFAULT_FOREGROUND,
            PINK to DEFAULT_FOREGROUND,
            MAIN_GRAY to DEFAULT_FOREGROUND,
            BROWN to BLACK,
            GRAY to DEFAULT_FOREGROUND
        )

        fun findByColor(@ColorRes colorRes: Int, defaultColor: JallaLioColor): JallaLioColor {
            // Scans the entries in declaration order and takes the first with this resource id. An
            // id no entry uses returns defaultColor.
            return values().firstOrNull { it.colorRes == colorRes } ?: defaultColor
        }
    }
}
