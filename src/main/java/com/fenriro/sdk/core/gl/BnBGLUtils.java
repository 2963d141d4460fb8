package com.fenriro.sdk.core.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static GL helpers shared by the drawers, renderers and encoders. Every method issues GL calls,
 * so a GL context must be current on the calling thread.
 */
public final class BnBGLUtils {

    private static final String TAG = "BnBGLUtils";

    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Shared identity matrix for read-only use, e.g. as a default uniform value. Callers that
     * modify a matrix take getNewIdentityMatrix instead.
     */
    private static final float[] IDENTITY_MATRIX = getNewIdentityMatrix();

    private BnBGLUtils() {
    }

    /**
     * Throws with the operation name and the GL error code when glGetError reports an error.
     */
    public static void checkGlError(String op) {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            final String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Same check as checkGlError, but the error is only logged.
     */
    public static void checkGlErrorNoException(String op) {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.w(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static float[] getIdentityMatrix() {
        return IDENTITY_MATRIX;
    }

    public static float[] getNewIdentityMatrix() {
        final float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    private static int loadShader(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    /**
     * Compiles both shaders and links them into a program. The shader objects are deleted after
     * linking; the program keeps them. Compile or link failures throw.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        final int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        final int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        final int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            final String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    /**
     * Wraps the array in a direct buffer in native order, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] data) {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Uploads the floats into the given array buffer object and leaves no buffer bound.
     */
    public static void loadBufferData(int bufferId, float[] data) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * FLOAT_SIZE_BYTES,
                createFloatBuffer(data), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Creates a new array buffer object holding the floats and returns its id.
     */
    public static int setupFloatBuffer(float[] data) {
        final int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        loadBufferData(ids[0], data);
        return ids[0];
    }

    private static void setupTextureParams(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int createTexture(int target) {
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        setupTextureParams(target);
        GLES20.glBindTexture(target, 0);
        checkGlError("createTexture target=" + target);
        return ids[0];
    }

    /**
     * Texture for a SurfaceTexture (GL_TEXTURE_EXTERNAL_OES) with linear filtering and edge
     * clamping.
     */
    public static int createExternalTextureObject() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * GL_TEXTURE_2D texture with linear filtering and edge clamping and no storage yet.
     */
    public static int createTextureObject() {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    public static int makeTexture() {
        return createTextureObject();
    }

    /**
     * Fills the array with new 2D textures, one per plane, configured like createTextureObject.
     */
    public static void makeYUVTextures(int[] textures) {
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            setupTextureParams(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("makeYUVTextures");
    }

    /**
     * Uploads the bitmap into a new 2D texture. The bitmap is left for the caller to recycle.
     */
    public static int createTextureFromBitmapNoRecycle(Bitmap bitmap) {
        final int texture = createTextureObject();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("createTextureFromBitmapNoRecycle");
        return texture;
    }

    /**
     * Deletes the given textures; ids of 0 are skipped.
     */
    public static void deleteTextures(int... textures) {
        for (int texture : textures) {
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
    }

    /**
     * Blending for non-premultiplied colour: colour uses source alpha, destination alpha
     * accumulates.
     */
    public static void setupBlend() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Binds the texture to the given unit and points the sampler uniform at that unit.
     */
    public static void setupSampler(int unit, int uniformSampler, int texture, boolean external) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uniformSampler, unit);
    }

    /**
     * Makes the buffer the draw target with a viewport covering the given size.
     */
    public static void bindFrameBuffer(Size size, RenderBuffer buffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.getFrameBufferId());
        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
    }

    /**
     * Makes the window (default framebuffer) the draw target with a viewport covering the size.
     */
    public static void bindScreenFrameBuffer(Size size) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
    }

    /**
     * Makes the window (default framebuffer) the draw target with the given viewport.
     */
    public static void bindScreenFrameBuffer(GlViewport viewport) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        viewport.setGLViewport();
    }
}
