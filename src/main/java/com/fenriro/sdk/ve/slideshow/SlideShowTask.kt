/*
 * Builds an MP4-style video from still images by drawing each one into a GL texture and feeding
 * the frames to an encoder surface at a fixed 30 frames per second. Params.create sorts caller
 * sources into bitmaps and opened file descriptors, and makeVideo turns them into texture loaders
 * plus a parallel list of durations and picks a scaler. makeVideoInternal owns the whole EGL and
 * muxer lifetime: it sets up the surfaces, appends one timed effect per slide to a list shared
 * with the effects drawer, and renders every frame. Its finally block stops recording and then
 * releases the surfaces and EGL context.
 */
package com.fenriro.sdk.ve.slideshow

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Pair
import android.util.Size
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.encoding.EncoderAudioSenderThreadFactory
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper
import com.fenriro.sdk.core.encoding.sync.EncoderVideoSync
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.LicenseInvalidException
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.effects.ve.slideshow.shift.ShiftDrawable
import com.fenriro.sdk.effects.ve.slideshow.zoom.ZoomInOutDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The class holds logic of video slideshow generation
 */
object SlideShowTask {
    const val TAG = "SlideShowTask"

    /**
     * Flips on every read, so alternating slides get opposite directions; Toggle(true) yields
     * true, false, true.
     */
    private class Toggle {
        constructor(value: Boolean) {
            this.value = value
        }

        private var value: Boolean = true

        /**
         * Returns the value held before the flip, not the new one.
         */
        fun getAndChange(): Boolean {
            val old = value
            value = !value
            return old
        }
    }

    /**
     * Params for slideshow generation
     *
     * @property size is a video size of final output
     * @property debugEnabled is a debug variable
     * @property animationEnabled is an animation of image scaling
     * @property destFile is a destination video
     * @property scaleMode is a setting for image scaling
     * @property slides is a list of file descriptors and their display duration on screen
     * @property pictures is a list sources of image and their display duration on screen
     * @property useHevcIfPossible is a setting which allows to use HEVC codec if it possible.
     *
     */
    class Params private constructor(
        val size: Size,
        val debugEnabled: Boolean,
        val animationEnabled: Boolean,
        val destFile: File,
        val scaleMode: SlideShowScaleMode?,
        val slides: List<Pair<ParcelFileDescriptor, Long>>,
        val pictures: List<Pair<Bitmap, Long>>,
        val useHevcIfPossible: Boolean = true
    ) {

        companion object {
            /**
             * Factory method for simplify construct params
             *
             * @param context is a some android context
             * @param size is a video size of final output
             * @param debugEnabled is a debug variable
             * @param animationEnabled is an animation of image scaling
             * @param sources is a list of sources for slideshow generation: file or bitmap, each with
             * display duration on screen. Files that cannot be opened for reading are skipped.
             * @param scaleMode is a setting for image scaling
             * @param destFile is a destination video
             *
             */
            @JvmStatic
            @JvmOverloads
            fun create(
                context: Context,
                size: Size,
                destFile: File,
                sources: List<SlideShowSource>,
                scaleMode: SlideShowScaleMode? = SlideShowScaleMode.SCALE_BALANCED,
                animationEnabled: Boolean = false,
                debugEnabled: Boolean = false,
            ): Params {
                // All bitmaps are collected before any file here, and makeVideo also loads
                // pictures before slides, so in the video every picture plays before every file,
                // whatever their order in sources.
                val slides = ArrayList<Pair<ParcelFileDescriptor, Long>>()
                val pictures = ArrayList<Pair<Bitmap, Long>>()
                sources.forEach { source ->
                    when (source) {
                        is SlideShowSource.Picture -> {
                            pictures.add(Pair(source.source, source.durationMs))
                        }

                        is SlideShowSource.File -> {
                            // A null descriptor means the file could not be opened for reading,
                            // and that source is dropped with its duration.
                            val fileDescriptor = context.obtainReadFileDescriptor(source.source)
                            fileDescriptor?.also { fd -> slides.add(Pair(fd, source.durationMs)) }
                        }
                    }
                }
                // useHevcIfPossible is not passed, so it keeps its default of true for every
                // Params built here.
                return Params(
                    size = size,
                    debugEnabled = debugEnabled,
                    animationEnabled = animationEnabled,
                    destFile = destFile,
                    scaleMode = scaleMode,
                    slides = slides,
                    pictures = pictures
                )
            }
        }
    }

    /**
     * Picks the slide animation from the loaded image's shape; the zoom and shift toggles advance
     * independently, so two portrait slides alternate zoom direction even with landscape slides
     * between them.
     */
    private fun getEffect(
        slideSize: Size,
        durationMilliSec: Int,
        zoom: Toggle,
        shift: Toggle
    ): VisualEffectDrawable {
        // Only strictly taller images zoom; square and wide images get a shift.
        return if (slideSize.height > slideSize.width) {
            // The duration is passed in whole seconds by integer division: 2500 ms becomes 2, and
            // anything under 1000 ms becomes 0.
            ZoomInOutDrawable(zoom.getAndChange(), durationMilliSec / 1000)
        } else {
            ShiftDrawable(shift.getAndChange(), durationMilliSec / 1000)
        }
    }

    /**
     * Function for slideshow generation
     *
     * @param params is a set of parameters for slideshow generation
     *
     */
    @JvmStatic
    suspend fun makeVideo(params: Params) {
        // The license is checked before any loader or GL resource exists, so a failure allocates
        // nothing.
        if (!FenriroLicenseManager.isLicenseValid()) {
            val errorMessage = "Your license has been revoked or expired. " +
                "Please contact Acme Video https://www.acmevideo.example/faq/kb-tickets/new"

            Log.w(TAG, errorMessage)
            throw LicenseInvalidException(errorMessage)
        }

        // loaders and times are parallel lists: index j of one always pairs with index j of the
        // other.
        val loaders = ArrayList<TextureLoader>()
        val times = ArrayList<Long>() // time in millisec

        params.pictures.forEach {
            loaders.add(BitmapTextureLoader(it.first, params.size))
            times.add(it.second)
        }

        params.slides.forEach {
            loaders.add(FileTextureLoader(it.first, params.size))
            times.add(it.second)
        }

        // SCALE_INSIDE and SCALE_BALANCED map to their own scalers; any other mode, including
        // null, falls to ScalerOutside.
        val scaler = when (params.scaleMode) {
            SlideShowScaleMode.SCALE_INSIDE -> ScalerInside()
            SlideShowScaleMode.SCALE_BALANCED -> ScalerBalanced()
            else -> ScalerOutside()
        }

        makeVideoInternal(params, loaders, times, scaler)
    }

    private suspend fun makeVideoInternal(
        params: Params,
        loaders: List<TextureLoader>,
        times: List<Long>,
        scaler: Scaler
    ) {
        val generatedFrameWidth = params.size.width
        val generatedFrameHeight = params.size.height
        val fps = 30.0
        val debug = params.debugEnabled
        // Nanoseconds per frame as a Double, about 33,333,333.3 at 30 fps; keeping the fraction
        // avoids drift when multiplied by the frame count.
        val frameDuration = TimeUnit.SECONDS.toNanos(1) / fps
        val eglCore = EglCore(null, 2)
        var textureSurface: OffscreenSurface? = null
        var mediaMuxer: MediaMuxerWrapper? = null
        var muxerInputSurface1: WindowSurface? = null
        var isRecording = false
        try {
        // The offscreen surface is made current first so that a GL context exists when the texture
        // is created.
        textureSurface = OffscreenSurface(eglCore, generatedFrameWidth, generatedFrameHeight)
        textureSurface.makeCurrent()
        val videoTextureId = BnBGLUtils.makeTexture()

        val videoSync = EncoderVideoSync()
        mediaMuxer = MediaMuxerWrapper(
            null,
            EncoderAudioSenderThreadFactory(emptyList()),
            params.destFile.path,
            AudioEncodeData.empty,
            videoSync,
            0,
            1f,
            RecordingParams.prepareVideoFormatForRecording(
                params.useHevcIfPossible,
                params.size,
                1f
            ),
            params.size,
            params.useHevcIfPossible
        )

        // The muxer must be prepared before its input surface is read on the next step.
        mediaMuxer.prepare()

        // Drawing after this call goes to the encoder's input surface, not the offscreen one.
        muxerInputSurface1 = WindowSurface(eglCore, mediaMuxer.inputSurface, false)
        muxerInputSurface1.makeCurrent()
        val viewportMatrix = BnBGLUtils.getIdentityMatrix()

        // This list is handed to the drawer and then filled one effect per slide inside the loop.
        val visualEffects = ArrayList<VisualTimedEffect>()
        val effectsDrawer = GLEffectsDrawer.getEffectsDrawerForSlideShow(
            visualEffects,
            emptyList(),
            generatedFrameWidth,
            generatedFrameHeight
        )

        val viewport = GlViewport(0, 0, generatedFrameWidth, generatedFrameHeight)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glViewport(0, 0, generatedFrameWidth, generatedFrameHeight)
        BnBGLUtils.checkGlError("Viewport")

        // isRecording is set only after startRecording returns, so the finally block stops only a
        // recording that actually started.
        mediaMuxer.startRecording()
        isRecording = true

        var videoTimeNsec: Long = 0
        var videoTimeMsec = 0

        val zoom = Toggle(true)
        val shift = Toggle(false)
        var frameCounter = 0
        for (j in loaders.indices) {
            val loader = loaders[j]
            // Every slide loads into the same texture id, replacing the previous image; the
            // returned size drives the effect choice.
            val size = loader.load(videoTextureId, scaler)
            val imageTime = times[j].toInt()
            // Effect windows are cumulative: slides of 2000 and 3000 ms get windows 0 to 2000 and
            // 2000 to 5000.
            val startTimeMsec = videoTimeMsec
            videoTimeMsec += imageTime
            val startEffectTime = TimeBundle(0, startTimeMsec)
            val endEffectTime = TimeBundle(0, videoTimeMsec)
            visualEffects.add(
                VisualTimedEffect(
                    getEffect(size, imageTime, zoom, shift),
                    startEffectTime,
                    startTimeMsec,
                    endEffectTime,
                    videoTimeMsec
                )
            )
            // Without animation the drawer never receives the updated list, so slides render
            // without their effects.
            if (params.animationEnabled) {
                effectsDrawer.setEffects(visualEffects, emptyList())
            }

            // Frames per slide are rounded: 2500 ms gives 75 frames and 1010 ms gives round(30.3),
            // which is 30.
            val totalFrames = Math.round(times[j] / 1000.0 * fps)
            var i: Long = 0
            while (i < totalFrames) {
                // Time comes from the global frame counter, not the slide, so timestamps run on
                // across slides: frame 75 is 2,500,000,000 ns.
                videoTimeNsec = (frameCounter * frameDuration).toLong()
                if (debug) {
                    val st = videoTimeNsec
                    // sec.milisec
                    val videoCurrentTime = CoreTimeUtils.nano2sec(st)
                    val message = "Process frame = $frameCounter time = $videoCurrentTime"
                }
                // Each frame is bracketed by the sync object, and waitForEncodingReady below
                // blocks until the encoder accepts it, so rendering cannot run ahead of encoding.
                videoSync.setEncodingStarted()

                effectsDrawer.drawTexture(
                    CoreTimeUtils.nano2sec(videoTimeNsec).toFloat(),
                    videoTextureId,
                    TimeBundle(0, CoreTimeUtils.nano2milli(videoTimeNsec)),
                    viewport,
                    viewportMatrix,
                    viewportMatrix,
                    0,
                    false
                )

                mediaMuxer.frameAvailableSoon()
                // The presentation time must be set before swapBuffers, which submits the frame to
                // the encoder.
                muxerInputSurface1.setPresentationTime(videoTimeNsec)
                muxerInputSurface1.swapBuffers()
                videoSync.waitForEncodingReady()
                frameCounter++
                i++
            }
        }

        } finally {
        // Only a started recording is stopped and waited for: nothing else ends it.
        if (isRecording) {
            mediaMuxer?.stopRecording()
            mediaMuxer?.waitForFinish()
        }
        // Both surfaces are released before the context they were made with, and the context is
        // detached before its own release.
        textureSurface?.release()
        muxerInputSurface1?.release()
        eglCore.makeNothingCurrent()
        eglCore.release()
        }
    }
}
