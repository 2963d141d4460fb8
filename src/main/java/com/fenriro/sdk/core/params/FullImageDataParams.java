/*
 * Holds one image frame and its metadata in one of three kinds, recorded in `type`. A Bitmap is
 * copied into a new direct buffer (HQ_PHOTO). A camera Image has its plane buffers referenced
 * (PUSH_FRAME). A single packed buffer is stored as given (PLAY_VIDEO), or up to three planes are
 * passed field by field (PUSH_FRAME). Each constructor fills plane buffers with their row and
 * pixel strides, size, pixel format code, camera orientation, mirroring flag and face orientation,
 * and every other member only reads them back. Planes a kind does not use are null with zero
 * strides.
 */
package com.fenriro.sdk.core.params;

import android.graphics.Bitmap;
import android.media.Image;

import androidx.annotation.Keep;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Keep
public class FullImageDataParams {

    /**
     * Which constructor built the object; consumers can use it to know which planes and fields are
     * filled.
     */
    public enum Type {
        PUSH_FRAME,
        PLAY_VIDEO,
        HQ_PHOTO,
    }

    private final Type type;

    /**
     * For single-buffer kinds only plane0 is set; plane1 and plane2 are null in those cases.
     */
    private Buffer plane0;
    private Buffer plane1;
    private Buffer plane2;

    private int width;
    private int height;

    private int rowStride0;
    private int rowStride1;
    private int rowStride2;

    private int pixelStride0;
    private int pixelStride1;
    private int pixelStride2;

    /**
     * Either the Image's own format code or the literal 1, which both 4-bytes-per-pixel paths
     * (Bitmap and packed buffer) assign.
     */
    private int pixelFormat;

    private CameraOrientation cameraOrientation;
    private boolean requireMirroring;

    /**
     * Set only by the Bitmap constructor; null for every other kind.
     */
    private Bitmap image;

    private int faceOrientation;

    public FullImageDataParams(Bitmap image,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        // The copy and the fixed pixel stride of 4 below assume four bytes per pixel, so any other
        // Bitmap config is rejected by throwing.
        if (image.getConfig() != Bitmap.Config.ARGB_8888){
            throw new RuntimeException("Only ARGB_8888 Bitmap's supported!");
        }
        this.type = Type.HQ_PHOTO;

        this.image = image;

        this.width = image.getWidth();
        this.height = image.getHeight();

        this.cameraOrientation = cameraOrientation;
        this.faceOrientation = faceOrientation;
        this.requireMirroring = requireMirroring;

        // Sized from the Bitmap's row bytes, which may include row padding: a 100x50 bitmap with
        // 400 row bytes gives a 20000-byte buffer that holds the whole pixel copy.
        ByteBuffer buffer = ByteBuffer.allocateDirect(image.getRowBytes() * height);
        image.copyPixelsToBuffer(buffer);

        plane0 = buffer;
        plane1 = null;
        plane2 = null;

        // The row stride is the Bitmap's row bytes, not width*4, so readers must step rows by this
        // value.
        rowStride0 = image.getRowBytes();
        rowStride1 = 0;
        rowStride2 = 0;

        pixelStride0 = 4; /** NOTE: Only and only ARGB_8888 supported */
        pixelStride1 = 0;
        pixelStride2 = 0;

        pixelFormat = 1;
    }

    /**
     * The plane buffers come from the Image itself, so they are only usable while that Image stays
     * open. An Image with null planes or exactly two planes matches neither branch and leaves
     * size, buffers, strides, format and orientation at their defaults, with type still
     * PUSH_FRAME.
     */
    public FullImageDataParams(Image image,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        this.type = Type.PUSH_FRAME;
        Image.Plane[] planes = image.getPlanes();

        // Three or more planes: only the first three are kept, each with its own row and pixel
        // stride.
        if (planes != null && planes.length >= 3) {
            this.width = image.getWidth();
            this.height = image.getHeight();

            this.cameraOrientation = cameraOrientation;
            this.faceOrientation = faceOrientation;
            this.requireMirroring = requireMirroring;

            plane0 = planes[0].getBuffer();
            plane1 = planes[1].getBuffer();
            plane2 = planes[2].getBuffer();

            rowStride0 = planes[0].getRowStride();
            rowStride1 = planes[1].getRowStride();
            rowStride2 = planes[2].getRowStride();

            pixelStride0 = planes[0].getPixelStride();
            pixelStride1 = planes[1].getPixelStride();
            pixelStride2 = planes[2].getPixelStride();

            pixelFormat = image.getFormat();

        }

        // Single-plane Image: plane0 carries the whole image and the other planes stay empty.
        if (planes != null && planes.length == 1) {
            this.width = image.getWidth();
            this.height = image.getHeight();

            this.cameraOrientation = cameraOrientation;
            this.faceOrientation = faceOrientation;
            this.requireMirroring = requireMirroring;

            plane0 = planes[0].getBuffer();
            plane1 = null;
            plane2 = null;

            rowStride0 = planes[0].getRowStride();
            rowStride1 = 0;
            rowStride2 = 0;

            pixelStride0 = planes[0].getPixelStride();
            pixelStride1 = 0;
            pixelStride2 = 0;

            pixelFormat = image.getFormat();
        }
    }

    /**
     * Packed 4-bytes-per-pixel frame; rowBytes is kept as the row stride, so it may be larger than
     * imageWidth*4 when rows are padded.
     */
    public FullImageDataParams(Buffer plane0,
                               int imageWidth,
                               int imageHeight,
                               int rowBytes,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        this.type = Type.PLAY_VIDEO;

        this.width = imageWidth;
        this.height = imageHeight;

        this.cameraOrientation = cameraOrientation;
        this.faceOrientation = faceOrientation;
        this.requireMirroring = requireMirroring;

        this.plane0 = plane0;
        this.plane1 = null;
        this.plane2 = null;

        this.rowStride0 = rowBytes;
        this.rowStride1 = 0;
        this.rowStride2 = 0;

        this.pixelStride0 = 4;
        this.pixelStride1 = 0;
        this.pixelStride2 = 0;

        this.pixelFormat = 1;
    }

    /**
     * Fully explicit form: every plane, stride and format is stored as passed with no checks, so
     * callers must keep the values consistent with the buffers.
     */
    public FullImageDataParams(int width,
                               int height,
                               Buffer plane0,
                               Buffer plane1,
                               Buffer plane2,
                               int rowStride0,
                               int rowStride1,
                               int rowStride2,
                               int pixelStride0,
                               int pixelStride1,
                               int pixelStride2,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation,
                               int pixelFormat) {
        this.type = Type.PUSH_FRAME;

        this.width = width;
        this.height = height;

        this.plane0 = plane0;
        this.plane1 = plane1;
        this.plane2 = plane2;

        this.rowStride0 = rowStride0;
        this.rowStride1 = rowStride1;
        this.rowStride2 = rowStride2;

        this.pixelStride0 = pixelStride0;
        this.pixelStride1 = pixelStride1;
        this.pixelStride2 = pixelStride2;

        this.pixelFormat = pixelFormat;

        this.cameraOrientation = cameraOrientation;
        this.requireMirroring = requireMirroring;

        this.faceOrientation = faceOrientation;
    }

    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    public int getFaceOrientation() {
        return faceOrientation;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getPixelStride0() {
        return pixelStride0;
    }

    public int getPixelStride1() {
        return pixelStride1;
    }

    public int getPixelStride2() {
        return pixelStride2;
    }

    public Buffer getPlane0() {
        return plane0;
    }

    public Buffer getPlane1() {
        return plane1;
    }

    public Buffer getPlane2() {
        return plane2;
    }

    public int getRowStride0() {
        return rowStride0;
    }

    public int getRowStride1() {
        return rowStride1;
    }

    public int getRowStride2() {
        return rowStride2;
    }

    public Type getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRequireMirroring() {
        return requireMirroring;
    }
}
