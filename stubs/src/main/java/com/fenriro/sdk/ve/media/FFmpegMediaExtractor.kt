/*
 * STAND-IN for the SDK's FFmpeg-based extractor, whose native FFmpeg library cannot be had. It
 * reads the same track through Android's MediaExtractor.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.IOException

/**
 * Reads the first video (or audio) track of a file: sample times, sync frames, the track format.
 */
class FFmpegMediaExtractor private constructor(
    private val extractor: MediaExtractor,
    private val track: Int,
) {

    val trackFormat: MediaFormat
        get() = extractor.getTrackFormat(track)

    /** Time of the current sample in µs, or -1 at the end. */
    val sampleTime: Long
        get() = extractor.sampleTime

    /** Goes to the sync sample at or before [timeUs]. */
    fun seekTo(timeUs: Long) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    }

    /** False at the end of the track. */
    fun advance(): Boolean = extractor.advance()

    fun isKeyFrame(): Boolean = extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0

    fun release() {
        extractor.release()
    }

    companion object {
        /** Null when the file cannot be read or has no track of the kind asked for. */
        @JvmStatic
        fun getInstance(context: Context, uri: Uri, video: Boolean): FFmpegMediaExtractor? {
            val extractor = MediaExtractor()
            return try {
                extractor.setDataSource(context, uri, null)
                val prefix = if (video) "video/" else "audio/"
                val track = (0 until extractor.trackCount).firstOrNull { index ->
                    extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).orEmpty().startsWith(prefix)
                }
                if (track == null) {
                    extractor.release()
                    null
                } else {
                    extractor.selectTrack(track)
                    FFmpegMediaExtractor(extractor, track)
                }
            } catch (e: IOException) {
                extractor.release()
                null
            }
        }
    }
}
