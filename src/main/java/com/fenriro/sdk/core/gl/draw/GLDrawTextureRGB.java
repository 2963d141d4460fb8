/*
 * Copies one texture onto the current viewport using a fixed quad and a single sampler. The
 * constructor uploads the quad positions and two texture-coordinate tables into three buffer
 * objects, and links one program chosen once by whether the input is an external texture. draw
 * binds those, samples the given texture on unit 0, draws a four-vertex strip and unbinds
 * everything again. release deletes the program and buffers; all calls need the same GL context
 * current.
 */
package com.fenriro.sdk.core.gl.draw;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import static android.opengl.GLES20.*;

/**
 * Pass-through drawer: copies a 2D or external texture onto the whole current viewport. Builds its
 * program and buffers in the constructor, so a GL context must be current there.
 */
public class GLDrawTextureRGB {

    private static final String SHADER_VERTEX =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "    gl_Position = a_position;\n" +
            "    v_texCoord = a_texCoord;\n" +
            "}\n";

    private static final String SHADER_FRAGMENT_2D =
            "precision mediump float;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform sampler2D s_texture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(s_texture, v_texCoord);\n" +
            "}\n";

    private static final String SHADER_FRAGMENT_EXTERNAL =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform samplerExternalOES s_texture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(s_texture, v_texCoord);\n" +
            "}\n";

    /**
     * Full-viewport quad, bottom-left, bottom-right, top-left, top-right, three floats per vertex.
     */
    private static final float[] RECTANGLE_VERTEX = new float[]{
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    /**
     * V inverted against the positions, as in GLDrawerLUTOrDefault.
     */
    private static final float[] RECTANGLE_TEXTURE_UV = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * V not inverted; chosen when draw gets swapXY = true.
     */
    private static final float[] RECTANGLE_TEXTURE_SWAP = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final boolean mExternalTexture;
    /**
     * Buffer names by index: 0 holds the positions, 1 the V-inverted UV table and 2 the
     * non-inverted one.
     */
    private final int[] mVBO = new int[3];
    private final int mProgramHandle;
    private final int mAttributePosition;
    private final int mAttributeTextureUV;
    private final int mUniformSampler;

    public GLDrawTextureRGB(boolean externalTexture) {
        mExternalTexture = externalTexture;
        // All three buffers are filled once here, so draw only binds them and never uploads again.
        glGenBuffers(mVBO.length, mVBO, 0);
        BnBGLUtils.loadBufferData(mVBO[0], RECTANGLE_VERTEX);
        BnBGLUtils.loadBufferData(mVBO[1], RECTANGLE_TEXTURE_UV);
        BnBGLUtils.loadBufferData(mVBO[2], RECTANGLE_TEXTURE_SWAP);

        mProgramHandle = BnBGLUtils.loadProgram(SHADER_VERTEX,
                externalTexture ? SHADER_FRAGMENT_EXTERNAL : SHADER_FRAGMENT_2D);
        mAttributePosition = glGetAttribLocation(mProgramHandle, "a_position");
        mAttributeTextureUV = glGetAttribLocation(mProgramHandle, "a_texCoord");
        mUniformSampler = glGetUniformLocation(mProgramHandle, "s_texture");
        BnBGLUtils.checkGlError(" Load GLDrawTextureRGB ");
    }

    /**
     * @param swapXY       use the non-inverted texture coordinates
     * @param inputTexture texture to copy
     */
    public void draw(boolean swapXY, int inputTexture) {
        glUseProgram(mProgramHandle);

        glBindBuffer(GL_ARRAY_BUFFER, mVBO[0]);
        // A stride of 12 bytes is three floats of four bytes each, matching the xyz layout of
        // RECTANGLE_VERTEX.
        glVertexAttribPointer(mAttributePosition, 3, GL_FLOAT, false, 12, 0);
        glEnableVertexAttribArray(mAttributePosition);

        // With swapXY false, the bottom-left vertex samples (0,1), so the texture's V=1 row lands
        // at the bottom of the viewport. With true it samples (0,0), and the image is not flipped.
        glBindBuffer(GL_ARRAY_BUFFER, swapXY ? mVBO[2] : mVBO[1]);
        glVertexAttribPointer(mAttributeTextureUV, 2, GL_FLOAT, false, 8, 0);
        glEnableVertexAttribArray(mAttributeTextureUV);

        BnBGLUtils.setupSampler(0, mUniformSampler, inputTexture, mExternalTexture);

        // RECTANGLE_VERTEX holds 12 floats at 3 per vertex, giving 4 vertices, which make two
        // triangles in strip order.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, RECTANGLE_VERTEX.length / 3);

        // Disabling the arrays and unbinding the buffer stops later drawers that pass client-side
        // pointers from having those pointers read as offsets into this buffer.
        glDisableVertexAttribArray(mAttributePosition);
        glDisableVertexAttribArray(mAttributeTextureUV);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glUseProgram(0);
    }

    public void release() {
        // Frees the program and all three buffer names in the context that created them.
        glDeleteProgram(mProgramHandle);
        glDeleteBuffers(mVBO.length, mVBO, 0);
    }
}
