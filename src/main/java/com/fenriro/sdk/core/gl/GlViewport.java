package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;

/**
 * Rectangle of the current draw target that GL renders into, in pixels from the bottom-left.
 */
public class GlViewport {

    private int x;
    private int y;
    private int width;
    private int height;

    public GlViewport(int width, int height) {
        this(0, 0, width, height);
    }

    public GlViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setGLViewport() {
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * Fits a frame into the surface by its height: the viewport takes the full surface height and
     * the frame's aspect ratio, centred horizontally. A 720x1280 frame on a 1080x1920 surface
     * gives 0,0,1080,1920; on a 1200x1920 surface it gives 60,0,1080,1920.
     */
    public static void setViewportHeightAlign(GlViewport viewport,
                                              int surfaceWidth, int surfaceHeight,
                                              int frameWidth, int frameHeight) {
        final int width = Math.round((float) surfaceHeight * frameWidth / frameHeight);
        viewport.set((surfaceWidth - width) / 2, 0, width, surfaceHeight);
    }
}
