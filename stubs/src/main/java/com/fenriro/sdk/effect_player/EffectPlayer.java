package com.fenriro.sdk.effect_player;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the native AR effect player, an outside renderer that cannot be had here. Effects
 * load and report activated through its {@link EffectManager}; nothing is drawn: draw() only
 * counts the frames it was asked for, processImage returns the input pixels.
 */
public final class EffectPlayer {
    private final EffectManager effectManager = new EffectManager();
    private final InputManager inputManager = new InputManager();
    private long drawnFrames;

    public EffectPlayer(int width, int height, int maxFaces) {
    }

    public EffectManager effectManager() {
        return effectManager;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    /** Returns the number of the frame "drawn" (nothing is rendered). */
    public long draw() {
        return drawnFrames++;
    }

    public Data processImage(FullImageData image, PixelFormat format) {
        return new Data(image.getPixels());
    }

    public void pushFrame(FullImageData image) {
        // Nothing is rendered by the stand-in.
    }

    public void pushFrameWithNumber(FullImageData image, long frameNumber) {
        // Nothing is rendered by the stand-in.
    }

    public void captureBlit(int width, int height) {
        // Nothing is rendered by the stand-in.
    }

    public void playbackPlay() {
        // No effect playback in the stand-in.
    }

    public void playbackPause() {
        // No effect playback in the stand-in.
    }

    public void playbackStop() {
        // No effect playback in the stand-in.
    }

    public void setExternalCameraTexture(int textureId, int width, int height) {
        // Nothing is rendered by the stand-in.
    }

    public void setUseExtCamTex(boolean enabled) {
        // Nothing is rendered by the stand-in.
    }

    public void setRenderConsistencyMode(ConsistencyMode mode) {
        // Nothing is rendered by the stand-in.
    }

    public void surfaceCreated(int width, int height) {
        // Nothing is rendered by the stand-in.
    }

    public void surfaceChanged(int width, int height) {
        // Nothing is rendered by the stand-in.
    }

    public void surfaceDestroyed() {
        // Nothing is rendered by the stand-in.
    }
}
