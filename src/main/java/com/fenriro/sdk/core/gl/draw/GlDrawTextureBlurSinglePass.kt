/*
 * Draws a full-screen quad that blurs a texture with a symmetric weighted kernel along the
 * direction given by texelSize, one pass per draw call. The constructor compiles the program,
 * looks up attribute and uniform locations and uploads three vertex buffers, so it needs a current
 * GL context, as do draw and release. Each draw binds the program and buffers, sets the kernel
 * uniforms, draws four vertices and then unbinds. release deletes the program and the buffers.
 */
package com.fenriro.sdk.core.gl.draw

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.media.ReleasableObject

internal class GlDrawTextureBlurSinglePass(private val externalTexture: Boolean) : ReleasableObject {

    companion object {

        private const val DEPTH = 0f

        /**
         * Four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
         * top-right, all at depth 0.
         */
        private val RECTANGLE_VERTEX = floatArrayOf(
            -1f, -1f, DEPTH,
             1f, -1f, DEPTH,
            -1f,  1f, DEPTH,
             1f,  1f, DEPTH,
        )

        /**
         * Texture coordinates for the corners above, flipped vertically: the bottom-left corner
         * (-1,-1) samples (0,1).
         */
        private val RECTANGLE_TEXTURE = floatArrayOf(
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
        )

        /**
         * The same corners without the flip, so (-1,-1) samples (0,0); draw uses this set when
         * swapCoords is true.
         */
        private val RECTANGLE_TEXTURE_SWAP = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
        )
        
        private const val VERTEX_SHADER = """
            uniform mat4 u_textureMatrix;
            uniform mat4 u_vertexMatrix;
        
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
        
            varying vec2 v_texCoord;
        
            void main() {
               gl_Position = u_vertexMatrix * a_position;
               vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);
               v_texCoord = (u_textureMatrix * texCoord).xy;
            }
        """
    }

    /**
     * Built per instance because the extension line and the sampler type depend on
     * externalTexture; the character escape supplies the directive's leading hash. Each step adds
     * two samples mirrored at plus and minus offsets[i] texels, scaled by weights[i]. For example,
     * u_texelSize (0.01, 0) with an offset of 2 samples 0.02 to the left and right. An offset of 0
     * samples the centre twice, so its weight counts double.
     */
    private val fragmentShader = """
        ${if (externalTexture) '\u0023' + "extension GL_OES_EGL_image_external : require" else ""}
        precision mediump float;
    
        const int MAX_STEP_COUNT = 16;

        varying vec2 v_texCoord;

        uniform ${if (externalTexture) "samplerExternalOES" else "sampler2D"} s_baseMap;
    
        uniform vec2 u_texelSize;
        uniform int u_stepCount;
        uniform float u_weights[MAX_STEP_COUNT];
        uniform float u_offsets[MAX_STEP_COUNT];

        void main() {
            vec4 color = vec4(0.0);
            for(int i = 0; i < u_stepCount; i++) {
                vec2 offset = u_offsets[i] * u_texelSize;
                vec4 texColor = texture2D(s_baseMap, v_texCoord + offset) + texture2D(s_baseMap, v_texCoord - offset);
                color += u_weights[i] * texColor;
            }
            gl_FragColor = color;
        }
    """

    private val programHandle =
        BnBGLUtils.loadProgram(VERTEX_SHADER, fragmentShader)
    /**
     * Locations are read once after linking and reused by every draw.
     */
    private val attributePosition = GLES20.glGetAttribLocation(programHandle, "a_position")
    private val attributeTextureCoord = GLES20.glGetAttribLocation(programHandle, "a_texCoord")
    private val uniformSampler = GLES20.glGetUniformLocation(programHandle, "s_baseMap")
    private val uniformVertexMatrix = GLES20.glGetUniformLocation(programHandle, "u_vertexMatrix")
    private val uniformTextureMatrix = GLES20.glGetUniformLocation(programHandle, "u_textureMatrix")
    private val uniformTexelSize = GLES20.glGetUniformLocation(programHandle, "u_texelSize")
    private val uniformStepCount = GLES20.glGetUniformLocation(programHandle, "u_stepCount")
    private val uniformWeights = GLES20.glGetUniformLocation(programHandle, "u_weights")
    private val uniformOffsets = GLES20.glGetUniformLocation(programHandle, "u_offsets")

    /**
     * Index 0 holds positions, 1 the flipped texture coordinates and 2 the unflipped ones.
     */
    private val vbo = IntArray(3).apply {
        GLES20.glGenBuffers(size, this, 0)
        BnBGLUtils.loadBufferData(get(0), RECTANGLE_VERTEX)
        BnBGLUtils.loadBufferData(get(1), RECTANGLE_TEXTURE)
        BnBGLUtils.loadBufferData(get(2), RECTANGLE_TEXTURE_SWAP)
    }

    /**
     * The step count comes from weights.size, so offsets needs at least as many entries, and the
     * shader arrays hold 16. Both matrices default to identity.
     */
    fun draw(
        texture: Int,
        texelSize: FloatArray,
        weights: FloatArray,
        offsets: FloatArray,
        swapCoords: Boolean = false,
        vertexMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
    ) {
        GLES20.glUseProgram(programHandle)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
        // A stride of 12 is three 4-byte floats per vertex; the texture coordinates below use 8
        // for two floats.
        GLES20.glVertexAttribPointer(attributePosition, 3, GLES20.GL_FLOAT, false, 12, 0)
        GLES20.glEnableVertexAttribArray(attributePosition)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, if (swapCoords) vbo[2] else vbo[1])
        GLES20.glVertexAttribPointer(attributeTextureCoord, 2, GLES20.GL_FLOAT, false, 8, 0)
        GLES20.glEnableVertexAttribArray(attributeTextureCoord)

        GLES20.glUniformMatrix4fv(uniformVertexMatrix, 1, false, vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(uniformTextureMatrix, 1, false, textureMatrix, 0)

        // Uses texture unit 0 and the same externalTexture flag the shader was built with.
        BnBGLUtils.setupSampler(
            0,
            uniformSampler,
            texture,
            externalTexture
        )
        GLES20.glUniform2fv(uniformTexelSize, 1, texelSize, 0)
        val stepCount = weights.size
        GLES20.glUniform1i(uniformStepCount, stepCount)
        GLES20.glUniform1fv(uniformWeights, stepCount, weights, 0)
        GLES20.glUniform1fv(uniformOffsets, stepCount, offsets, 0)

        // Four strip vertices form two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // Disables the attributes, unbinds the buffer and the program so later GL code starts from
        // unbound state.
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTextureCoord)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * Deletes the GL objects; call this on the context's thread and do not draw afterwards.
     */
    override fun release() {
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
    }
}
