/*
 * Draws an input 2D texture onto a full-screen quad, either through a 3D colour lookup table
 * blended by an intensity or, when no LUT is loaded, through a pass-through GLDrawTextureRGB.
 * loadFromPath decodes an image file into a 3D texture plus two sampling params held in a
 * LUTBundle, and draw reads that bundle on every call. The constructor compiles the program and
 * uploads three vertex buffers, so it, draw and loadFromPath all issue GL calls and need a current
 * GL context. SwapXY picks one of two UV buffers that differ by a vertical flip.
 */
package com.fenriro.sdk.core.gl.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.lut.LutUtils;

import java.nio.ByteBuffer;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.GL_TEXTURE_3D;
import static com.fenriro.sdk.core.gl.BnBGLUtils.checkGlError;
import static com.fenriro.sdk.core.gl.BnBGLUtils.loadBufferData;
import static com.fenriro.sdk.core.gl.BnBGLUtils.setupSampler;

/**
 * Lut OR Default,
 * pass through
 */
public class GLDrawerLUTOrDefault {

    private static final float DEPTH = 0.0f;

    /**
     * Four vertices in triangle-strip order (bottom-left, bottom-right, top-left, top-right)
     * covering all of clip space at z = DEPTH.
     */
    private static final float[] RECTANGLE_VERTEX = new float[]{
            -1.0f, -1.0f, DEPTH,
            1.0f, -1.0f, DEPTH,
            -1.0f, 1f, DEPTH,
            1.0f, 1.0f, DEPTH,
    };

    /**
     * UVs in the same vertex order with v inverted: the bottom-left vertex samples (0,1), so the
     * image comes out flipped vertically.
     */
    private static final float[] RECTANGLE_TEXTURE_UV = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * UVs that match the vertex positions mapped into 0..1, with no flip; draw uses these when
     * SwapXY is true.
     */
    private static final float[] RECTANGLE_TEXTURE_SWAP = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Vertex buffer indexes [vertex;  UV non swap; UV swap];
     */
    private final int[] mVBO = new int[3];


    private final int mProgramHandle;
    private final int mUniformTexture; // lut texture
    private final int mUniformParams; //lut params
    private final int mUniformIntensity; // lut params
    private final int mAttributePosition;
    private final int mAttributeTextureUV;
    private final int mUniformSampler;
    private final int mVertexCount;

    /**
     * Null means draw falls back to pass-through; only loadFromPath replaces it.
     */
    private LUTBundle mLutBundle;
    /**
     * Shader blend weight: output = src * (1 - i) + mapped * i, so the default 1 shows only the
     * LUT colour.
     */
    private float mLutIntensity = 1f;
    //if not set
    private final GLDrawTextureRGB mDefaultDrawer = new GLDrawTextureRGB(false);

    public GLDrawerLUTOrDefault() {
        // Buffer slots: 0 holds positions, 1 the flipped UVs, 2 the unflipped UVs; draw depends on
        // this order.
        glGenBuffers(mVBO.length, mVBO, 0);

        //Lut Vertex
        loadBufferData(mVBO[0], RECTANGLE_VERTEX);

        //Lut UV
        loadBufferData(mVBO[1], RECTANGLE_TEXTURE_UV);

        //Lut UV Swap
        loadBufferData(mVBO[2], RECTANGLE_TEXTURE_SWAP);

        // 12 floats / 3 components = 4 vertices.
        mVertexCount = RECTANGLE_VERTEX.length / 3;

        mProgramHandle = BnBGLUtils.loadProgram(LutUtils.SHADER_VERTEX_LUT, LutUtils.SHADER_FRAGMENT_LUT);
        checkGlError("Load LUT Program");

        // These names must match the declarations in the LutUtils shader sources; a name the
        // program lacks gives location -1.
        mUniformTexture = glGetUniformLocation(mProgramHandle, "tex_lut");
        mUniformParams = glGetUniformLocation(mProgramHandle, "lut_sa");
        mUniformIntensity = glGetUniformLocation(mProgramHandle, "intensityPercent");
        mAttributePosition = glGetAttribLocation(mProgramHandle, "position");
        mAttributeTextureUV = glGetAttribLocation(mProgramHandle, "texCoord");
        mUniformSampler = glGetUniformLocation(mProgramHandle, "iChannel0");

        checkGlError(" Load GLDrawTextureLUT ");
    }

    /**
     * Returns null when the path is null or the file cannot be decoded, otherwise uploads a 3D
     * texture. Example: a 512x512 image has side 64, so param1 = 63/64 = 0.984375 and param2 =
     * 0.5/64 = 0.0078125; a source channel of 0 then samples 0.0078125 and 1 samples 0.9921875,
     * the centres of the first and last texels.
     */
    private static LUTBundle getLutBundle(String lutPath) {
        LUTBundle lutBundle = null;

        if (lutPath != null) {
            Bitmap bitmapLUT = BitmapFactory.decodeFile(lutPath);

            if (bitmapLUT != null) {
                int dim = LutUtils.getLutSide(bitmapLUT.getWidth(), bitmapLUT.getHeight());
                ByteBuffer plainBufferLUT = LutUtils.packBitmapTo3ChBuffer(bitmapLUT);
                // The texture id returned by the native upload is later bound as GL_TEXTURE_3D.
                int lut_tex = LutUtils.loadLUTTexture(plainBufferLUT, bitmapLUT.getWidth(), bitmapLUT.getHeight());
                float dimf = (float) dim;
                lutBundle = new LUTBundle(lut_tex, (dimf - 1f) / dimf, 0.5f / dimf);
            }
        }

        return lutBundle;
    }

    /**
     * @param SwapXY       isSwap
     * @param inputTexture id
     */
    public void draw(boolean SwapXY, int inputTexture) {
        // The field is read once into a local so the whole draw uses the same bundle.
        LUTBundle lutBundle = mLutBundle;
        if (lutBundle == null) {
            mDefaultDrawer.draw(SwapXY, inputTexture);
            return;
        }

        glUseProgram(mProgramHandle);

        {
            // Vertex
            {
                glBindBuffer(GL_ARRAY_BUFFER, mVBO[0]);
                // Stride 12 = 3 floats * 4 bytes per vertex.
                glVertexAttribPointer(mAttributePosition, 3, GL_FLOAT, false, 12, 0);
                glEnableVertexAttribArray(mAttributePosition);
            }

            // UV
            {
                glBindBuffer(GL_ARRAY_BUFFER, SwapXY ? mVBO[2] : mVBO[1]);
                // Stride 8 = 2 floats * 4 bytes per vertex.
                glVertexAttribPointer(mAttributeTextureUV, 2, GL_FLOAT, false, 8, 0);
                glEnableVertexAttribArray(mAttributeTextureUV);
            }

            // LUT Sized Params
            glUniform2f(mUniformParams, LUTBundle.getParam1(lutBundle), LUTBundle.getParam2(lutBundle));

            // Lut Amount intensityPercent
            glUniform1f(mUniformIntensity, mLutIntensity);

            // InputTexture
            setupSampler(0, mUniformSampler, inputTexture, false);

            // LUT
            {
                // Unit 1 is used because setupSampler has already put the input texture on unit 0.
                glActiveTexture(GL_TEXTURE1);
                glBindTexture(GL_TEXTURE_3D, LUTBundle.getLutTextureId(lutBundle));
                glUniform1i(mUniformTexture, 1);
            }

            // Four strip vertices form two triangles covering the screen.
            glDrawArrays(GL_TRIANGLE_STRIP, 0, mVertexCount);

            // Attributes and the array buffer are released so later drawers do not inherit this
            // state.
            glDisableVertexAttribArray(mAttributePosition);
            glDisableVertexAttribArray(mAttributeTextureUV);
            glBindBuffer(GL_ARRAY_BUFFER, 0);
        }

        glUseProgram(0);
    }

    /**
     * Replaces the current LUT and deletes the texture of the one it replaces; a null or
     * undecodable path switches drawing back to pass-through.
     */
    public void loadFromPath(String lutPath) {
        // The new bundle is assigned before the old texture is deleted, so reloading the same path
        // uploads a fresh texture first and then frees the previous one.
        final LUTBundle previous = mLutBundle;
        mLutBundle = getLutBundle(lutPath);
        if (previous != null) {
            glDeleteTextures(1, new int[]{LUTBundle.getLutTextureId(previous)}, 0);
        }
    }

    /**
     * Set LUT Intensity, 0 - 1 per cent mix
     *
     * @param intensity mix factor
     */
    public void setLutIntensity(float intensity) {
        // Stored without clamping and applied on the next draw.
        mLutIntensity = intensity;
    }

    /**
     * LUT texture with related to SHader LUT params
     */
    private static class LUTBundle {
        /**
         * Immutable pairing of a GL texture id with the two values draw sends as lut_sa.
         */
        private final int lutTextureID;

        /**
         * (1.0f / lutSide) * (lutSide - 1)
         */
        private final float param1;

        /**
         * 0.5f * (1.0f / lutSide)
         */
        private final float param2;

        public LUTBundle(int lutTextureID, float param1, float param2) {
            this.lutTextureID = lutTextureID;
            this.param1 = param1;
            this.param2 = param2;
        }

        /**
         * Static accessors that draw and loadFromPath use to read a bundle.
         */
        static int getLutTextureId(LUTBundle lutBundle) {
            return lutBundle.lutTextureID;
        }

        static float getParam1(LUTBundle lutBundle) {
            return lutBundle.param1;
        }

        static float getParam2(LUTBundle lutBundle) {
            return lutBundle.param2;
        }
    }
}
