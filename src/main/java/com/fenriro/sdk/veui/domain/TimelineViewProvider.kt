package com.fenriro.sdk.veui.domain

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import com.fenriro.sdk.veui.domain.effects.TimedEffect

/**
 * Makes the view that shows a timed effect on a timeline, with its background colour and outline.
 */
interface TimelineViewProvider {

    fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View

    /** Updates [view], made for [previousEffect], to show [newEffect]. */
    fun updateViewIfNeeded(
        view: View,
        newEffect: TimedEffect,
        previousEffect: TimedEffect,
        timeMsPerPixel: Double
    )

    @ColorInt
    fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int

    @DrawableRes
    fun provideBackgroundOutlineResource(view: View): Int

    /** [color] with its alpha replaced by [alpha], 0 (transparent) to 255 (opaque). */
    @ColorInt
    fun mutateColor(@ColorInt color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
