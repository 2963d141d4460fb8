package com.fenriro.sdk.playback.pip

import android.content.Context
import android.opengl.GLES20
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.avplayer.withLock
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.ext.VideoEditorUtils
import com.fenriro.sdk.ve.gl.GLSimpleDrawer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

/**
 * Picture-in-picture source played by the SDK's own decoder player on a thread of its own, whose
 * EGL context shares the render thread's [sharedEgl]. Each decoded frame is drawn into an
 * offscreen buffer of [drawSize]; the render thread composes that buffer's texture. Between
 * update and onUpdateFinished the render thread reads the buffer, so no frame is drawn into it
 * meanwhile. While recording, the sound goes to the sender given to play, stamped from its offset.
 *
 * The render thread talks to [source]: its commands are posted to this thread.
 */
class AVPlayerPiPSource(
    private val context: Context,
    private val sharedEgl: EglCore,
    private val drawSize: Size,
) : Thread(TAG) {

    val audioEncodeParams = AudioEncodeSourceParams.BufferAudio()

    val type = PiPParamsSourceType.EXTRA

    private val startLatch = CountDownLatch(1)
    private var handler: PictureInPictureSource? = null

    /**
     * The face of this source for the render thread. Waits until the thread has started.
     */
    val source: PictureInPictureSource
        get() {
            startLatch.await()
            return requireNotNull(handler)
        }

    private var looper: Looper? = null
    private val bufferLock = Semaphore(1)
    private var eglCore: EglCore? = null
    private var eglSurface: OffscreenSurface? = null
    private var buffer: RenderBuffer? = null
    private var drawer: GLSimpleDrawer? = null
    private var player: PlayerWrapper? = null
    private var inputs: List<PictureInPictureSourceParams> = emptyList()
    private var rangeDurationsMs: List<LongRange> = emptyList()

    @Volatile
    private var drawData: PictureInPictureDrawData? = null

    @Volatile
    private var isFrameDrawn = false

    @Volatile
    private var audioSender: AudioDataSender? = null

    @Volatile
    private var audioOffset = Rational(0)

    private val videoListener = object : PlayerVideoFrameListener {
        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            // A null frame only says the last one is gone; the buffer keeps its copy of it.
            frame ?: return
            val target = buffer ?: return
            val currentDrawer = drawer ?: return
            bufferLock.withLock {
                BnBGLUtils.bindFrameBuffer(drawSize, target)
                GLES20.glClearColor(0f, 0f, 0f, 1f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                when (frame) {
                    is PlayerVideoFrameListener.Frame.Rgb -> currentDrawer.drawExternal(frame.params, frame.tex)
                    is PlayerVideoFrameListener.Frame.Yuv -> currentDrawer.draw(frame.params, frame.textures)
                }
                // The render thread samples the texture from its own context right after.
                GLES20.glFinish()
            }
            isFrameDrawn = true
        }
    }

    private val audioListener = object : PlayerAudioFrameListener {
        override fun onAudioFrameReceived(holder: AudioSamplesHolder) {
            audioSender?.sendAudioData(
                audioEncodeParams.id,
                holder.createCopy(timestampSec = audioOffset + holder.timestampSec)
            )
        }

        // Samples go to the sender as they come, so none are held here to drop.
        override fun flush() = Unit
    }

    override fun run() {
        Looper.prepare()
        looper = Looper.myLooper()
        handler = SourceHandler(this)
        startLatch.countDown()
        Looper.loop()
    }

    fun init() {
        val egl = EglCore(sharedEgl.eglContext, EglCore.FLAG_TRY_GLES3)
        eglCore = egl
        eglSurface = OffscreenSurface(egl, 1, 1).apply { makeCurrent() }
        val renderBuffer = RenderBuffer.prepareFrameBuffer(drawSize.width, drawSize.height, false)
        buffer = renderBuffer
        drawer = GLSimpleDrawer()
        drawData = PictureInPictureDrawData(
            renderBuffer.textureId,
            false,
            false,
            BnBGLUtils.getNewIdentityMatrix(),
            drawSize.width,
            drawSize.height
        )
        player = AVPlayerFactory(context, AVPlayerAudioOutputType.AUDIO_TRACK).providePlayerWrapper().apply {
            init(videoListener, audioListener)
            setDrawSize(drawSize)
        }
        putInputs()
    }

    fun input(files: List<PictureInPictureSourceParams>) {
        inputs = files
        // Inputs that come before init are put on init.
        if (player != null) putInputs()
    }

    private fun putInputs() {
        val currentPlayer = player ?: return
        val ranges = inputs.mapNotNull { params ->
            VideoEditorUtils.createVideoRecordRange(params.uri, context, false, false)
                ?.copy(type = VideoSourceType.PIP)
        }
        rangeDurationsMs = currentPlayer.putVideoRanges(ranges, null)
        // The volume of the first input, within 0..1, is the volume of all.
        setVolume(inputs.firstOrNull()?.playbackVolume ?: 1f)
    }

    /**
     * True once a frame has been drawn into the buffer.
     */
    fun isReadyToPlay(): Boolean = isFrameDrawn

    fun prepareToPlay() {
        player?.rewind()
    }

    fun play(sender: AudioDataSender?, offsetUs: Long) {
        audioSender = sender
        audioOffset = Rational(offsetUs, MICROS_IN_SECOND)
        player?.play(false)
    }

    fun stopPlayback() {
        player?.pause()
    }

    /**
     * Seeks the videos, one after the other, to [offsetUs] modulo their total length.
     */
    fun seekTo(offsetUs: Long) {
        val currentPlayer = player ?: return
        val durations = rangeDurationsMs.map { it.last - it.first }
        val totalMs = durations.sum()
        if (totalMs <= 0) return
        var positionMs = (offsetUs / 1000) % totalMs
        var window = 0
        while (positionMs >= durations[window]) {
            positionMs -= durations[window]
            window++
        }
        currentPlayer.seekTo(TimeBundle(window, positionMs.toInt()))
    }

    fun setVolume(volume: Float) {
        player?.setVideoVolume(volume.coerceIn(0f, 1f))
    }

    /**
     * The buffer with the latest frame. The render thread holds it until onUpdateFinished.
     */
    fun update(): PictureInPictureDrawData {
        bufferLock.acquire()
        return requireNotNull(drawData)
    }

    fun onUpdateFinished() {
        bufferLock.release()
    }

    fun release(onReleased: () -> Unit) {
        val currentPlayer = player
        player = null
        if (currentPlayer != null) currentPlayer.release(onReleased) else onReleased()
    }

    /**
     * Frees the GL objects and ends the thread's loop.
     */
    fun shutdown() {
        drawData = null
        drawer?.release()
        buffer?.release()
        eglSurface?.release()
        eglCore?.release()
        drawer = null
        buffer = null
        eglSurface = null
        eglCore = null
        looper?.quit()
    }

    private companion object {
        const val TAG = "AVPlayerPiPSource"
        const val MICROS_IN_SECOND = 1_000_000L
    }
}
