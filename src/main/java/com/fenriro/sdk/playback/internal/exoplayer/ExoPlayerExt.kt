/*
 * Converts an ExoPlayer PlaybackException into the module's PlaybackError.Video types, keeping the
 * error code name and choosing the message by failure type.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import com.fenriro.sdk.playback.PlaybackError
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException

/** Map exoplayer playback exception to player module one  */
internal fun PlaybackException.mapToPlaybackError() =
    if (this !is ExoPlaybackException) {
        // A plain PlaybackException has no ExoPlayer type, so it becomes Other with its own
        // message.
        PlaybackError.Video.Other(
            errorCodeName = errorCodeName,
            message = message
        )
    } else {
        when (type) {
            // Source, renderer and unexpected errors take the message of their wrapped cause,
            // while remote and unrecognised types keep the outer exception's message.
            ExoPlaybackException.TYPE_SOURCE -> PlaybackError.Video.Source(
                errorCodeName = errorCodeName,
                message = sourceException.message
            )
            ExoPlaybackException.TYPE_RENDERER -> PlaybackError.Video.Renderer(
                errorCodeName = errorCodeName,
                message = rendererException.message
            )
            ExoPlaybackException.TYPE_REMOTE -> PlaybackError.Video.Remote(
                errorCodeName = errorCodeName,
                message = message
            )
            ExoPlaybackException.TYPE_UNEXPECTED -> PlaybackError.Video.Unexpected(
                errorCodeName = errorCodeName,
                message = unexpectedException.message
            )
            else -> PlaybackError.Video.Other(
                errorCodeName = errorCodeName,
                message = message
            )
        }
    }
