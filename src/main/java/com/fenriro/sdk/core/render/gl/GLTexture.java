/*
 * Owns one 2D texture, created with linear filtering and edge clamping. setStorage gives it
 * immutable storage, setImageData or setSubImageData fills that storage, and close() deletes it.
 * Storage and uploads act on the currently bound 2D texture, so bind() must come first; checkBound
 * only logs a mismatch. A channel count of 1 to 4 picks matching entries from two parallel tables,
 * one for the storage format and one for the upload format.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES30;

import androidx.annotation.Keep;

import com.fenriro.sdk.core.render.common.CorePixelBuffer;

import java.io.Closeable;
import java.nio.Buffer;

@Keep
public class GLTexture implements Closeable {

    private static final GLRendererLog logger = new GLRendererLog("GLTexture");

    /**
     * Parallel tables indexed by channel count minus one: 3 channels pick GL_RGB for uploads and
     * GL_RGB8 for storage.
     */
    private static final int[] TEXTURE_FORMATS = { GLES30.GL_RED, GLES30.GL_RG, GLES30.GL_RGB, GLES30.GL_RGBA };
    private static final int[] TEXTURE_SIZED_FORMATS = { GLES30.GL_R8, GLES30.GL_RG8, GLES30.GL_RGB8, GLES30.GL_RGBA8 };

    private int mTextureId;


    public GLTexture() {
        int[] textureId = new int[1];
        GLES30.glGenTextures(1, textureId, 0);
        mTextureId = textureId[0];

        // Parameters are set while bound, then the binding is reset to 0 rather than to whatever
        // texture was bound before.
        if (mTextureId != 0) {
            bind();

            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

            unbind();
        }
        else {
            // fatal() throws, so the error check after it only runs when creation succeeded.
            logger.fatal("Failed to create texture.");
        }

        logger.printErrors("<init>(...)");
    }


    private void checkBound() {
        int[] boundId = new int[1];
        boundId[0] = 0;

        GLES30.glGetIntegerv(GLES30.GL_TEXTURE_BINDING_2D, boundId, 0);
        if (boundId[0] != mTextureId) {
            logger.error("Texture was not bound.");
        }
    }


    public static void unbind() {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }


    public void bind() {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTextureId);
    }


    @Override
    public void close() {
        if (mTextureId != 0) {
            GLES30.glDeleteTextures(1, new int[] { mTextureId }, 0);
            mTextureId = 0;
        }

        logger.printErrors("close()");
    }


    public int getTextureId() {
        return mTextureId;
    }


    /**
     * Uploads at offset (0,0) as a sub-image, so setStorage must already have allocated at least
     * width x height. The buffer's bytes-per-row value is passed as the row length.
     */
    public void setImageData(CorePixelBuffer pixelBuffer) {
        setSubImageData(
            pixelBuffer.getBuffer(),
            0, 0,
            pixelBuffer.getWidth(),
            pixelBuffer.getHeight(),
            pixelBuffer.getBytesPerRow(),
            pixelBuffer.getFormat().getNumberOfChannels()
        );
    }


    public void setImageData(Buffer buffer, int textureWidth, int textureHeight, int textureRowLength, int textureNumberOfChannels) {
        setSubImageData(buffer, 0, 0, textureWidth, textureHeight, textureRowLength, textureNumberOfChannels);
    }


    /**
     * One mip level of immutable storage; calling this a second time on the same texture is
     * rejected by GL, because immutable storage cannot be respecified.
     */
    public void setStorage(int textureWidth, int textureHeight, int textureNumberOfChannels) {
        if (textureNumberOfChannels < 1 || textureNumberOfChannels > 4) {
            logger.fatal("The colorComponents should be from 1 to 4. Value: " + textureNumberOfChannels);
        }

        checkBound();
        GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, TEXTURE_SIZED_FORMATS[textureNumberOfChannels - 1], textureWidth, textureHeight);
        logger.printErrors("setStorage(...)");
    }


    public void setSubImageData(CorePixelBuffer pixelBuffer, int textureX, int textureY) {
        setSubImageData(
            pixelBuffer.getBuffer(),
            textureX, textureY,
            pixelBuffer.getWidth(),
            pixelBuffer.getHeight(),
            pixelBuffer.getBytesPerRow(),
            pixelBuffer.getFormat().getNumberOfChannels()
        );
    }


    public void setSubImageData(
        Buffer buffer,
        int textureX,
        int textureY,
        int textureWidth,
        int textureHeight,
        int textureRowLength,
        int textureNumberOfChannels
    ) {
        if (textureNumberOfChannels < 1 || textureNumberOfChannels > 4) {
            logger.fatal("The colorComponents should be from 1 to 4. Value: " + textureNumberOfChannels);
        }

        checkBound();

        int format = TEXTURE_FORMATS[textureNumberOfChannels - 1];
        // GL reads UNPACK_ROW_LENGTH as pixels per row, with 0 meaning rows as wide as
        // textureWidth. It is reset to 0 afterwards because pixel-store state is shared by the
        // whole context and would affect later uploads.
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, textureRowLength);
        GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, textureX, textureY, textureWidth, textureHeight, format, GLES30.GL_UNSIGNED_BYTE, buffer);
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, 0);

        logger.printErrors("setSubImageData(...)");
    }
}
