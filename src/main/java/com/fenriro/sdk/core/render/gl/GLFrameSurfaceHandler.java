package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES30;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Full-frame quad for GLShader passes: positions at attribute location 0 (vec3) and texture
 * coordinates at location 1 (vec2), kept in a vertex array object. Needs a current GLES 3 context
 * from construction to close().
 */
public class GLFrameSurfaceHandler implements Closeable {

    private static final GLRendererLog logger = new GLRendererLog("GLFrameSurfaceHandler");

    private static final int POSITION_LOCATION = 0;
    private static final int TEXTURE_COORD_LOCATION = 1;

    /**
     * x, y, z, u, v per vertex: bottom-left, bottom-right, top-left, top-right for a triangle strip.
     */
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
    };

    private static final int STRIDE = 5 * 4;

    private int mVertexArrayId;
    private int mVertexBufferId;

    public GLFrameSurfaceHandler() {
        final int[] ids = new int[1];

        GLES30.glGenVertexArrays(1, ids, 0);
        mVertexArrayId = ids[0];
        GLES30.glBindVertexArray(mVertexArrayId);

        GLES30.glGenBuffers(1, ids, 0);
        mVertexBufferId = ids[0];
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBufferId);
        final FloatBuffer data = ByteBuffer.allocateDirect(VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        data.put(VERTICES).position(0);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, VERTICES.length * 4, data, GLES30.GL_STATIC_DRAW);

        GLES30.glEnableVertexAttribArray(POSITION_LOCATION);
        GLES30.glVertexAttribPointer(POSITION_LOCATION, 3, GLES30.GL_FLOAT, false, STRIDE, 0);
        GLES30.glEnableVertexAttribArray(TEXTURE_COORD_LOCATION);
        GLES30.glVertexAttribPointer(TEXTURE_COORD_LOCATION, 2, GLES30.GL_FLOAT, false, STRIDE, 3 * 4);

        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        logger.printErrors("GLFrameSurfaceHandler()");
    }

    /**
     * Draws the quad with the program in use into the bound framebuffer.
     */
    public void draw() {
        GLES30.glBindVertexArray(mVertexArrayId);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glBindVertexArray(0);
        logger.printErrors("draw()");
    }

    @Override
    public void close() {
        if (mVertexArrayId != 0) {
            GLES30.glDeleteVertexArrays(1, new int[]{mVertexArrayId}, 0);
            mVertexArrayId = 0;
        }
        if (mVertexBufferId != 0) {
            GLES30.glDeleteBuffers(1, new int[]{mVertexBufferId}, 0);
            mVertexBufferId = 0;
        }
    }
}
