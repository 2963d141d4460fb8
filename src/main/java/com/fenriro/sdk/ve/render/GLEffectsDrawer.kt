package com.fenriro.sdk.ve.render

import android.media.MediaCodecInfo
import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer
import java.nio.FloatBuffer

/**
 * Draws a video frame with the visual effects active at its time: the frame is drawn into an
 * offscreen buffer, each active effect renders the previous result into the other buffer (the
 * source bound to texture unit 0), and the result is copied to the viewport. Mask (AR) effects go
 * through the [IMaskRenderer]. Made, used and released on one GL thread.
 *
 * @param isOffline true for export and cover extraction: every frame waits, for a limited time, for
 * the mask effects in it to be active; the preview draws the plain frame meanwhile.
 */
class GLEffectsDrawer private constructor(
    private val maskRenderer: IMaskRenderer?,
    private val durationHelper: DurationHelper?,
    visualStack: List<VisualTimedEffect>,
    autocutStack: List<VisualTimedEffect>,
    private val width: Int,
    private val height: Int,
    private val isOffline: Boolean,
) {

    private var effects: List<VisualTimedEffect> = visualStack + autocutStack

    /**
     * Object effects (stickers, texts, GIFs) are the ones drawn in a rect of the frame, i.e. with
     * render params. The object editor turns them off while it shows them itself.
     */
    var isObjectEffectsEnabled: Boolean = true
    private val renderers = mutableMapOf<String, EffectRenderer?>()
    private val maskWaitTimedOut = mutableSetOf<String>()
    private var buffers = arrayOf(
        RenderBuffer.prepareFrameBuffer(width, height, false),
        RenderBuffer.prepareFrameBuffer(width, height, false)
    )
    private val copyDrawer = GLDrawTextureRGB(false)
    private val frameProgram = FrameProgram()

    fun setEffects(visualStack: List<VisualTimedEffect>, autocutStack: List<VisualTimedEffect>) {
        effects = visualStack + autocutStack
        // Renderers of effects that are gone are released; the others are kept.
        val keys = effects.map { it.drawable.cacheKey }.toSet()
        renderers.keys.filter { it !in keys }.forEach { key -> renderers.remove(key)?.release() }
    }

    /**
     * Draws a decoded YUV frame from the textures filled by MediaGLUtils.updateTexturesData.
     */
    fun drawOnBuffers(
        time: Float,
        params: DecodeParams,
        textures: IntArray,
        buffer: ByteBuffer?,
        timeBundle: TimeBundle,
        viewport: GlViewport,
        rotation: Int,
        flipHorizontal: Boolean,
    ) {
        drawFrame(time, timeBundle, viewport) {
            frameProgram.drawYuv(
                textures,
                params.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                params.vertexMatrix,
                params.textureMatrix,
                rotation,
                flipHorizontal
            )
        }
    }

    /**
     * Draws a frame in [texture]: an external (decoder surface) texture when [isExternal] is
     * true, else a 2D texture.
     */
    @JvmOverloads
    fun drawTexture(
        time: Float,
        texture: Int,
        timeBundle: TimeBundle,
        viewport: GlViewport,
        vertexMatrix: FloatArray,
        textureMatrix: FloatArray,
        rotation: Int,
        flipHorizontal: Boolean,
        isExternal: Boolean = false,
    ) {
        drawFrame(time, timeBundle, viewport) {
            frameProgram.drawRgb(texture, isExternal, vertexMatrix, textureMatrix, rotation, flipHorizontal)
        }
    }

    private inline fun drawFrame(time: Float, timeBundle: TimeBundle, viewport: GlViewport, drawSource: () -> Unit) {
        var source = buffers[0]
        var target = buffers[1]
        BnBGLUtils.bindFrameBuffer(Size(width, height), source)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        drawSource()

        val positionMs = durationHelper?.getPositionMsFromTimeBundle(timeBundle)?.toLong() ?: timeBundle.time.toLong()
        effects.filter { positionMs >= it.startTotal.toLong() && positionMs < it.endTotal.toLong() }
            .filter { isObjectEffectsEnabled || it.drawable.renderParamsProvider.renderParams == null }
            .forEach { effect ->
            BnBGLUtils.bindFrameBuffer(Size(width, height), target)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            val drawn = renderEffect(effect, source, positionMs, time)
            if (drawn) {
                val swap = source
                source = target
                target = swap
            }
        }

        BnBGLUtils.bindScreenFrameBuffer(viewport)
        copyDrawer.draw(false, source.textureId)
        BnBGLUtils.checkGlErrorNoException("GLEffectsDrawer draw")
    }

    private fun renderEffect(effect: VisualTimedEffect, source: RenderBuffer, positionMs: Long, time: Float): Boolean {
        val drawable = effect.drawable
        val startMs = effect.startTotal.toLong()
        val durationMs = (effect.endTotal.toLong() - startMs).coerceAtLeast(1L)
        val progress = ((positionMs - startMs).toFloat() / durationMs).coerceIn(0f, 1f)
        val effectTimeSec = (positionMs - startMs) / 1000f
        if (drawable is VisualMaskEffectDrawable) {
            val renderer = maskRenderer ?: return false
            var drawn = renderer.render(drawable, source.textureId, width, height, time)
            // Offline drawing waits for the effect, as the exported frame must show it, up to a limit;
            // an effect that runs out of time is not waited for again.
            val waits = isOffline && drawable.cacheKey !in maskWaitTimedOut
            val deadline = System.nanoTime() + MASK_WAIT_TIMEOUT_MS * 1_000_000L
            while (waits && !drawn) {
                if (System.nanoTime() >= deadline) {
                    maskWaitTimedOut.add(drawable.cacheKey)
                    break
                }
                Thread.sleep(MASK_WAIT_MS)
                drawn = renderer.render(drawable, source.textureId, width, height, time)
            }
            return drawn
        }
        val renderer = renderers.getOrPut(drawable.cacheKey) {
            drawable.createEffectRenderer(Size(width, height))
        } ?: return false
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source.textureId)
        renderer.render(width, height, drawable.renderParamsProvider.renderParams, progress, effectTimeSec)
        return true
    }

    fun release() {
        renderers.values.forEach { it?.release() }
        renderers.clear()
        buffers.forEach { it.release() }
        copyDrawer.release()
        frameProgram.release()
    }

    /** The programs that draw the source frame with its placement matrices. */
    private class FrameProgram {
        private val yuvProgram = BnBGLUtils.loadProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER)
        private val rgbProgram = BnBGLUtils.loadProgram(VERTEX_SHADER, RGB_FRAGMENT_SHADER)
        private val externalProgram = BnBGLUtils.loadProgram(VERTEX_SHADER, EXTERNAL_FRAGMENT_SHADER)
        private val positions: FloatBuffer = BnBGLUtils.createFloatBuffer(QUAD_POSITIONS)
        private val uvs: FloatBuffer = BnBGLUtils.createFloatBuffer(QUAD_UVS)
        private val extraMatrix = FloatArray(16)

        fun drawYuv(
            textures: IntArray,
            isPlanar: Boolean,
            vertexMatrix: FloatArray,
            textureMatrix: FloatArray,
            rotation: Int,
            flipHorizontal: Boolean
        ) {
            GLES20.glUseProgram(yuvProgram)
            setupCommon(yuvProgram, vertexMatrix, textureMatrix, rotation, flipHorizontal)
            setupYuvSamplers(yuvProgram, textures, isPlanar)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glUseProgram(0)
        }

        fun drawRgb(
            texture: Int,
            isExternal: Boolean,
            vertexMatrix: FloatArray,
            textureMatrix: FloatArray,
            rotation: Int,
            flipHorizontal: Boolean
        ) {
            val program = if (isExternal) externalProgram else rgbProgram
            GLES20.glUseProgram(program)
            setupCommon(program, vertexMatrix, textureMatrix, rotation, flipHorizontal)
            BnBGLUtils.setupSampler(0, GLES20.glGetUniformLocation(program, "s_texture"), texture, isExternal)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glUseProgram(0)
        }

        private fun setupCommon(
            program: Int,
            vertexMatrix: FloatArray,
            textureMatrix: FloatArray,
            rotation: Int,
            flipHorizontal: Boolean
        ) {
            android.opengl.Matrix.setIdentityM(extraMatrix, 0)
            if (rotation != 0) android.opengl.Matrix.rotateM(extraMatrix, 0, rotation.toFloat(), 0f, 0f, 1f)
            if (flipHorizontal) android.opengl.Matrix.scaleM(extraMatrix, 0, -1f, 1f, 1f)
            val mvp = FloatArray(16)
            android.opengl.Matrix.multiplyMM(mvp, 0, extraMatrix, 0, vertexMatrix, 0)
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_mvp"), 1, false, mvp, 0)
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_tex"), 1, false, textureMatrix, 0)
            val position = GLES20.glGetAttribLocation(program, "a_position")
            val uv = GLES20.glGetAttribLocation(program, "a_texCoord")
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, positions)
            GLES20.glEnableVertexAttribArray(position)
            GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 8, uvs)
            GLES20.glEnableVertexAttribArray(uv)
        }

        fun release() {
            GLES20.glDeleteProgram(yuvProgram)
            GLES20.glDeleteProgram(rgbProgram)
            GLES20.glDeleteProgram(externalProgram)
        }
    }

    companion object {
        private const val MASK_WAIT_MS = 10L
        private const val MASK_WAIT_TIMEOUT_MS = 5_000L

        /**
         * Binds the Y, U and V planes in [textures] to the YUV program: planar frames keep U and V
         * apart, semi-planar ones interleave them in the second texture.
         */
        internal fun setupYuvSamplers(program: Int, textures: IntArray, isPlanar: Boolean) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_planar"), if (isPlanar) 1 else 0)
            BnBGLUtils.setupSampler(0, GLES20.glGetUniformLocation(program, "s_y"), textures[0], false)
            BnBGLUtils.setupSampler(1, GLES20.glGetUniformLocation(program, "s_u"), textures[1], false)
            BnBGLUtils.setupSampler(
                2,
                GLES20.glGetUniformLocation(program, "s_v"),
                if (isPlanar) textures[2] else textures[1],
                false
            )
        }

        internal val QUAD_POSITIONS = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        internal val QUAD_UVS = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        internal const val VERTEX_SHADER = """
            attribute vec4 a_position;
            attribute vec4 a_texCoord;
            uniform mat4 u_mvp;
            uniform mat4 u_tex;
            varying vec2 v_texCoord;
            void main() {
                gl_Position = u_mvp * a_position;
                v_texCoord = (u_tex * a_texCoord).xy;
            }
        """

        // BT.601 limited range, as decoders deliver it.
        internal const val YUV_FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 v_texCoord;
            uniform sampler2D s_y;
            uniform sampler2D s_u;
            uniform sampler2D s_v;
            uniform int u_planar;
            void main() {
                float y = texture2D(s_y, v_texCoord).r;
                float u;
                float v;
                if (u_planar == 1) {
                    u = texture2D(s_u, v_texCoord).r;
                    v = texture2D(s_v, v_texCoord).r;
                } else {
                    vec4 uv = texture2D(s_u, v_texCoord);
                    u = uv.r;
                    v = uv.g;
                }
                y = 1.1643 * (y - 0.0625);
                u = u - 0.5;
                v = v - 0.5;
                gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.81290 * v, y + 2.017 * u, 1.0);
            }
        """

        private const val RGB_FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 v_texCoord;
            uniform sampler2D s_texture;
            void main() {
                gl_FragColor = texture2D(s_texture, v_texCoord);
            }
        """

        internal const val EXTERNAL_FRAGMENT_SHADER = """#extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 v_texCoord;
            uniform samplerExternalOES s_texture;
            void main() {
                gl_FragColor = texture2D(s_texture, v_texCoord);
            }
        """

        /** The drawer of the export and the cover extraction, and of the preview (isOffline false). */
        @JvmStatic
        fun getEffectsDrawer(
            maskRenderer: IMaskRenderer?,
            durationHelper: DurationHelper,
            visualStack: List<VisualTimedEffect>,
            autocutStack: List<VisualTimedEffect>,
            width: Int,
            height: Int,
            isOffline: Boolean,
        ) = GLEffectsDrawer(maskRenderer, durationHelper, visualStack, autocutStack, width, height, isOffline)

        /** The slideshow maker's drawer: no masks, effect times are the slideshow's own (window 0). */
        @JvmStatic
        fun getEffectsDrawerForSlideShow(
            visualStack: List<VisualTimedEffect>,
            autocutStack: List<VisualTimedEffect>,
            width: Int,
            height: Int,
        ) = GLEffectsDrawer(null, null, visualStack, autocutStack, width, height, true)
    }
}
