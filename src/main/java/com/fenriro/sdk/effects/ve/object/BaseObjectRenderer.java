/*
 * Draws one textured quad into a video-sized frame with a shared shader program. Subclasses choose
 * which texture is sampled. The constructor compiles the program, uploads the fixed UV quad and
 * looks up attribute and uniform locations, so it must run with a current GL context. Each render
 * call binds that state, lets the subclass bind a texture through setupTexture, draws the quad and
 * then unbinds. release frees the program and the UV buffer.
 */
package com.fenriro.sdk.effects.ve.object;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.effects.EffectRenderer;
import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.nio.FloatBuffer;

abstract class BaseObjectRenderer implements EffectRenderer {

    private static final String SHADER_VEC =
            "   uniform mat4 u_MVPMatrix;                                   \n" +
                    "  uniform mat4 uTexMatrix;                                    \n" +
                    "  attribute vec2 a_position;                                  \n" +
                    "  attribute vec2 a_texCoord;                                  \n" +
                    "  varying vec2 v_texCoord;                                    \n" +
                    "  void main()                                                 \n" +
                    "  {                                                           \n" +
                    "     gl_Position = u_MVPMatrix * vec4(a_position, 0.0, 1.0);  \n" +
                    "     vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);              \n" +
                    "     v_texCoord = (uTexMatrix * texCoord).xy;                 \n" +
                    "  }                                                           \n";
    private static final String SHADER_FRAG =
            "   precision mediump float;                            \n" +
                    "  varying vec2 v_texCoord;                            \n" +  // Interpolated texture coordinate per fragment.
                    "  uniform sampler2D s_baseMap;                        \n" +  // This is the texture.
                    "  void main()                                         \n" +
                    "  {                                                   \n" +
                    "     gl_FragColor = texture2D(s_baseMap, v_texCoord); \n" +
                    "  }                                                   \n";
    /**
     * Four UV corners in triangle-strip order, matching the four positions the caller passes to
     * render.
     */
    private static final float[] RECTANGLE_TEXTURE_UV = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    @NonNull
    private final Size mVideoSize;

    private final int mProgramHandle;
    private final int mAttributePosition;
    private final int mAttributeTextureUV;
    private final int mUniformSampler;
    private final int mUniformMatrixVertex;
    private final int mUniformMatrixTexture;
    private final int mTextureBufferId;

    private final float[] mIdentity = new float[16];
    /**
     * Orthographic projection that maps pixel coordinates in the range 0 to the video width and 0
     * to the video height onto clip space.
     */
    private final float[] mMatrixViewport = new float[16];

    BaseObjectRenderer(@NonNull Size videoSize) {
        mVideoSize = videoSize;

        mProgramHandle = BnBGLUtils.loadProgram(SHADER_VEC, SHADER_FRAG);
        mTextureBufferId = BnBGLUtils.setupFloatBuffer(RECTANGLE_TEXTURE_UV);

        mAttributePosition = GLES20.glGetAttribLocation(mProgramHandle, "a_position");
        mAttributeTextureUV = GLES20.glGetAttribLocation(mProgramHandle, "a_texCoord");
        mUniformSampler = GLES20.glGetUniformLocation(mProgramHandle, "s_baseMap");
        mUniformMatrixVertex = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mUniformMatrixTexture = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");

        Matrix.setIdentityM(mIdentity, 0);
        // For example, with a 1920x1080 video the point (960, 540) lands at the centre of clip
        // space. So the positions passed to render are in video pixels with the origin at the
        // bottom-left.
        Matrix.orthoM(mMatrixViewport, 0, 0.0f, mVideoSize.getWidth(), 0.0f, mVideoSize.getHeight(), -1.0f, 1.0f);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        GLES20.glDeleteBuffers(1, new int[]{mTextureBufferId}, 0);
    }

    @Override
    public final void render(int width, int height, @Nullable FloatBuffer buffer, float progress, float time) {
        // Without vertex positions nothing is drawn and no GL state is touched.
        if (buffer == null) {
            return;
        }

        GLES20.glUseProgram(mProgramHandle);

        // Positions come from client memory: two floats per vertex, so the stride is 8 bytes. Four
        // vertices are read, matching the draw call below.
        GLES20.glVertexAttribPointer(mAttributePosition, 2, GLES20.GL_FLOAT, false, 8, buffer);
        GLES20.glEnableVertexAttribArray(mAttributePosition);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTextureBufferId);
        // UVs are read from the bound buffer object starting at offset 0, not from client memory.
        GLES20.glVertexAttribPointer(mAttributeTextureUV, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(mAttributeTextureUV);

        GLES20.glUniformMatrix4fv(mUniformMatrixVertex, 1, false, mMatrixViewport, 0);
        GLES20.glUniformMatrix4fv(mUniformMatrixTexture, 1, false, mIdentity, 0);

        // Runs after the program and matrices are bound and before the draw, so the texture the
        // subclass binds is the one that gets sampled.
        setupTexture(mUniformSampler, progress, time);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mAttributePosition);
        GLES20.glDisableVertexAttribArray(mAttributeTextureUV);

        // Unbinding the array buffer and the program keeps this renderer's state from leaking into
        // later GL calls.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
    }

    protected abstract void setupTexture(int uniformSampler, float progress, float time);
}
