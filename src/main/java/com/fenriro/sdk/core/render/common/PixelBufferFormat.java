package com.fenriro.sdk.core.render.common;

/**
 * Channel layout of a pixel buffer, one byte per channel. GLTexture and GLFrameBuffer pick the GL
 * format by the channel count: GL_RED for RED, GL_RGBA for RGBA.
 */
public enum PixelBufferFormat {
    RED(1),
    RGBA(4);

    private final int numberOfChannels;

    PixelBufferFormat(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }
}
