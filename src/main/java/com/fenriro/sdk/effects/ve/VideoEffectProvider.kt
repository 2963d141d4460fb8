package com.fenriro.sdk.effects.ve

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.effects.EffectProvider

/**
 * An entry of the effect catalogue: how it is shown and how a new instance is made.
 *
 * @param id stable id of the effect, stored in sessions and given to the auto-cut theme engine
 * @param clazz class of the instances [provide] makes
 */
open class VideoEffectProvider<out T : Any>(
    val id: String,
    @StringRes val nameRes: Int,
    @DrawableRes val iconRes: Int,
    @ColorRes val colorRes: Int,
    val clazz: Class<out T>,
    private val factory: () -> T
) : EffectProvider<T> {

    override fun provide(): T = factory()
}
