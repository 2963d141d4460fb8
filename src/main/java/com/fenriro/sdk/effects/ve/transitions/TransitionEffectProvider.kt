package com.fenriro.sdk.effects.ve.transitions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.effects.ve.VideoEffectProvider

/**
 * A transition between two clips, as offered in the trimmer: [thumbRes] is its picture in the
 * list and [titleRes] its title there, 0 for none.
 */
class TransitionEffectProvider<out T : Any>(
    id: String,
    @StringRes nameRes: Int,
    @DrawableRes iconRes: Int,
    @DrawableRes val thumbRes: Int,
    @StringRes val titleRes: Int,
    clazz: Class<out T>,
    factory: () -> T
) : VideoEffectProvider<T>(id, nameRes, iconRes, com.fenriro.sdk.effects.ve.R.color.effect_default_color, clazz, factory)
