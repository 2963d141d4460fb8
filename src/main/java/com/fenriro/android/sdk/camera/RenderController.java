/*
 * Commands for the render thread, which also receives encoder completion through
 * MediaEncodingCompletedListener. RenderHandler implements every method by posting a message that
 * is then handled by a RenderThread method on the handler's thread.
 */
package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.MediaEncodingCompletedListener;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import camera.engine.AudioCaptureMode;

interface RenderController extends MediaEncodingCompletedListener {

    /**
     * RenderHandler passes this timestamp to RenderThread.renderFrame.
     */
    void setTimestamp(long timestamp);

    void seekTo(long time);

    void sendSurfaceChanged(int width, int height);

    void sendShutdown();

    void loadScene(String path);

    /**
     * Colour filter (LUT) file drawn over the picture; null removes it.
     */
    void loadEffectConfig(String path);

    void resetEffects();

    /**
     * In RenderHandler this ends in RenderThread.setLutIntensity.
     */
    void setIntensity(float intensity);

    /**
     * In RenderHandler this ends in RenderThread.setEffectIntensity.
     */
    void setZoom(float scaleFactor);

    void pauseRendering();

    void resumeRendering();

    void stopRecordingNow();

    void setPiPSource(PictureInPictureSourceParams params);

    void setPiPComposition(PiPParamsComposition composition);

    void processImage(FullImageDataParams imageParams, PixelFormatType pixelFormatType, ProcessImageParams processImageParams);

    void renderBuffer(RenderBuffer buffer);

    /**
     * RenderHandler packs the four arguments into one message, and RenderThread.startRecording
     * receives them.
     */
    void setEffect(String name, AudioCaptureMode audioCaptureMode, float intensity, boolean cache);
}
