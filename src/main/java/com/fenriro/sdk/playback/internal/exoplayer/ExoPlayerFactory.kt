/*
 * Builds a new VideoExoPlayerWrapper on each request, calling the duration-helper provider every
 * time so each wrapper gets whatever helper it returns then.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.ve.ext.DurationHelper

/** Implementation of internal factory which provide exoplayer-based wrapper  */
internal class ExoPlayerFactory(
    private val context: Context,
    private val provideDurationHelper: () -> DurationHelper
) : PlayerWrapperFactory {

    override fun providePlayerWrapper(): VideoExoPlayerWrapper =
        VideoExoPlayerWrapper(context = context, durationHelper = provideDurationHelper())
}
