/*
 * Draws a texture through one of two programs that share a vertex shader and a fragment body,
 * differing only in the sampler type for 2D or external textures. glInit builds both programs, a
 * client-side buffer of full-viewport positions and a GL buffer of texture coordinates. draw and
 * drawRect both funnel into drawInternal, which picks the program, feeds positions and
 * coordinates, sets the matrix, flip and mask uniforms, and draws a four-vertex strip. release
 * deletes what glInit made, and every call needs the same GL context current.
 */
package com.fenriro.sdk.core.gl.draw;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.nio.FloatBuffer;

/**
 * Draws a 2D or external texture either over the whole viewport or into a rectangle given in
 * pixel coordinates, with an optional one-channel mask texture that sets the alpha. The
 * constructor does no GL work; glInit must run on the GL thread before the first draw.
 */
public class GLTextureUniDraw {

    /**
     * mix acts as a branch-free switch for the flip. With u_flipVertical at 1.0, a_texCoord.y of
     * 0.25 becomes 0.75 before the texture matrix; at 0.0 it passes through unchanged. The mask
     * coordinates ignore both the flip and the texture matrix and are always V-inverted, so (0,0)
     * reads the mask at (0,1).
     */
    private static final String SHADER_VERTEX =
            "uniform mat4 u_vertexMatrix;\n" +
            "uniform mat4 u_textureMatrix;\n" +
            "uniform float u_flipVertical;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec2 v_maskCoord;\n" +
            "void main() {\n" +
            "    gl_Position = u_vertexMatrix * a_position;\n" +
            "    vec2 uv = vec2(a_texCoord.x, mix(a_texCoord.y, 1.0 - a_texCoord.y, u_flipVertical));\n" +
            "    v_texCoord = (u_textureMatrix * vec4(uv, 0.0, 1.0)).xy;\n" +
            "    v_maskCoord = vec2(a_texCoord.x, 1.0 - a_texCoord.y);\n" +
            "}\n";

    /**
     * With u_useMask at 0.0 the mask factor is 1.0 and alpha is unchanged. With 1.0, alpha is
     * scaled by the mask's red channel, so r of 0.5 on a texel with alpha 1.0 gives 0.5. The
     * colour channels are never multiplied by the mask.
     */
    private static final String SHADER_FRAGMENT_BODY =
            "precision mediump float;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec2 v_maskCoord;\n" +
            "uniform sampler2D s_mask;\n" +
            "uniform float u_useMask;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(s_texture, v_texCoord);\n" +
            "    float mask = mix(1.0, texture2D(s_mask, v_maskCoord).r, u_useMask);\n" +
            "    gl_FragColor = vec4(color.rgb, color.a * mask);\n" +
            "}\n";

    private static final String SHADER_FRAGMENT_2D =
            "uniform sampler2D s_texture;\n" + SHADER_FRAGMENT_BODY;

    /**
     * The #extension directive heads the source, ahead of every declaration, as GLSL ES requires.
     */
    private static final String SHADER_FRAGMENT_EXTERNAL =
            "#extension GL_OES_EGL_image_external : require\n" +
            "uniform samplerExternalOES s_texture;\n" + SHADER_FRAGMENT_BODY;

    /**
     * Full-viewport quad in clip space, bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] FULL_VERTICES = new float[]{
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    private static final float[] TEXTURE_UV = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * A shared identity matrix, passed to GL as the vertex matrix of draw and as its default
     * texture matrix. It must stay unmodified.
     */
    private final float[] mIdentity = BnBGLUtils.getNewIdentityMatrix();

    private Program mProgram2D;
    private Program mProgramExternal;
    /**
     * Held in client memory, not a GL buffer, so drawInternal reads it with buffer 0 bound. The UV
     * data instead lives in the GL buffer named by mTextureUVBuffer.
     */
    private FloatBuffer mFullVertices;
    private int mTextureUVBuffer;

    /**
     * Locations are looked up once per linked program and cached, so drawInternal makes no lookup
     * calls per frame.
     */
    private static final class Program {
        final int handle;
        final int attributePosition;
        final int attributeTextureUV;
        final int uniformVertexMatrix;
        final int uniformTextureMatrix;
        final int uniformFlipVertical;
        final int uniformSampler;
        final int uniformMask;
        final int uniformUseMask;

        Program(String fragmentShader) {
            handle = BnBGLUtils.loadProgram(SHADER_VERTEX, fragmentShader);
            attributePosition = GLES20.glGetAttribLocation(handle, "a_position");
            attributeTextureUV = GLES20.glGetAttribLocation(handle, "a_texCoord");
            uniformVertexMatrix = GLES20.glGetUniformLocation(handle, "u_vertexMatrix");
            uniformTextureMatrix = GLES20.glGetUniformLocation(handle, "u_textureMatrix");
            uniformFlipVertical = GLES20.glGetUniformLocation(handle, "u_flipVertical");
            uniformSampler = GLES20.glGetUniformLocation(handle, "s_texture");
            uniformMask = GLES20.glGetUniformLocation(handle, "s_mask");
            uniformUseMask = GLES20.glGetUniformLocation(handle, "u_useMask");
        }
    }

    /**
     * Must run with the GL context current. A draw before it throws a NullPointerException on the
     * unset programs.
     */
    public void glInit() {
        mProgram2D = new Program(SHADER_FRAGMENT_2D);
        mProgramExternal = new Program(SHADER_FRAGMENT_EXTERNAL);
        mFullVertices = BnBGLUtils.createFloatBuffer(FULL_VERTICES);
        mTextureUVBuffer = BnBGLUtils.setupFloatBuffer(TEXTURE_UV);
        BnBGLUtils.checkGlError("GLTextureUniDraw init");
    }

    /**
     * Draws over the whole viewport. A mask texture id of 0 draws without a mask; a null matrix is
     * the identity.
     */
    public void draw(boolean externalTexture, boolean flipVertical, int textureId, int maskTextureId,
                     @Nullable float[] textureMatrix) {
        // The identity vertex matrix leaves FULL_VERTICES in clip space, covering the viewport
        // from -1 to 1 on both axes.
        drawInternal(mFullVertices, mIdentity, textureMatrix != null ? textureMatrix : mIdentity,
                externalTexture, flipVertical, textureId, maskTextureId);
    }

    /**
     * Draws into the quad given by four xyz vertices (same corner order as the full quad),
     * transformed by the projection matrix.
     */
    public void drawRect(FloatBuffer vertexBuffer, float[] projectionMatrix, float[] textureMatrix,
                         boolean externalTexture, boolean flipVertical, int textureId, int maskTextureId) {
        // The vertex buffer must hold at least four xyz vertices, because drawInternal always
        // draws four. The shader multiplies those positions by projectionMatrix.
        drawInternal(vertexBuffer, projectionMatrix, textureMatrix, externalTexture, flipVertical,
                textureId, maskTextureId);
    }

    private void drawInternal(FloatBuffer vertexBuffer, float[] vertexMatrix, float[] textureMatrix,
                              boolean externalTexture, boolean flipVertical, int textureId, int maskTextureId) {
        final Program program = externalTexture ? mProgramExternal : mProgram2D;
        GLES20.glUseProgram(program.handle);

        // Buffer 0 must be bound here. With an array buffer bound, GL would take the pointer as an
        // offset into that buffer instead of reading the client FloatBuffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Rewinding makes the attribute start at the first vertex, whatever position the buffer
        // was left at by earlier use.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(program.attributePosition, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glEnableVertexAttribArray(program.attributePosition);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTextureUVBuffer);
        GLES20.glVertexAttribPointer(program.attributeTextureUV, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(program.attributeTextureUV);

        GLES20.glUniformMatrix4fv(program.uniformVertexMatrix, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(program.uniformTextureMatrix, 1, false, textureMatrix, 0);
        GLES20.glUniform1f(program.uniformFlipVertical, flipVertical ? 1.0f : 0.0f);

        BnBGLUtils.setupSampler(0, program.uniformSampler, textureId, externalTexture);
        // Any id not above zero, including negative ones, disables the mask. Unit 1 then gets
        // texture 0, and u_useMask at 0.0 keeps its samples out of the result.
        final boolean useMask = maskTextureId > 0;
        BnBGLUtils.setupSampler(1, program.uniformMask, useMask ? maskTextureId : 0, false);
        GLES20.glUniform1f(program.uniformUseMask, useMask ? 1.0f : 0.0f);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(program.attributePosition);
        GLES20.glDisableVertexAttribArray(program.attributeTextureUV);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Leaves texture unit 0 active, whichever unit the sampler setup last selected, so later
        // texture binds outside this class land on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes the programs and buffers; a drawer that never ran glInit has nothing to delete.
     */
    public void release() {
        // glInit creates both programs together, so checking one covers both. Nulling them makes a
        // second release do nothing.
        if (mProgram2D != null) {
            GLES20.glDeleteProgram(mProgram2D.handle);
            GLES20.glDeleteProgram(mProgramExternal.handle);
            GLES20.glDeleteBuffers(1, new int[]{mTextureUVBuffer}, 0);
            mProgram2D = null;
            mProgramExternal = null;
        }
    }
}
