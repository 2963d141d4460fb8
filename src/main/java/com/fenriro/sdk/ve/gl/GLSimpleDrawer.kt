package com.fenriro.sdk.ve.gl

import android.media.MediaCodecInfo
import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.render.GLEffectsDrawer.Companion.EXTERNAL_FRAGMENT_SHADER
import com.fenriro.sdk.ve.render.GLEffectsDrawer.Companion.QUAD_POSITIONS
import com.fenriro.sdk.ve.render.GLEffectsDrawer.Companion.QUAD_UVS
import com.fenriro.sdk.ve.render.GLEffectsDrawer.Companion.VERTEX_SHADER
import com.fenriro.sdk.ve.render.GLEffectsDrawer.Companion.YUV_FRAGMENT_SHADER
import com.fenriro.sdk.ve.render.GLEffectsDrawer.Companion.setupYuvSamplers
import java.nio.FloatBuffer

/**
 * Draws a decoded frame into the bound framebuffer with the frame's own placement (the vertex and
 * texture matrices of its [DecodeParams], which hold the rotation and draw params): a YUV frame
 * from the textures filled by MediaGLUtils.updateTexturesData, or a frame a decoder rendered into
 * an external texture. No effects; the shaders are GLEffectsDrawer's. Made, used and released on one GL thread.
 */
class GLSimpleDrawer {

    private val program = BnBGLUtils.loadProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER)
    private val externalProgram = BnBGLUtils.loadProgram(VERTEX_SHADER, EXTERNAL_FRAGMENT_SHADER)
    private val positions: FloatBuffer = BnBGLUtils.createFloatBuffer(QUAD_POSITIONS)
    private val uvs: FloatBuffer = BnBGLUtils.createFloatBuffer(QUAD_UVS)

    /** Draws the Y, U and V planes in [textures]. */
    fun draw(params: DecodeParams, textures: IntArray) {
        GLES20.glUseProgram(program)
        setupYuvSamplers(
            program, textures, params.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
        )
        drawQuad(program, params)
    }

    /**
     * Draws a frame that a decoder rendered into the external (OES) texture [texture].
     */
    fun drawExternal(params: DecodeParams, texture: Int) {
        GLES20.glUseProgram(externalProgram)
        BnBGLUtils.setupSampler(0, GLES20.glGetUniformLocation(externalProgram, "s_texture"), texture, true)
        drawQuad(externalProgram, params)
    }

    private fun drawQuad(program: Int, params: DecodeParams) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_mvp"), 1, false, params.vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_tex"), 1, false, params.textureMatrix, 0)
        val position = GLES20.glGetAttribLocation(program, "a_position")
        val uv = GLES20.glGetAttribLocation(program, "a_texCoord")
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, positions)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 8, uvs)
        GLES20.glEnableVertexAttribArray(uv)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(uv)
        GLES20.glUseProgram(0)
        BnBGLUtils.checkGlErrorNoException("GLSimpleDrawer draw")
    }

    fun release() {
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteProgram(externalProgram)
    }
}
