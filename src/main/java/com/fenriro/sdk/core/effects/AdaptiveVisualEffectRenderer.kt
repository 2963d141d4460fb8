package com.fenriro.sdk.core.effects

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.FloatBuffer

/**
 * Full-frame shader effect. The shaders get the source frame as `iChannel0` (texture unit 0), the
 * effect time in seconds as `iTime`, the progress as `iProgress`, the draw target size as
 * `iResolution` and the target rectangle as `rect`; vertices come in as `position` (clip space)
 * and `texCoord`. Uniforms or attributes a shader does not declare are skipped, so each effect
 * uses only what it needs. Without a vertex buffer the quad covers the whole target; a buffer
 * gives two clip-space floats per vertex in the same corner order.
 *
 * The program is built in the constructor, so a GL context must be current there.
 *
 * @param drawSize size of the frames the effect is drawn for
 */
open class AdaptiveVisualEffectRenderer(
    vertexShaderCode: String,
    fragmentShaderCode: String,
    protected val drawSize: Size
) : EffectRenderer {

    /**
     * Same as the primary constructor, for subclasses naming the shaders vertexShader and
     * fragmentShader.
     */
    constructor(vertexShader: CharSequence, fragmentShader: CharSequence, drawSize: Size) :
        this(vertexShader.toString(), fragmentShader.toString(), drawSize)

    private val programHandle = BnBGLUtils.loadProgram(vertexShaderCode, fragmentShaderCode)
    private val attributePosition = GLES20.glGetAttribLocation(programHandle, "position")
    private val attributeTexCoord = GLES20.glGetAttribLocation(programHandle, "texCoord")
    private val uniformChannel0 = GLES20.glGetUniformLocation(programHandle, "iChannel0")
    private val uniformTime = GLES20.glGetUniformLocation(programHandle, "iTime")
    private val uniformProgress = GLES20.glGetUniformLocation(programHandle, "iProgress")
    private val uniformResolution = GLES20.glGetUniformLocation(programHandle, "iResolution")
    private val uniformRect = GLES20.glGetUniformLocation(programHandle, "rect")

    /**
     * Buffer 0: full-target quad positions; buffer 1: texture coordinates.
     */
    private val vbo = IntArray(2).apply {
        GLES20.glGenBuffers(size, this, 0)
        BnBGLUtils.loadBufferData(get(0), QUAD_POSITIONS)
        BnBGLUtils.loadBufferData(get(1), QUAD_TEX_COORDS)
    }

    override fun render(width: Int, height: Int, buffer: FloatBuffer?, progress: Float, time: Float) {
        GLES20.glUseProgram(programHandle)

        if (attributePosition >= 0) {
            if (buffer != null) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
                buffer.position(0)
                GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 8, buffer)
            } else {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
                GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 8, 0)
            }
            GLES20.glEnableVertexAttribArray(attributePosition)
        }
        if (attributeTexCoord >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[1])
            GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 8, 0)
            GLES20.glEnableVertexAttribArray(attributeTexCoord)
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)

        if (uniformChannel0 >= 0) GLES20.glUniform1i(uniformChannel0, 0)
        if (uniformTime >= 0) GLES20.glUniform1f(uniformTime, time)
        if (uniformProgress >= 0) GLES20.glUniform1f(uniformProgress, progress)
        if (uniformResolution >= 0) GLES20.glUniform2f(uniformResolution, width.toFloat(), height.toFloat())
        if (uniformRect >= 0) GLES20.glUniform4f(uniformRect, 0f, 0f, width.toFloat(), height.toFloat())

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        if (attributePosition >= 0) GLES20.glDisableVertexAttribArray(attributePosition)
        if (attributeTexCoord >= 0) GLES20.glDisableVertexAttribArray(attributeTexCoord)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
    }

    private companion object {
        /**
         * Bottom-left, bottom-right, top-left, top-right, for a triangle strip.
         */
        val QUAD_POSITIONS = floatArrayOf(
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
        )

        val QUAD_TEX_COORDS = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
        )
    }
}
