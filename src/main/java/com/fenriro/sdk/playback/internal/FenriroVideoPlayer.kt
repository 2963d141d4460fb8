/*
 * Renders the editor preview on a single HandlerThread. Frames decoded by a PlayerWrapper are
 * drawn with effects by GLEffectsDrawer into a window surface. prepare must come first: it starts
 * the thread and sets up EGL (or goes on without it), the mask renderer, the drawer and the
 * wrapper. Until prepare runs, and after release, runOnThread drops every call. Public setters
 * post their work to that thread, optionally blocking for up to five seconds, so GL objects and
 * lastFrame are used there. SurfaceHolder callbacks attach and detach the window surface. release
 * frees the wrapper, then the GL objects, then the thread.
 */
package com.fenriro.sdk.playback.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The preview player. Everything runs on its own GL thread: the [PlayerWrapper] (ExoPlayer or the
 * decoder player) hands the decoded frames over, they are drawn with the effects onto the
 * surface of the holder, and while playing the position is reported each frame interval.
 */
internal class FenriroVideoPlayer(
    private val maskRendererFactory: IMaskRendererFactory,
    private val durationHelper: DurationHelper,
    private val playerWrapperFactory: PlayerWrapperFactory,
    private val context: Context,
) : VideoPlayer {

    /**
     * A non-null thread means prepared and not yet released. prepare returns early when it is set,
     * release clears it first, and runOnThread refuses work while it is null.
     */
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Volatile because isPrepared and videoFile read it from caller threads while the GL thread
     * writes it.
     */
    @Volatile
    private var wrapper: PlayerWrapper? = null

    /**
     * The EGL objects exist only after initGl succeeds. The offscreen surface keeps a context
     * current whenever no window surface is attached.
     */
    private var eglCore: EglCore? = null
    private var offscreenSurface: OffscreenSurface? = null
    private var windowSurface: WindowSurface? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * surfaceSize is null while no window is attached; updateViewport does nothing then.
     */
    private var surfaceSize: Size? = null
    private var drawer: GLEffectsDrawer? = null
    private var maskRenderer: IMaskRenderer? = null

    /**
     * The frame size given to prepare; it is also the screenshot area when no window exists.
     */
    private var drawSize = Size(DEFAULT_WIDTH, DEFAULT_HEIGHT)
    private var scaleType = PlayerScaleType.FIT_SCREEN_HEIGHT
    /**
     * This viewport is mutated in place on every layout change, so listeners receive a copy of it.
     */
    private val viewport = GlViewport(DEFAULT_WIDTH, DEFAULT_HEIGHT)
    /**
     * Keeping the last frame lets effect, scale and screenshot requests redraw without waiting for
     * a new decoded frame.
     */
    private var lastFrame: PlayerVideoFrameListener.Frame? = null
    /**
     * A pending screenshot makes drawFrame render even when no window surface is attached.
     */
    private var isScreenshotRequested = false
    /**
     * Prevents a second tick loop from being posted when play is called while one is already
     * running.
     */
    private var isTicking = false

    /** Between play and pause or the end: positions are reported each frame interval. */
    private var isPlayRequested = false

    @Volatile
    private var callback: VideoPlayer.Callback? = null

    @Volatile
    private var maskEffectsListener: VideoPlayer.MaskEffectsListener? = null

    override val isPrepared: Boolean
        get() = wrapper != null

    override val videoFile: String?
        get() = wrapper?.currentVideoRecordRange?.sourceUri?.path

    /**
     * On FINISHED, the play flag is cleared so the tick loop ends, and the final position is
     * reported once.
     */
    private val wrapperListener = object : PlayerWrapper.Listener {
        override fun onStateChanged(state: PlayerState) {
            callback?.onPlayStateChanged(state)
            if (state == PlayerState.FINISHED) {
                isPlayRequested = false
                reportPosition()
            }
        }

        override fun onError(error: PlaybackError) {
            callback?.onVideoPlaybackError(error)
        }
    }

    /**
     * Each frame is stored and drawn at once. A null frame clears lastFrame, so drawFrame skips
     * drawing until the next real frame arrives.
     */
    private val frameListener = object : PlayerVideoFrameListener {
        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            lastFrame = frame
            drawFrame()
        }
    }

    private val maskListener = object : IMaskRenderer.Listener {
        override fun onEffectInitialActivationStart(path: String) {
            maskEffectsListener?.onEffectInitialActivationStart(path)
        }

        override fun onEffectInitialActivationDone(path: String) {
            maskEffectsListener?.onEffectInitialActivationDone(path)
        }
    }

    /**
     * The surface callbacks block until the GL thread is done, so the window surface is released
     * before surfaceDestroyed returns and the Surface becomes invalid. Creation is ignored because
     * surfaceChanged carries the size.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = Unit

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            runOnThread(wait = true) { attachSurface(holder, Size(width, height)) }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            runOnThread(wait = true) { detachSurface() }
        }
    }

    /**
     * Reports the position every FRAME_INTERVAL_MS while playing. The loop stops itself, and
     * clears isTicking, once playback is paused, finished or released.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (wrapper == null || !isPlayRequested) {
                isTicking = false
                return
            }
            reportPosition()
            handler?.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    /**
     * A second call is ignored. The call blocks until GL, the drawer and the wrapper are set up,
     * or until the five-second wait runs out.
     */
    override fun prepare(size: Size) {
        if (thread != null) return
        drawSize = size
        thread = HandlerThread(THREAD_NAME).also { it.start() }
        handler = Handler(requireNotNull(thread).looper)
        runOnThread(wait = true) {
            // Without EGL nothing can be drawn: frames are still decoded and positions reported.
            if (initGl()) {
                // Where no AR effect can be drawn there is no mask renderer; mask effects are skipped.
                maskRenderer = if (maskRendererFactory.supportsMaskRendering()) {
                    // The mask renderer is sized to the frames and runs in asynchronous
                    // consistency mode.
                    maskRendererFactory.createMaskRenderer(
                        size.width,
                        size.height,
                        ConsistencyMode.ASYNCHRONOUS
                    ).also { it.setListener(maskListener) }
                } else {
                    null
                }
                // The drawer exists only when EGL is available, so drawFrame and the drawer-based
                // setters do nothing without it.
                drawer = GLEffectsDrawer.getEffectsDrawer(
                    maskRenderer,
                    durationHelper,
                    emptyList(),
                    emptyList(),
                    size.width,
                    size.height,
                    false
                )
            }
            // The wrapper is assigned last, so isPrepared turns true only after the GL setup has
            // finished.
            wrapper = playerWrapperFactory.providePlayerWrapper().apply {
                setListener(wrapperListener)
                setDrawSize(size)
                init(frameListener, null)
            }
        }
    }

    /** False when the host has no EGL (e.g. a JVM without GPU). */
    private fun initGl(): Boolean = try {
        // The offscreen surface makes a context current before any window exists, so the drawer
        // and mask renderer can create their GL objects.
        val core = EglCore(null, EglCore.FLAG_TRY_GLES3)
        eglCore = core
        offscreenSurface = OffscreenSurface(core, drawSize.width, drawSize.height).also { it.makeCurrent() }
        true
    } catch (e: RuntimeException) {
        Log.w(TAG, "No EGL, the preview is not drawn", e)
        false
    }

    override fun setCallback(callback: VideoPlayer.Callback?) {
        this.callback = callback
    }

    override fun setMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        maskEffectsListener = listener
    }

    /**
     * A holder that already has a valid, sized surface is attached at once, because surfaceChanged
     * will not fire again for it. Otherwise attachment waits for the callback.
     */
    override fun setSurfaceHolder(holder: SurfaceHolder) {
        surfaceHolder = holder
        holder.addCallback(surfaceCallback)
        val frame = holder.surfaceFrame
        if (holder.surface?.isValid == true && !frame.isEmpty) {
            runOnThread(wait = true) { attachSurface(holder, Size(frame.width(), frame.height())) }
        }
    }

    /**
     * The callback is removed in any case, but the window surface is detached only when this
     * holder is the one in use.
     */
    override fun clearSurfaceHolder(holder: SurfaceHolder) {
        holder.removeCallback(surfaceCallback)
        if (surfaceHolder == holder) {
            surfaceHolder = null
            runOnThread(wait = true) { detachSurface() }
        }
    }

    /**
     * The window surface is created once per attach. Later surfaceChanged calls only update the
     * size, the viewport and the redraw.
     */
    private fun attachSurface(holder: SurfaceHolder, size: Size) {
        val core = eglCore
        if (windowSurface == null && core != null) {
            windowSurface = WindowSurface(core, holder.surface, false)
        }
        surfaceSize = size
        updateViewport()
        drawFrame()
    }

    /**
     * Making the offscreen surface current again keeps a valid context for GL calls after the
     * window surface is gone.
     */
    private fun detachSurface() {
        windowSurface?.release()
        windowSurface = null
        surfaceSize = null
        offscreenSurface?.makeCurrent()
    }

    /**
     * scaleType is written on the caller thread; the viewport update that reads it runs on the GL
     * thread.
     */
    override fun setScaleType(scaleType: PlayerScaleType) {
        this.scaleType = scaleType
        runOnThread {
            updateViewport()
            drawFrame()
        }
    }

    private fun updateViewport() {
        val size = surfaceSize ?: return
        when (scaleType) {
            PlayerScaleType.FIT_SCREEN_HEIGHT -> GlViewport.setViewportHeightAlign(
                viewport,
                size.width,
                size.height,
                drawSize.width,
                drawSize.height
            )
        }
        // A copy is sent so the listener never sees later in-place changes to the viewport.
        callback?.onViewportChanged(GlViewport(viewport.x, viewport.y, viewport.width, viewport.height))
    }

    override fun setVideoRanges(ranges: List<VideoRecordRange>, positionMs: Int) {
        runOnThread {
            val currentWrapper = wrapper ?: return@runOnThread
            durationHelper.setVideoRanges(ranges)
            // With no ranges there is no position to seek to, so no seek bundle is computed.
            val seekPosition = if (ranges.isEmpty()) null else timeBundleOf(positionMs)
            // Dropping the old frame keeps a frame from the previous ranges from being drawn
            // against the new timeline.
            lastFrame = null
            // The wrapper returns each range's duration span, and that list goes to the callback
            // unchanged.
            val durations = currentWrapper.putVideoRanges(ranges, seekPosition)
            callback?.onRangeDurationsMsUpdated(durations)
            reportPosition()
        }
    }

    override fun setEffects(effects: Effects) {
        runOnThread {
            // Visual and autocut stacks go to the drawer and the speed stack goes to the wrapper.
            // The redraw shows the change even while paused.
            drawer?.setEffects(effects.visualStack, effects.autocutStack)
            wrapper?.setSpeed(effects.speedStack)
            drawFrame()
        }
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        runOnThread { wrapper?.setMusicEffects(effects) }
    }

    override fun setVolume(volume: Float) {
        runOnThread { wrapper?.setVideoVolume(volume) }
    }

    override fun setLutIntensity(intensity: Float) {
        runOnThread {
            // Redraws so a paused preview shows the new intensity.
            maskRenderer?.setIntensity(intensity)
            drawFrame()
        }
    }

    override fun enableObjectEffects(enable: Boolean) {
        runOnThread {
            // Redraws so a paused preview shows object effects turned on or off.
            drawer?.isObjectEffectsEnabled = enable
            drawFrame()
        }
    }

    override fun enableSpeedEffects(enable: Boolean) {
        runOnThread { wrapper?.setSpeedEnabled(enable) }
    }

    /**
     * Repeated play calls keep a single tick loop, so positions are still reported about every 33
     * ms.
     */
    override fun play(repeat: Boolean) {
        runOnThread {
            val currentWrapper = wrapper ?: return@runOnThread
            // A finished video starts again from the beginning.
            if (currentWrapper.isEnded) currentWrapper.rewind()
            currentWrapper.play(repeat)
            isPlayRequested = true
            if (!isTicking) {
                isTicking = true
                handler?.postDelayed(tick, FRAME_INTERVAL_MS)
            }
        }
    }

    override fun pause() {
        runOnThread {
            // Cleared before pausing, so the tick loop exits on its next run.
            isPlayRequested = false
            wrapper?.pause()
            reportPosition()
        }
    }

    override fun seekTo(positionMs: Int) {
        runOnThread {
            val currentWrapper = wrapper ?: return@runOnThread
            // The seek is ignored while the wrapper reports no current time bundle. Otherwise the
            // requested position is reported as is, without being read back.
            if (currentWrapper.getCurrentTimeBundle() == null) return@runOnThread
            currentWrapper.seekTo(timeBundleOf(positionMs))
            callback?.onVideoPositionChanged(positionMs)
        }
    }

    /**
     * The screenshot is taken on the next draw. With a window it covers the viewport; without one
     * it covers the full draw size offscreen.
     */
    override fun takeScreenshot() {
        runOnThread {
            isScreenshotRequested = true
            drawFrame()
        }
    }

    /**
     * The thread field is cleared first, so later runOnThread calls are dropped and a second
     * release returns at once. Posting the teardown keeps it behind any work already queued.
     */
    override fun release(waitForRelease: Boolean) {
        val currentThread = thread ?: return
        thread = null
        val released = CountDownLatch(1)
        handler?.post {
            // Stops the position reports before the wrapper goes away.
            handler?.removeCallbacks(tick)
            val currentWrapper = wrapper
            wrapper = null
            val releaseGl = {
                drawer?.release()
                drawer = null
                maskRenderer?.release()
                maskRenderer = null
                detachSurface()
                offscreenSurface?.release()
                offscreenSurface = null
                eglCore?.release()
                eglCore = null
                currentThread.quitSafely()
                released.countDown()
            }
            if (currentWrapper != null) {
                // GL teardown waits until the wrapper has released. It is then posted back to the
                // GL thread, so the GL objects are freed where their context lives; with no
                // handler it runs inline.
                currentWrapper.release { handler?.post(Runnable(releaseGl)) ?: releaseGl() }
            } else {
                releaseGl()
            }
        }
        // Waits at most five seconds and returns either way. Without waitForRelease the call
        // returns immediately.
        if (waitForRelease) released.await(RELEASE_TIMEOUT_SEC, TimeUnit.SECONDS)
    }

    /**
     * Converts a total timeline position in milliseconds into the wrapper's window and time pair.
     */
    private fun timeBundleOf(positionMs: Int): TimeBundle =
        durationHelper.getTimeBundleFromTotalPosition(positionMs)

    /** Tells the wrapper and the callback where playback is (total position on the timeline). */
    private fun reportPosition() {
        val currentWrapper = wrapper ?: return
        val timeBundle = currentWrapper.getCurrentTimeBundle() ?: return
        // Pushes the current position back into the wrapper before reporting the total
        // milliseconds.
        currentWrapper.updatePlayerPosition(timeBundle.window, timeBundle.time)
        callback?.onVideoPositionChanged(durationHelper.getPositionMsFromTimeBundle(timeBundle).toInt())
    }

    private fun drawFrame() {
        // Drawing needs a frame, a drawer, and either a window surface or a pending screenshot.
        val frame = lastFrame ?: return
        val currentDrawer = drawer ?: return
        val surface = windowSurface
        if (surface == null && !isScreenshotRequested) return
        // Before any position exists, time zero is used. The time is passed to the drawer in
        // seconds, for example 2500 ms becomes 2.5.
        val timeBundle = wrapper?.getCurrentTimeBundle() ?: TimeBundle(0, 0)
        val timeSec = durationHelper.getPositionMsFromTimeBundle(timeBundle).toFloat() / 1000f
        surface?.makeCurrent()
        val target = if (surface != null) viewport else GlViewport(drawSize.width, drawSize.height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        when (frame) {
            is PlayerVideoFrameListener.Frame.Rgb -> currentDrawer.drawTexture(
                timeSec,
                frame.tex,
                timeBundle,
                target,
                frame.params.vertexMatrix,
                frame.params.textureMatrix,
                0,
                false,
                true
            )

            is PlayerVideoFrameListener.Frame.Yuv -> currentDrawer.drawOnBuffers(
                timeSec,
                frame.params,
                frame.textures,
                frame.data,
                timeBundle,
                target,
                0,
                false
            )
        }
        // Pixels are read before swapBuffers, because the back buffer's contents are undefined
        // after a swap.
        if (isScreenshotRequested) {
            isScreenshotRequested = false
            callback?.onScreenshotTaken(readPixels(target))
        }
        surface?.swapBuffers()
    }

    private fun readPixels(area: GlViewport): Bitmap {
        val width = area.width
        val height = area.height
        // Four bytes per RGBA pixel; for example, 720×1280 needs 3,686,400 bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4)
        GLES20.glReadPixels(area.x, area.y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        pixels.rewind()
        // ARGB_8888 stores each pixel as R, G, B, A bytes, which matches GL_RGBA with unsigned
        // bytes.
        bitmap.copyPixelsFromBuffer(pixels)
        // GL rows start at the bottom.
        val flip = Matrix().apply { postScale(1f, -1f, width / 2f, height / 2f) }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, true).also {
            // The unflipped bitmap is recycled only when createBitmap returned a new one.
            if (it != bitmap) bitmap.recycle()
        }
    }

    private fun runOnThread(wait: Boolean = false, block: () -> Unit) {
        val currentHandler = handler ?: return
        if (thread == null) return
        // On the GL thread the block runs inline, because waiting on a latch would deadlock the
        // thread on itself.
        if (currentHandler.looper.thread == Thread.currentThread()) {
            block()
            return
        }
        if (!wait) {
            currentHandler.post(block)
            return
        }
        val done = CountDownLatch(1)
        currentHandler.post {
            try {
                block()
            } finally {
                done.countDown()
            }
        }
        // After the timeout the caller goes on while the block may still run later on the GL
        // thread.
        done.await(RELEASE_TIMEOUT_SEC, TimeUnit.SECONDS)
    }

    private companion object {
        const val TAG = "FenriroVideoPlayer"
        const val THREAD_NAME = "FenriroVideoPlayerThread"
        const val DEFAULT_WIDTH = 720
        const val DEFAULT_HEIGHT = 1280
        /**
         * 33 ms gives about 30 position reports per second.
         */
        const val FRAME_INTERVAL_MS = 33L
        /**
         * Also caps how long every blocking runOnThread call waits.
         */
        const val RELEASE_TIMEOUT_SEC = 5L
    }
}
