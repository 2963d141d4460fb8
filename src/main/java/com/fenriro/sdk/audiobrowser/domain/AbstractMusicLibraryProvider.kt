package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryArgs
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import java.lang.ref.WeakReference

/**
 * Music tracks from the music library: a request always asks for the library's screen, which is
 * opened on the host fragment as a [MusicLibraryBottomSheet]. The sheet hands the chosen track to
 * the host itself, as its OnMusicTrackHandler.
 */
abstract class AbstractMusicLibraryProvider : ContentFeatureProvider<TrackData, Fragment> {

    /**
     * Whether the library is opened for the editor's recommended sound.
     */
    abstract val fromRecommendedSound: Boolean

    // The request extras (ProvideTrackContract) travel on the intent to handleResult.
    override fun requestContent(context: Context, input: Bundle): ContentFeatureProvider.Result<TrackData> =
        ContentFeatureProvider.Result.RequestUi(Intent().putExtras(input))

    override fun handleResult(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        val host = hostFragment.get() ?: return
        @Suppress("DEPRECATION")
        val args = MusicLibraryArgs(
            lastTrack = intent.getParcelableExtra(ProvideTrackContract.EXTRA_LAST_TRACK),
            trackType = intent.getStringExtra(ProvideTrackContract.EXTRA_TRACK_TYPE)
                ?.let { TrackType.valueOf(it) } ?: TrackType.ALL,
            minTrackDurationMs = intent.getLongExtra(ProvideTrackContract.EXTRA_LIMIT_MIN_DURATION_MS, 0L),
            videoDurationMs = intent.getLongExtra(ProvideTrackContract.EXTRA_LIMIT_MAX_DURATION_MS, 0L),
            fromRecommendedSound = fromRecommendedSound
        )
        MusicLibraryBottomSheet.newInstance(args).show(host.childFragmentManager, MusicLibraryBottomSheet.TAG)
    }
}
