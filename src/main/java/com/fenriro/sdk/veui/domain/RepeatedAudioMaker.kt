package com.fenriro.sdk.veui.domain

import android.net.Uri
import java.io.File

/**
 * Makes a track long enough for a video: the audio of a source played over and over.
 */
interface RepeatedAudioMaker {

    /**
     * Writes into [dest] the audio of [source] repeated from its start until it lasts
     * [durationMs]. Returns the Uri of [dest], or null when the audio could not be made.
     */
    fun makeRepeatedAudio(source: Uri, durationMs: Long, dest: File): Uri?
}
