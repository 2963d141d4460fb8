/*
 * Frames reach the screen along one path. pushFrame, on any thread, converts each frame with
 * toRgba and puts it in a single pending slot guarded by frameLock. draw, on the GL thread, takes
 * that frame, uploads it once into frameTexture and keeps it as lastFrame, which later draws and
 * captureBlit draw again. GL objects are built lazily by ensureGl and dropped by surfaceDestroyed;
 * the next call rebuilds them and uploads lastFrame again. Still images take a path that uses no
 * GL at all, processImage, which chains toRgba, orient and convert. The effect, playback, blur and
 * touch commands only write to the log.
 */
package com.fenriro.sdk.core.effects

import android.annotation.SuppressLint
import android.net.Uri
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import android.util.Size
import android.view.View
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.params.TouchParams
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.HashMap

/**
 * Player for devices and sessions without AR effects: it shows the frames it is given unchanged.
 * Pushed frames (camera YUV images, RGBA video frames or photos) are converted to RGBA and drawn
 * upright and, when asked, mirrored into the bound framebuffer; with an external camera texture
 * set, that texture is drawn instead. Effects cannot be loaded, so effect commands are ignored.
 *
 * @param size size of the surface the player is made for, until the surface reports its own; the
 * caller's viewport decides where frames are drawn, so the size is only reported in the log
 */
class SimpleEffectPlayer(size: Size) : EditorEffectPlayer {

    /**
     * A frame owned by this player: rgba is a packed copy of width * height * 4 bytes in the
     * source orientation, rotation and mirror are applied only when drawing, and number is what
     * draw returns for it.
     */
    private class Frame(val rgba: ByteBuffer, val width: Int, val height: Int, val rotation: Int, val mirror: Boolean, val number: Long)

    /**
     * Guards pendingFrame and its hand-over to lastFrame between the pushing thread and the GL
     * thread.
     */
    private val frameLock = Any()
    /**
     * Holds only the newest pushed frame. A frame pushed before draw takes the previous one
     * replaces it, so the replaced frame is never shown.
     */
    private var pendingFrame: Frame? = null
    /**
     * The frame held in frameTexture, drawn again by each draw that finds no new frame and by
     * captureBlit. It is kept across surface loss so ensureGl can upload it again.
     */
    private var lastFrame: Frame? = null

    /**
     * Updated by setEffectSize, surfaceChanged and surfaceCreated.
     */
    private var surfaceWidth = size.width
    private var surfaceHeight = size.height

    /**
     * Drawn instead of pushed frames while useExternalTexture is set. A value of 0 makes draw fall
     * back to pushed frames even with the flag on.
     */
    private var externalTexture = 0
    private var useExternalTexture = false

    /**
     * Stays 0 until ensureGl builds the GL objects, and returns to 0 after releaseGl. Both methods
     * test it to tell whether GL state exists.
     */
    private var program = 0
    private var attributePosition = -1
    private var attributeTexCoord = -1
    private var uniformMatrix = -1
    private var uniformSampler = -1
    /**
     * Buffer 0 holds QUAD_POSITIONS and buffer 1 holds QUAD_TEX_COORDS. Both are replaced with new
     * names on every rebuild.
     */
    private var vbo = IntArray(2)
    private var frameTexture = 0
    private var externalDrawer: GLDrawTextureRGB? = null
    private val vertexMatrix = FloatArray(16)

    private val inputManager = object : EditorInputManager {
        override fun onTouchesBegan(e: HashMap<Long, TouchParams>) = logIgnored("touches")
        override fun onTouchesCancelled(e: HashMap<Long, TouchParams>) = logIgnored("touches")
        override fun onTouchesEnded(e: HashMap<Long, TouchParams>) = logIgnored("touches")
        override fun onTouchesMoved(e: HashMap<Long, TouchParams>) = logIgnored("touches")
    }

    private fun logIgnored(what: String) {
        Log.v(TAG, "No effects: $what ignored")
    }

    override fun invokeAction(action: String) = logIgnored("action $action")

    /**
     * Touches are not consumed: no effect reacts to them.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun getOnTouchListener(): View.OnTouchListener = View.OnTouchListener { _, _ -> false }

    override fun getInputManager(): EditorInputManager = inputManager

    override fun pushFrame(currentFrame: FullImageDataParams) {
        // The System.nanoTime value at push time becomes the number that draw returns for this
        // frame.
        pushFrameWithNumber(currentFrame, System.nanoTime())
    }

    /**
     * Copies the frame, so its buffers may be reused once this returns.
     */
    override fun pushFrameWithNumber(currentFrame: FullImageDataParams, position: Long) {
        // Layouts toRgba cannot read, and empty sizes, drop the frame silently; the previous frame
        // stays on screen.
        val rgba = toRgba(currentFrame) ?: return
        // A missing camera orientation counts as 0 degrees.
        val frame = Frame(
            rgba,
            currentFrame.width,
            currentFrame.height,
            currentFrame.cameraOrientation?.degrees ?: 0,
            currentFrame.isRequireMirroring,
            position
        )
        // Replaces any frame that draw has not taken yet.
        synchronized(frameLock) {
            pendingFrame = frame
        }
    }

    override fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo) = logIgnored("text on mask")

    override fun setRenderConsistencyMode(mode: ConsistencyMode) = logIgnored("consistency mode $mode")

    override fun setExternalCameraTexture(textureId: Int, width: Int, height: Int) {
        externalTexture = textureId
    }

    /**
     * While a nonzero external texture is set, this switches draw and captureBlit to drawing that
     * texture.
     */
    override fun setUseExtCamTex(withMask: Boolean) {
        useExternalTexture = withMask
    }

    override fun playbackPlay() = logIgnored("play")

    override fun playbackPause() = logIgnored("pause")

    override fun playbackStop() = logIgnored("stop")

    override fun setIntensity(input: Float) = logIgnored("intensity $input")

    /**
     * What the effect's config file tells; whether it uses background matting or touches is only
     * known to the effect engine, so both stay false.
     */
    override fun getArEffectInfo(path: String): ArEffectInfo =
        ArEffectInfo(effectPath = path, effectDuration = EffectConfigParser().getEffectDuration(Uri.parse(path)))

    override fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?) {
        Log.w(TAG, "Effects are not supported, $path is not loaded")
    }

    override fun loadEffect(path: String) {
        Log.w(TAG, "Effects are not supported, $path is not loaded")
    }

    override fun unloadEffect() = logIgnored("unload")

    override fun unloadEffectAsync() = logIgnored("unload")

    /**
     * Draws the newest frame into the bound framebuffer.
     *
     * @return the number of the drawn frame, or -1 when there is none yet
     */
    override fun draw(): Long {
        // Needs a current GL context. On the first call, or the first after surfaceDestroyed, this
        // builds the program and the texture.
        ensureGl()
        // The external camera texture takes priority over pushed frames. The return value is the
        // current time, not a frame number, and any pending frame stays in its slot.
        if (useExternalTexture && externalTexture != 0) {
            requireNotNull(externalDrawer).draw(false, externalTexture)
            return System.nanoTime()
        }
        // The take and the move to lastFrame happen under one lock. A concurrent push therefore
        // lands either before, and is drawn now, or after, and is drawn on the next call.
        val frame = synchronized(frameLock) {
            pendingFrame?.also {
                pendingFrame = null
                lastFrame = it
            }
        }
        // Uploads only when a new frame arrived; otherwise the texture already holds lastFrame.
        if (frame != null) {
            uploadFrame(frame)
        }
        // Returns -1 until the first frame is pushed, and again after destroy clears the frames.
        val shown = lastFrame ?: return -1L
        drawFrameTexture(shown)
        return shown.number
    }

    private fun uploadFrame(frame: Frame) {
        // Rows are read tightly packed from position 0. The texture is reallocated at the frame's
        // size on each upload, so a size change between frames needs no extra step.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture)
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        frame.rgba.position(0)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frame.width, frame.height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame.rgba
        )
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    private fun drawFrameTexture(frame: Frame) {
        // The matrix is S * R, so a vertex is rotated first and mirrored after. With rotation 90
        // the quad turns by -90 degrees about z, which takes (1, 0) to (0, -1); mirroring then
        // negates x.
        Matrix.setIdentityM(vertexMatrix, 0)
        if (frame.mirror) {
            Matrix.scaleM(vertexMatrix, 0, -1f, 1f, 1f)
        }
        Matrix.rotateM(vertexMatrix, 0, -frame.rotation.toFloat(), 0f, 0f, 1f)

        GLES20.glUseProgram(program)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 8, 0)
        GLES20.glEnableVertexAttribArray(attributePosition)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[1])
        GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 8, 0)
        GLES20.glEnableVertexAttribArray(attributeTexCoord)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUniformMatrix4fv(uniformMatrix, 1, false, vertexMatrix, 0)
        BnBGLUtils.setupSampler(0, uniformSampler, frameTexture, false)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTexCoord)
        GLES20.glUseProgram(0)
    }

    private fun ensureGl() {
        if (program != 0) return
        // The program is built here rather than in the constructor, so creating the player needs
        // no current GL context.
        program = BnBGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        attributePosition = GLES20.glGetAttribLocation(program, "a_position")
        attributeTexCoord = GLES20.glGetAttribLocation(program, "a_texCoord")
        uniformMatrix = GLES20.glGetUniformLocation(program, "u_matrix")
        uniformSampler = GLES20.glGetUniformLocation(program, "s_texture")
        vbo = IntArray(2).apply {
            GLES20.glGenBuffers(size, this, 0)
            BnBGLUtils.loadBufferData(get(0), QUAD_POSITIONS)
            BnBGLUtils.loadBufferData(get(1), QUAD_TEX_COORDS)
        }
        frameTexture = BnBGLUtils.createTextureObject()
        // A texture made after surface loss is empty. The last frame is uploaded again so the next
        // draw shows it without waiting for a push.
        lastFrame?.let { uploadFrame(it) }
        externalDrawer = GLDrawTextureRGB(true)
    }

    private fun releaseGl() {
        // Does nothing when no GL objects exist, so a second surfaceDestroyed call has no effect.
        if (program == 0) return
        GLES20.glDeleteProgram(program)
        // vbo keeps the deleted names. ensureGl replaces them before draw or captureBlit uses them
        // again.
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
        BnBGLUtils.deleteTextures(frameTexture)
        externalDrawer?.release()
        externalDrawer = null
        program = 0
        frameTexture = 0
    }

    /**
     * Reads the bound framebuffer from the origin as RGBA.
     */
    override fun readPixels(w: Int, h: Int): ByteBuffer {
        // The buffer holds w * h * 4 bytes. GL returns rows from the bottom of the framebuffer
        // upward, so the first row in the buffer is the bottom of the image.
        val buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        buffer.rewind()
        return buffer
    }

    /**
     * The image unchanged, turned upright, mirrored when it asks for it, in [pixelFormat].
     */
    override fun processImage(
        fullImageData: FullImageDataParams,
        pixelFormat: PixelFormatType,
        params: ProcessImageParams
    ): ByteBuffer {
        // Unlike pushFrame, this path throws IllegalArgumentException for an unreadable layout
        // instead of skipping the frame.
        val rgba = requireNotNull(toRgba(fullImageData)) { "Unsupported image layout" }
        // Mirroring applies when either the frame or params asks for it; if both ask, the image is
        // still mirrored only once.
        val upright = orient(
            rgba,
            fullImageData.width,
            fullImageData.height,
            fullImageData.cameraOrientation?.degrees ?: 0,
            fullImageData.isRequireMirroring || params.requireMirroring
        )
        return convert(upright, pixelFormat)
    }

    override fun enableBlur() = logIgnored("blur")

    /**
     * Draws the last frame again into the bound framebuffer at the given size.
     */
    override fun captureBlit(width: Int, height: Int) {
        // The viewport set here stays in effect for later draws. Nothing is drawn if no frame has
        // arrived yet.
        ensureGl()
        GLES20.glViewport(0, 0, width, height)
        if (useExternalTexture && externalTexture != 0) {
            requireNotNull(externalDrawer).draw(false, externalTexture)
        } else {
            lastFrame?.let { drawFrameTexture(it) }
        }
    }

    override fun setEffectSize(width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
    }

    override fun surfaceChanged(width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
    }

    override fun surfaceCreated(width: Int, height: Int) {
        ensureGl()
        // A zero or negative size keeps the previous one.
        if (width > 0 && height > 0) {
            surfaceWidth = width
            surfaceHeight = height
        }
    }

    override fun surfaceDestroyed() {
        releaseGl()
    }

    /**
     * Only the frames are dropped here. GL objects are freed by surfaceDestroyed, which has to run
     * on the GL thread.
     */
    override fun destroy() {
        synchronized(frameLock) {
            pendingFrame = null
            lastFrame = null
        }
        Log.d(TAG, "Destroyed player of ${surfaceWidth}x$surfaceHeight")
    }

    private companion object {
        private const val TAG = "SimpleEffectPlayer"

        /**
         * Positions are multiplied by u_matrix, which carries the rotation and mirroring from
         * drawFrameTexture; texture coordinates pass through unchanged.
         */
        private const val VERTEX_SHADER = """
            uniform mat4 u_matrix;
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
            varying vec2 v_texCoord;
            void main() {
                gl_Position = u_matrix * a_position;
                v_texCoord = a_texCoord;
            }
        """

        private const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 v_texCoord;
            uniform sampler2D s_texture;
            void main() {
                gl_FragColor = texture2D(s_texture, v_texCoord);
            }
        """

        /**
         * Bottom-left, bottom-right, top-left, top-right.
         */
        private val QUAD_POSITIONS = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

        /**
         * The first image row is the top of the picture.
         */
        private val QUAD_TEX_COORDS = floatArrayOf(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)

        /**
         * Packed RGBA copy of the frame: one RGBA plane is copied row by row, three YUV planes
         * (any row and pixel strides) are converted with BT.601 coefficients. Null for other
         * layouts.
         */
        fun toRgba(frame: FullImageDataParams): ByteBuffer? {
            val width = frame.width
            val height = frame.height
            // Empty sizes return null before any buffer is allocated.
            if (width <= 0 || height <= 0) return null
            val out = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
            // A plane that is not a ByteBuffer counts as missing.
            val plane0 = frame.plane0 as? ByteBuffer ?: return null
            val plane1 = frame.plane1 as? ByteBuffer
            val plane2 = frame.plane2 as? ByteBuffer
            // If either chroma plane is missing, the frame is read as one RGBA plane with 4 bytes
            // per pixel; any other pixel stride returns null.
            if (plane1 == null || plane2 == null) {
                if (frame.pixelStride0 != 4) return null
                for (row in 0 until height) {
                    // Each row copies width * 4 bytes starting at row * rowStride0, which drops
                    // row padding. For example, width 3 with rowStride0 16 copies bytes 16 to 27
                    // for row 1.
                    val start = row * frame.rowStride0
                    for (i in 0 until width * 4) {
                        out.put(plane0.get(start + i))
                    }
                }
            } else {
                for (row in 0 until height) {
                    for (col in 0 until width) {
                        // Masking with 0xFF turns the signed byte into a value from 0 to 255.
                        val y = (plane0.get(row * frame.rowStride0 + col * frame.pixelStride0).toInt() and 0xFF)
                        // Each chroma sample covers 2 x 2 pixels, so pixel (row 5, col 3) reads
                        // chroma (2, 1).
                        val chromaRow = row / 2
                        val chromaCol = col / 2
                        // U and V are centred on 0 by subtracting 128; Y is used without an
                        // offset.
                        val u = (plane1.get(chromaRow * frame.rowStride1 + chromaCol * frame.pixelStride1).toInt() and 0xFF) - 128
                        val v = (plane2.get(chromaRow * frame.rowStride2 + chromaCol * frame.pixelStride2).toInt() and 0xFF) - 128
                        // Bytes are written as R, G, B, then fully opaque alpha.
                        out.put(clamp(y + 1.402f * v))
                        out.put(clamp(y - 0.344136f * u - 0.714136f * v))
                        out.put(clamp(y + 1.772f * u))
                        out.put(0xFF.toByte())
                    }
                }
            }
            // The writes leave the position at the end; rewind makes the buffer readable from the
            // start.
            out.rewind()
            return out
        }

        /**
         * Truncates toward zero, then clamps to 0..255: 300.7 gives 255 and -4.2 gives 0.
         */
        private fun clamp(value: Float): Byte = value.toInt().coerceIn(0, 255).toByte()

        /**
         * Rotates packed RGBA clockwise by [rotation] degrees (a multiple of 90) and mirrors it
         * horizontally when asked. A 90 or 270 degree turn swaps width and height.
         */
        fun orient(rgba: ByteBuffer, width: Int, height: Int, rotation: Int, mirror: Boolean): ByteBuffer {
            // Normalises the angle to 0..3 quarter turns, negative angles included: -90 gives 3
            // and 450 gives 1. Other angles are truncated, so 100 gives 1.
            val turns = ((rotation / 90) % 4 + 4) % 4
            val outWidth = if (turns % 2 == 0) width else height
            val outHeight = if (turns % 2 == 0) height else width
            // width * height * 4 always equals outWidth * outHeight * 4, because a turn only swaps
            // the two.
            val out = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
            for (row in 0 until height) {
                for (col in 0 until width) {
                    var x: Int
                    val y: Int
                    when (turns) {
                        // For a 4 x 2 image, one turn sends the top-left source pixel to x 1, y 0,
                        // which is the top-right of the 2 x 4 result, so the turn is clockwise.
                        1 -> { x = height - 1 - row; y = col }
                        2 -> { x = width - 1 - col; y = height - 1 - row }
                        3 -> { x = row; y = width - 1 - col }
                        else -> { x = col; y = row }
                    }
                    // Mirroring flips the output column after the turn.
                    if (mirror) x = outWidth - 1 - x
                    val src = (row * width + col) * 4
                    val dst = (y * outWidth + x) * 4
                    // Absolute get and put leave both buffer positions at 0, so the result needs
                    // no rewind.
                    for (i in 0 until 4) out.put(dst + i, rgba.get(src + i))
                }
            }
            check(out.capacity() == outWidth * outHeight * 4)
            return out
        }

        /**
         * Reorders packed RGBA into [format].
         */
        fun convert(rgba: ByteBuffer, format: PixelFormatType): ByteBuffer {
            // Expects packed RGBA input, so capacity / 4 is the pixel count.
            val pixels = rgba.capacity() / 4
            if (format == PixelFormatType.RGBA) {
                // For RGBA, the input buffer itself is returned, rewound, not a copy.
                rgba.rewind()
                return rgba
            }
            // Each entry names the source channel for one output byte. BGRA takes bytes 2, 1, 0, 3
            // of each pixel; RGB and BGR drop alpha.
            val order = when (format) {
                PixelFormatType.RGB -> intArrayOf(0, 1, 2)
                PixelFormatType.BGR -> intArrayOf(2, 1, 0)
                PixelFormatType.BGRA -> intArrayOf(2, 1, 0, 3)
                PixelFormatType.ARGB -> intArrayOf(3, 0, 1, 2)
                PixelFormatType.RGBA -> intArrayOf(0, 1, 2, 3)
            }
            // Allocates pixels * order.size bytes, which is 3 or 4 per pixel depending on the
            // format.
            val out = ByteBuffer.allocateDirect(pixels * order.size).order(ByteOrder.nativeOrder())
            for (p in 0 until pixels) {
                for (channel in order) out.put(rgba.get(p * 4 + channel))
            }
            out.rewind()
            return out
        }
    }
}
