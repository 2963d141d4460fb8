/*
 * Provides music tracks that never arrive: requestContent always returns null, and handleResult
 * ignores the host, the intent and the block.
 */
package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.fenriro.sdk.core.data.TrackData

import java.lang.ref.WeakReference

/**
 * [ContentFeatureProvider] implementation for music tracks that just does nothing and returns `null`.
 */
class SimpleMusicTrackProvider : ContentFeatureProvider<TrackData, Fragment> {

    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData>? = null

    /**
     * The block is never invoked, so a caller waiting on it gets no track.
     */
    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) = Unit
}
