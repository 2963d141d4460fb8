/*
 * Allocates and fills the OpenGL ES textures that hold one decoded YUV420 frame, sized from a
 * DecodeParams container size and chosen by its color format. Planar frames use three
 * single-channel textures (Y, then U and V at half width and height). Every other format is
 * treated as semi-planar, with a single-channel Y texture and a two-channel interleaved UV texture
 * at half size. createTextureStorage must run once per texture set before updateTexturesData
 * uploads each frame into it, with the same DecodeParams layout.
 */
package com.fenriro.sdk.ve.media;

import android.media.MediaCodecInfo;
import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaGLUtils {

    /**
     * Throwing here blocks instantiation even through reflection; all members are static.
     */
    private MediaGLUtils() {
        throw new AssertionError("Constructor invokation is not allowed!");
    }

    /**
     * glTexStorage2D creates immutable storage with one mip level, so each texture name can be
     * allocated only once; a layout change needs new texture names. The array must hold three
     * names for planar input and two otherwise. Half sizes use integer division, so an odd
     * container size rounds down.
     */
    public static void createTextureStorage(
            @NonNull DecodeParams decodeParams,
            final int[] glTextures
    ) {
        final int w = decodeParams.getContainerWidth();
        final int h = decodeParams.getContainerHeight();

        if (decodeParams.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            /**
             * In this case we allocate three textures - for Y, U, and V respectively
             */
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[0]);
            GLES30.glTexStorage2D(
                    GLES20.GL_TEXTURE_2D,
                    1,
                    GLES30.GL_R8,
                    w,
                    h
            );

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[1]);
            GLES30.glTexStorage2D(
                    GLES20.GL_TEXTURE_2D,
                    1,
                    GLES30.GL_R8,
                    w / 2,
                    h / 2
            );

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[2]);
            GLES30.glTexStorage2D(
                    GLES20.GL_TEXTURE_2D,
                    1,
                    GLES30.GL_R8,
                    w / 2,
                    h / 2
            );
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[0]);
            GLES30.glTexStorage2D(
                    GLES20.GL_TEXTURE_2D,
                    1,
                    GLES30.GL_R8,
                    w,
                    h
            );

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[1]);
            GLES30.glTexStorage2D(
                    GLES20.GL_TEXTURE_2D,
                    1,
                    GLES30.GL_RG8,
                    w / 2,
                    h / 2
            );
        }

        // Unbinding leaves no texture bound on the active unit for later GL calls.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Uploads the whole frame with glTexSubImage2D, positioning the buffer at each plane's offset
     * so GL reads from there. The buffer's position is left at the last plane's offset afterward.
     */
    public static void updateTexturesData(
            @NonNull DecodeParams decodeParams,
            final int[] glTextures,
            final ByteBuffer frame
    ) {
        final int w = decodeParams.getContainerWidth();
        final int h = decodeParams.getContainerHeight();

        /**
         * Unpack the alignment to 1 byte if texture width is not a multiple of 4 bytes
         */
        boolean unpackAlignment = (w / 2) % 4 != 0;
        // Example: container width 1044 gives chroma rows of 522 (planar) or 1044 bytes (RG), and
        // 522 % 4 = 2, so alignment drops to 1. At width 1920, 960 % 4 = 0 and the default of 4 is
        // kept.
        if (unpackAlignment) {
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        }

        if (decodeParams.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            final int ySize = w * h;
            // Offset of the V plane, past Y (w*h) and U (w*h/4). Example: 1920x1080 gives Y at 0,
            // U at 2073600 and V at 2592000.
            final int uvSize = w * 5 * h / 4;

            // Update Y data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[0]);
            GLES20.glTexSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    w,
                    h,
                    GLES30.GL_RED,
                    GLES20.GL_UNSIGNED_BYTE,
                    ((Buffer) frame).position(0)
            );

            // Update U data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[1]);
            GLES20.glTexSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    w / 2,
                    h / 2,
                    GLES30.GL_RED,
                    GLES20.GL_UNSIGNED_BYTE,
                    ((Buffer) frame).position(ySize)
            );

            // Update V data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[2]);
            GLES20.glTexSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    w / 2,
                    h / 2,
                    GLES30.GL_RED,
                    GLES20.GL_UNSIGNED_BYTE,
                    ((Buffer) frame).position(uvSize)
            );

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        } else {
            /**
             * Assume that color format equals MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar (NV12).
             *
             * In this case
             *   - the frame buffer contains the Y plane, followed by an interleaved 2x2 subsampled UV plane
             *   - glTextures has two items, each of which contains one of the planes
             */
            // Update Y data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[0]);
            GLES20.glTexSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    w,
                    h,
                    GLES30.GL_RED,
                    GLES20.GL_UNSIGNED_BYTE,
                    ((Buffer) frame).position(0)
            );

            // Update UV data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures[1]);
            // The interleaved UV plane starts right after the full-size Y plane. Each RG texel
            // takes one U and one V byte, so half the width in texels covers a full row of w
            // bytes.
            GLES20.glTexSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    w / 2,
                    h / 2,
                    GLES30.GL_RG,
                    GLES20.GL_UNSIGNED_BYTE,
                    ((Buffer) frame).position(w * h)
            );

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        if (unpackAlignment) {
            /**
             * Restore the alignment to a 4 byte if has been changed
             */
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 4);
        }
    }
}
