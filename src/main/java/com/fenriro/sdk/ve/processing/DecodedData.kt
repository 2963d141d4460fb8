/*
 * Closed set of results a decoder hands on: an output buffer with its index, timestamp and flags,
 * a seek position, a surface texture with its output lock, the payload-free Finish marker, or a
 * wrapped exception, which consumers can match on exhaustively.
 */
package com.fenriro.sdk.ve.processing

import android.graphics.SurfaceTexture
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.nio.ByteBuffer

sealed class DecodedData {
    data class Buffer(
        val params: DecodeParams,
        val dataIndex: Int,
        val data: ByteBuffer,
        val presentationTimeUs: Long,
        val flags: Int
    ) : DecodedData()

    data class SeekPerformed(val seekPositionUs: Long) : DecodedData()

    data class Texture(
        val texName: Int,
        val surface: SurfaceTexture,
        val lock: DecoderOutputSurface.SurfaceOutputLock,
        val presentationTimeUs: Long,
        val params: DecodeParams
    ) : DecodedData()

    object Finish : DecodedData()

    data class Error(val exception: Exception) : DecodedData()
}
