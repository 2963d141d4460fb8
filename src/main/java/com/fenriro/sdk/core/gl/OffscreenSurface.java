package com.fenriro.sdk.core.gl;

/**
 * Pbuffer surface: gives a thread a current context without any window.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }
}
