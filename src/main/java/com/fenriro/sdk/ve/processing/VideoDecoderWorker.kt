/*
 * Runs one video decoder for a single recorded range and forwards every decoded frame, seek,
 * finish or error to a Callback. At construction it asks the callback whether to use texture
 * output, then builds either a GL texture with a SurfaceTexture and Surface or a byte-buffer
 * output, creates the decoder on it and seeks to the range's start. Rotation and draw params from
 * the current range are applied to the decode params once the format loads, and again on every
 * range update. decode() then plays until the decoder returns, and dispose() detaches the surface
 * path and hands its GL objects back to the caller.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.MediaDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import java.io.IOException
import java.nio.ByteBuffer

internal class VideoDecoderWorker(
    context: Context,
    videoDecoderFactory: VideoDecoderFactory,
    private val surfaceLockFactory: () -> DecoderOutputSurface.SurfaceOutputLock,
    drawSize: Size,
    videoRange: VideoRecordRange,
    val callback: Callback,
    drawThreadHandler: Handler?
) {

    /**
     * The GL objects created for texture output, which dispose() returns for the caller to
     * release.
     */
    data class ResourcesToClear(
        val texture: Int,
        val surfaceTexture: SurfaceTexture,
        val surfaceLock: DecoderOutputSurface.SurfaceOutputLock,
        val surface: Surface
    )

    companion object {
        private const val TAG = "VideoDecoderWorker"
        /**
         * Shared across instances, so each worker in the process gets a distinct id, starting at
         * 1.
         */
        private val idGenerator = java.util.concurrent.atomic.AtomicInteger()
    }

    /**
     * Set only by the decoder's onVideoFormatLoaded; reading it earlier throws, which is why
     * updateVideoRange checks isInitialized.
     */
    lateinit var decodeParams: DecodeParams

    @Volatile
    var latestSeekPositionUs: Long = 0
        private set

    @Volatile
    var isStopRequested: Boolean = false
        private set

    @Volatile
    var videoRange: VideoRecordRange = videoRange
        private set

    @Volatile
    var videoRangeTimestampsUs: LongRange = LongRange.EMPTY

    val id = idGenerator.incrementAndGet()

    private val videoDecoder: VideoDecoder

    private var resourcesToClear: ResourcesToClear? = null

    init {
        val formatListener = object : VideoDecoder.FormatListener {
            override fun onMetaReceived(rangeUs: LongRange, index: Int) {
                videoRangeTimestampsUs = rangeUs
            }

            override fun onSeekPerformed(positionUs: Long) {
                callback.onDataAvailable(this@VideoDecoderWorker, DecodedData.SeekPerformed(positionUs))
            }

            override fun onVideoFormatLoaded(params: DecodeParams) {
                decodeParams = params
                // Range rotation and draw params are applied to each freshly loaded format, so
                // values set earlier through updateVideoRange still take effect.
                decodeParams.applyExternalRotate(videoRange.rotation.angle)
                decodeParams.setDrawParams(videoRange.drawParams)
            }

            override fun requestDrawParams(): VideoDecoder.FormatListener.FormatDrawParams {
                return VideoDecoder.FormatListener.FormatDrawParams(videoRange.drawParams, drawSize)
            }
        }

        // The output must exist before the decoder is built, and the callback hears about it
        // before any frame can be produced.
        val selectedOutput = getPreferableDecoderOutput(drawThreadHandler)
        callback.onInitialized(selectedOutput)

        videoDecoder = videoDecoderFactory.getVideoDecoder(
            context,
            videoRange.sourceUri,
            selectedOutput,
            formatListener
        )
        // playFromMs is given in milliseconds; the decoder seeks in microseconds, so 1500 ms
        // becomes 1,500,000 us.
        videoDecoder.seekTo(CoreTimeUtils.milli2micro(videoRange.playFromMs))
    }


    private fun getPreferableDecoderOutput(drawThreadHandler: Handler?): DecoderOutputConfig {
        return when {
            callback.useTextureOutput() -> selectDecoderSurfaceOutput(drawThreadHandler)
            else -> selectDecoderBufferOutput()
        }
    }


    fun requestStop() {
        // The flag is raised before the decoder is told, so a reader who sees the decoder stop
        // also sees the flag.
        isStopRequested = true
        videoDecoder.requestStop()
    }

    fun seekTo(latestSeekPositionUs: Long) {
        videoDecoder.seekTo(latestSeekPositionUs)
        // Recorded after the decoder call, so the field holds the last position that was passed to
        // the decoder.
        this.latestSeekPositionUs = latestSeekPositionUs
    }

    fun dispose(): ResourcesToClear? {
        // Taking and nulling the field makes a second dispose() return null and skip the unlock;
        // buffer output never sets it, so it also returns null.
        val resources = resourcesToClear
        resourcesToClear = null

        // The listener is detached first so no Texture frame is delivered while the decoder is
        // being cleared; the texture, SurfaceTexture and Surface themselves are not released here.
        resources?.surfaceTexture?.setOnFrameAvailableListener(null)
        resources?.surfaceLock?.unlock()
        videoDecoder.clear()

        return resources
    }

    override fun toString(): String {
        return "DecoderWorker(id=$id)"
    }

    /**
     * Equality and hashing use only the id, so two workers for the same range are still distinct
     * keys.
     */
    override fun hashCode() = id

    override fun equals(other: Any?) = when {
        this === other -> true
        other?.javaClass != VideoDecoderWorker::class.java -> false
        else -> id == (other as VideoDecoderWorker).id
    }

    fun decode() {
        // Cleared on each run so that a stop requested during an earlier run does not carry over.
        isStopRequested = false

        val playResult = videoDecoder.play()

        val decodeData = when (playResult) {
            // Any result other than FINISHED is reported as an error, including a stop.
            MediaDecoder.PlayResult.FINISHED -> DecodedData.Finish
            else -> DecodedData.Error(IOException("Cant decode"))
        }

        callback.onDataAvailable(this, decodeData)
    }

    private fun selectDecoderBufferOutput(): DecoderOutputBuffer {
        val decoderOutput = DecoderOutputBuffer(object : DecoderOutputBuffer.FrameListener {
            override fun onVideoBufferDecoded(
                params: DecodeParams,
                bufferIndex: Int,
                data: ByteBuffer,
                timestamp: Long,
                flags: Int
            ) {
                // bufferIndex is handed back to the decoder later through releaseBuffer.
                val decodedData = DecodedData.Buffer(
                    params,
                    bufferIndex,
                    data,
                    timestamp,
                    flags
                )
                callback.onDataAvailable(
                    this@VideoDecoderWorker,
                    decodedData
                )
            }
        })
        return decoderOutput
    }

    private fun selectDecoderSurfaceOutput(drawThreadHandler: Handler?): DecoderOutputSurface {
        val texture = BnBGLUtils.createExternalTextureObject()
        val surfaceTexture = SurfaceTexture(texture)
        val surfaceLock = surfaceLockFactory.invoke()
        val timestampRetriever = DecoderOutputSurface.TimestampRetriever()

        surfaceTexture.setOnFrameAvailableListener({
            // The texture is latched here only when a draw thread handler is given; otherwise
            // updateTexImage is left to the receiver of the Texture data.
            if (drawThreadHandler != null) {
                it.updateTexImage()
            }
            // Taken from the retriever at callback time, so it is the timestamp of the latest
            // frame the decoder reports.
            val frameTimestampUs = timestampRetriever.latestFrameTimestampUs
            val decodedData = DecodedData.Texture(
                texName = texture,
                surface = it,
                lock = surfaceLock,
                presentationTimeUs = frameTimestampUs,
                params = decodeParams
            )
            callback.onDataAvailable(this, decodedData)
            // The lock is told only after the callback has had the frame.
            surfaceLock.onFrameReceived()
        }, drawThreadHandler)

        val surface = Surface(surfaceTexture)

        // Kept so dispose() can detach the listener, unlock the lock and return these objects.
        resourcesToClear = ResourcesToClear(
            texture = texture,
            surfaceTexture = surfaceTexture,
            surfaceLock = surfaceLock,
            surface = surface
        )

        return DecoderOutputSurface(
            surface = surface,
            lock = surfaceLock,
            timestampRetriever = timestampRetriever
        )
    }

    fun updateVideoRange(newRange: VideoRecordRange) {
        videoRange = newRange
        // Before the format loads there are no params yet; the new range is picked up by
        // onVideoFormatLoaded instead.
        if (::decodeParams.isInitialized) {
            decodeParams.applyExternalRotate(videoRange.rotation.angle)
            decodeParams.setDrawParams(videoRange.drawParams)
        }
    }

    fun releaseBuffer(outputBufferId: Int) {
        videoDecoder.releaseBuffer(outputBufferId)
    }

    interface Callback {
        fun useTextureOutput(): Boolean
        fun onDataAvailable(worker: VideoDecoderWorker, data: DecodedData)
        fun onInitialized(selectedOutput: DecoderOutputConfig) {}
    }
}
