/*
 * Pixelates the frame wherever a mask bitmap has alpha of at least 0.5, and leaves every other
 * pixel as it is. The drawable owns the bitmap and a version counter. The editor's reload request
 * bumps the counter. Each renderer re-uploads the bitmap to its own texture when the counter
 * differs from the one it last uploaded. A renderer then draws one full-screen quad that samples
 * the frame bound to unit 0 and the mask on unit 1. It must be built, used and released on the
 * thread that holds the GL context.
 */
package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.effects.ve.`object`.ObjectEffectDrawable
import java.nio.FloatBuffer
import java.util.UUID

/**
 * Pixelates the frame where [maskBitmap] (a frame-sized image with the blur shape drawn in) is
 * opaque, in squares of [squareSize] pixels. The editor draws into the mask in place and calls
 * [requestMaskReload].
 */
class BlurEffectDrawable(
    uuid: UUID,
    private val maskBitmap: Bitmap,
    rectParams: RectParams,
    private val squareSize: Int
) : ObjectEffectDrawable(uuid, rectParams, BLUR_TYPE), MaskReloader {

    /**
     * Counts reload requests; a renderer that has drawn an older count uploads the mask again.
     */
    @Volatile
    private var maskVersion = 0

    /**
     * Only bumps the count, so it is cheap from any thread; the pixels are read at the next render
     * that sees the new count.
     */
    override fun requestMaskReload() {
        maskVersion++
    }

    /**
     * drawSize is ignored, because the resolution comes from render's width and height. Building
     * the renderer runs GL calls, so a GL context must be current.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = Renderer()

    /**
     * The copy shares the same bitmap, so the editor's drawing shows in both. Its count starts at
     * 0 and its renderer starts at -1, so it uploads on its first frame.
     */
    override fun createCopy(): VisualEffectDrawable =
        BlurEffectDrawable(uuid, maskBitmap, copyRectParams(), squareSize)

    private inner class Renderer : EffectRenderer {
        private val program = BnBGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        private val attributePosition = GLES20.glGetAttribLocation(program, "position")
        private val uniformFrame = GLES20.glGetUniformLocation(program, "iChannel0")
        private val uniformMask = GLES20.glGetUniformLocation(program, "mask")
        private val uniformResolution = GLES20.glGetUniformLocation(program, "iResolution")
        private val uniformSquare = GLES20.glGetUniformLocation(program, "squareSize")
        private val positions: FloatBuffer = BnBGLUtils.createFloatBuffer(QUAD_POSITIONS)
        private var maskTexture = BnBGLUtils.createTextureObject()
        // The count starts at 0 and only grows, so -1 never matches it and the first render always
        // uploads.
        private var loadedVersion = -1

        override fun render(width: Int, height: Int, buffer: FloatBuffer?, progress: Float, time: Float) {
            if (loadedVersion != maskVersion) {
                // The version is recorded before the upload, so a request made during the upload
                // changes the count again and is taken at the next frame.
                loadedVersion = maskVersion
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, maskBitmap, 0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            }
            // The frame is bound to unit 0 by the caller.
            GLES20.glUseProgram(program)
            // With no buffer object bound, glVertexAttribPointer reads the client-side
            // FloatBuffer, starting from the position reset on the next line.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            positions.position(0)
            // The stride of 8 bytes is two 4-byte floats, one x,y pair per corner.
            GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 8, positions)
            GLES20.glEnableVertexAttribArray(attributePosition)
            GLES20.glUniform1i(uniformFrame, 0)
            BnBGLUtils.setupSampler(1, uniformMask, maskTexture, false)
            GLES20.glUniform2f(uniformResolution, width.toFloat(), height.toFloat())
            // A value of 0 or less becomes 1, so the shader never divides by a zero square. For
            // example, width 1080 and squareSize 20 give square.x = 20/1080. Then uv.x 0.5 lands
            // in square 27 and samples its centre, 27.5·20/1080 ≈ 0.509.
            GLES20.glUniform1f(uniformSquare, squareSize.coerceAtLeast(1).toFloat())
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(attributePosition)
            // Sets unit 0 active again after the mask setup on unit 1, for the draws that follow.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glUseProgram(0)
        }

        override fun release() {
            GLES20.glDeleteProgram(program)
            // The positions buffer is client memory, so only the program and the texture are
            // deleted.
            BnBGLUtils.deleteTextures(maskTexture)
        }
    }

    private companion object {
        const val BLUR_TYPE = 6

        /**
         * The four corners of clip space, in triangle-strip order, cover the whole target with two
         * triangles.
         */
        val QUAD_POSITIONS = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

        const val VERTEX_SHADER = """
            attribute vec2 position;
            varying vec2 uv;
            void main() {
                gl_Position = vec4(position, 0.0, 1.0);
                uv = position * 0.5 + 0.5;
            }
        """

        /**
         * The mask is a bitmap, whose first row is the top of the frame.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 uv;
            uniform sampler2D iChannel0;
            uniform sampler2D mask;
            uniform vec2 iResolution;
            uniform float squareSize;
            void main() {
                float inside = texture2D(mask, vec2(uv.x, 1.0 - uv.y)).a;
                vec2 square = squareSize / iResolution;
                vec2 pixelated = (floor(uv / square) + 0.5) * square;
                gl_FragColor = mix(texture2D(iChannel0, uv), texture2D(iChannel0, pixelated), step(0.5, inside));
            }
        """
    }
}
