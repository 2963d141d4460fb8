package com.fenriro.sdk.core.params;

/**
 * Byte layout of the pixels the effect player returns for a processed image.
 */
public enum PixelFormatType {
    RGB,
    BGR,
    RGBA,
    BGRA,
    ARGB
}
