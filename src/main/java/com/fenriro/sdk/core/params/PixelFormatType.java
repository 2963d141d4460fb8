package com.fenriro.sdk.core.params;

/**
 * Byte layout of the pixels the effect player returns for a processed image.
 */
public enum PixelFormatType {
    RGB(3),
    BGR(3),
    RGBA(4),
    BGRA(4),
    ARGB(4);

    private final int bytesPerPixel;

    PixelFormatType(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    public int getBytesPerPixel() {
        return bytesPerPixel;
    }
}
