/*
 * Runs audio export on its own thread: a continuous decode work decodes every given audio, and
 * each decoded chunk is pushed straight into the encoder. When decoding returns, encoding is
 * stopped and then the listener is told audio is finished, in that order.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.os.ParcelUuid

import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.ContinuousAudioDecodeWork
import com.fenriro.sdk.ve.media.TrackAudioFormatter

import java.nio.Buffer

internal class ExportAudioThread(
    context: Context,
    audios: List<MusicEffect>,
    private val encoder: AudioEncoderThread.Encoder,
    private val listener: AudioEncoderThread.EncoderListener,
    /** Maps audio uuid to its track audio formatter */
    private val audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap(),
) : Thread("ExportAudioThread"), AudioEncoderThread {

    private val decodeWork by lazy {
        ContinuousAudioDecodeWork(context, audios, {
            (it.buffer as Buffer).rewind()
            encoder.processBuffer(
                it.buffer,
                CoreTimeUtils.second2micro(it.timestampSec.toDouble())
            )
            it.release()
        }, audioFormatters)
    }

    override val sender: AudioDataSender?
        get() = null

    override fun requestStop() {
        decodeWork.requestStop()
    }

    override fun run() {
        decodeWork.decode()
        encoder.stopEncoding()
        listener.onAudioEncodingFinished()
    }
}
