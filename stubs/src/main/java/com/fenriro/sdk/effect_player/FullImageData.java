package com.fenriro.sdk.effect_player;

import java.nio.ByteBuffer;

/** Stand-in for the native AR effect player's input frame: an RGBA image of a size. */
public final class FullImageData {
    private final int width;
    private final int height;
    private final ByteBuffer pixels;

    public FullImageData(int width, int height, ByteBuffer pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getPixels() {
        return pixels;
    }
}
