package com.fenriro.sdk.core.render.common;

/**
 * Channel layout of a pixel buffer, one byte per channel. The order matches the GL formats GL_RED,
 * GL_RG, GL_RGB and GL_RGBA that GLTexture and GLFrameBuffer pick by channel count.
 */
public enum PixelBufferFormat {
    RED(1),
    RG(2),
    RGB(3),
    RGBA(4);

    private final int numberOfChannels;

    PixelBufferFormat(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }
}
