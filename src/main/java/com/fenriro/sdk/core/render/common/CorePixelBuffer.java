/*
 * Immutable description of a pixel buffer: its data, width, height, bytes per row and format.
 * GLTexture uploads from it and GLFrameBuffer reads into it, and both take the channel count from
 * the format.
 */
package com.fenriro.sdk.core.render.common;

import java.nio.Buffer;

public class CorePixelBuffer {

    private final Buffer mData;
    private final int mWidth;
    private final int mHeight;
    private final int mBytesPerRow;
    private final PixelBufferFormat mFormat;

    public CorePixelBuffer(Buffer data, int width, int height, int bytesPerRow, PixelBufferFormat format) {
        mData = data;
        mWidth = width;
        mHeight = height;
        mBytesPerRow = bytesPerRow;
        mFormat = format;
    }

    public Buffer getBuffer() {
        return mData;
    }

    public int getBytesPerRow() {
        return mBytesPerRow;
    }

    public PixelBufferFormat getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }
}
