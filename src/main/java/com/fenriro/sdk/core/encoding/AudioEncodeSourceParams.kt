package com.fenriro.sdk.core.encoding

import android.media.MediaRecorder
import android.os.ParcelUuid
import java.util.UUID

/**
 * An audio input of a recording. Each has an id that its samples are sent under.
 */
sealed class AudioEncodeSourceParams {

    abstract val id: ParcelUuid

    /**
     * The microphone, read by the encoder's audio thread itself.
     */
    class Mic @JvmOverloads constructor(
        val settings: MicSettings,
        override val id: ParcelUuid = ParcelUuid(UUID.randomUUID())
    ) : AudioEncodeSourceParams()

    /**
     * Samples pushed by the producer through an [AudioDataSender].
     */
    class BufferAudio @JvmOverloads constructor(
        override val id: ParcelUuid = ParcelUuid(UUID.randomUUID())
    ) : AudioEncodeSourceParams()

    /**
     * How the microphone is opened.
     *
     * @param audioSource one of [MediaRecorder.AudioSource]
     * @param echoCanceler whether to cancel sound played by the device (e.g. a picture-in-picture
     * video) from the microphone signal
     */
    data class MicSettings @JvmOverloads constructor(
        val audioSource: Int = MediaRecorder.AudioSource.CAMCORDER,
        val echoCanceler: Boolean = false
    )
}
