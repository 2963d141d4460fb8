package com.fenriro.sdk.core.encoding

import android.net.Uri

/**
 * Audio of a recording: the sources mixed into it and, unless [Uri.EMPTY], a file that receives a
 * copy of the encoded audio alone.
 */
class AudioEncodeData(
    val sources: List<AudioEncodeSourceParams>,
    val extraAudioSourceUri: Uri
) {

    /**
     * True when the recording has no audio track.
     */
    fun isEmpty(): Boolean = sources.isEmpty()

    companion object {

        /**
         * No audio.
         */
        @JvmStatic
        val empty = AudioEncodeData(emptyList(), Uri.EMPTY)

        /**
         * One pushed source; the audio is also written alone to [extraAudioUri] unless it is
         * [Uri.EMPTY].
         */
        @JvmStatic
        fun getSingleBufferSource(extraAudioUri: Uri): AudioEncodeData =
            AudioEncodeData(listOf(AudioEncodeSourceParams.BufferAudio()), extraAudioUri)
    }
}
