/*
 * Turns RenderController calls and a few extra requests into Android Message objects, then
 * dispatches each one to the matching RenderThread method on the handler's thread. Ints travel in
 * arg1 and arg2, longs as two split halves, and everything else in obj, with multi-argument calls
 * packed into small holder classes. Messages run in posting order, except stopRecordingNow, which
 * jumps the queue. Once getThread returns null, messages are logged and dropped.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.threads.WeakHandler;

import java.io.File;

import camera.engine.AudioCaptureMode;

/**
 * Handler for RenderThread messages.
 */
class RenderHandler extends WeakHandler<RenderThread> implements RenderController {

    /**
     * Each code needs a case in handleMessage; a code without one reaches the default branch and
     * throws RuntimeException.
     */
    private static final int MSG_PIPELINE_SHUTDOWN = 0;
    private static final int MSG_PIPELINE_START = 1;
    private static final int MSG_SURFACE_CHANGED = 2;
    private static final int MSG_RESUME_RENDERING = 3;
    private static final int MSG_SET_TIMESTAMP = 4;
    private static final int MSG_PAUSE_RENDERING = 5;
    private static final int MSG_SET_SCREENSHOT_PATH = 6;
    private static final int MSG_SET_EFFECT = 8;
    private static final int MSG_STOP_RECORDING = 9;
    private static final int MSG_STOP_PLAYBACK = 10;
    private static final int MSG_RENDER_FRAME_TO_BUFFER = 11;
    private static final int MSG_REQUEST_SNAPSHOT = 12;
    private static final int MSG_SURFACE_DESTROYED = 13;
    private static final int MSG_PROCESS_IMAGE = 14;
    private static final int MSG_SET_SCENE = 15;
    private static final int MSG_SET_PREVIEW = 16;
    private static final int MSG_START_RECORDING = 17;
    private static final int MSG_SET_OVERLAY = 18;
    private static final int MSG_LOAD_EFFECT_CONFIG = 19;
    private static final int MSG_RESET = 20;
    private static final int MSG_SET_PIP_SOURCE = 21;
    private static final int MSG_SEEK_TO = 22;
    private static final int MSG_SET_PIP_COMPOSITION = 23;
    private static final int MSG_SET_LUT_INTENSITY = 24;
    private static final int MSG_SET_ZOOM = 25;

    /**
     * Holds the three processImage arguments, because a Message carries only one object;
     * handleMessage reads them once and passes them on unchanged.
     */
    private static class ImageProcessRequest {
        FullImageDataParams imageParams;
        PixelFormatType pixelFormatType;
        ProcessImageParams processImageParams;

        ImageProcessRequest(FullImageDataParams imageParams, PixelFormatType pixelFormatType, ProcessImageParams processImageParams) {
            this.imageParams = imageParams;
            this.pixelFormatType = pixelFormatType;
            this.processImageParams = processImageParams;
        }
    }
    /**
     * Packs the four setEffect arguments into one obj; handleMessage unpacks them for
     * RenderThread.startRecording.
     */
    private static class EffectParams {
        final String name;
        final AudioCaptureMode captureMode;
        final float intensity;
        final boolean cache;

        EffectParams(String name, AudioCaptureMode captureMode, float intensity, boolean cache) {
            this.name = name;
            this.captureMode = captureMode;
            this.intensity = intensity;
            this.cache = cache;
        }
    }

    RenderHandler(RenderThread t) {
        super(t);
    }

    /**
     * Sends the "start" message to the render thread.
     */
    public void startPipeline() {
        // Handled by RenderThread.onSurfaceCreated.
        sendMessage(obtainMessage(MSG_PIPELINE_START));
    }

    /**
     * Hands a started recorder over to the render thread.
     */
    public void enqueueRecording(VideoRecorder recorder) {
        // Called by VideoRecorder.startRecording once its muxer has started; the render thread
        // receives the recorder in RenderThread.startPlayback.
        sendMessage(obtainMessage(MSG_START_RECORDING, recorder));
    }

    /**
     * Sends the "shutdown" message, which tells the render thread to halt.
     */
    @Override
    public void sendShutdown() {
        // Posted at the back of the queue, so messages sent earlier are handled before
        // RenderThread.shutdown.
        sendMessage(obtainMessage(MSG_PIPELINE_SHUTDOWN));
    }

    /**
     * Sends the "surface changed" message.
     */
    @Override
    public void sendSurfaceChanged(int width, int height) {
        // Width and height fit the two int arguments directly, so no holder object is allocated.
        sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height));
    }

    @Override
    public void setTimestamp(long timestamp) {
        // A 64-bit timestamp does not fit one int argument, so WeakHandler's helpers split it
        // across arg1 and arg2, and getLongFromInts rebuilds it in handleMessage; the two sides
        // must stay paired.
        sendMessage(obtainMessage(MSG_SET_TIMESTAMP,
                WeakHandler.getLongHighBits(timestamp), WeakHandler.getLongLowBits(timestamp)));
    }

    /**
     * Sends the "stop recording" message ahead of all queued messages.
     */
    @Override
    public void stopRecordingNow() {
        // Messages queued before this call, such as pending frames, still run, but only after
        // RenderThread.stopRecording.
        sendMessageAtFrontOfQueue(obtainMessage(MSG_STOP_RECORDING));
    }

    @Override
    public void onMediaEncodingCompleted(File path, long size, Throwable exception) {
        // Only the path is forwarded; size and the exception are dropped, and the render thread
        // reacts with RenderThread.stopPlayback.
        sendMessage(obtainMessage(MSG_STOP_PLAYBACK, path));
    }

    @Override
    public void loadEffectConfig(String path) {
        // Handled by RenderThread.setLutPath with the path as given, null included.
        sendMessage(obtainMessage(MSG_LOAD_EFFECT_CONFIG, path));
    }

    @Override
    public void loadScene(String path) {
        // Handled by RenderThread.loadEffect.
        sendMessage(obtainMessage(MSG_SET_SCENE, path));
    }

    @Override
    public void resetEffects() {
        // Handled by RenderThread.unloadEffect.
        sendMessage(obtainMessage(MSG_RESET));
    }

    @Override
    public void setEffect(String name, AudioCaptureMode audioCaptureMode, float intensity, boolean cache) {
        sendMessage(obtainMessage(MSG_SET_EFFECT, new EffectParams(name, audioCaptureMode, intensity, cache)));
    }

    @Override
    public void pauseRendering() {
        sendMessage(obtainMessage(MSG_PAUSE_RENDERING));
    }

    @Override
    public void resumeRendering() {
        // Pause and resume go to the RenderThread methods of the same names, in the order they
        // were posted.
        sendMessage(obtainMessage(MSG_RESUME_RENDERING));
    }

    /**
     * Set Picture-In-Picture source.
     */
    @Override
    public void setPiPSource(PictureInPictureSourceParams params) {
        sendMessage(obtainMessage(MSG_SET_PIP_SOURCE, params));
    }

    /**
     * Set Picture-In-Picture composition.
     */
    @Override
    public void setPiPComposition(PiPParamsComposition composition) {
        sendMessage(obtainMessage(MSG_SET_PIP_COMPOSITION, composition));
    }

    /**
     * Process image.
     */
    @Override
    public void processImage(FullImageDataParams imageParams, PixelFormatType pixelFormatType,
                             ProcessImageParams processImageParams) {
        // RenderThread.processImage receives the three values in their original order.
        sendMessage(obtainMessage(MSG_PROCESS_IMAGE,
                new ImageProcessRequest(imageParams, pixelFormatType, processImageParams)));
    }

    @Override
    public void renderBuffer(RenderBuffer buffer) {
        sendMessage(obtainMessage(MSG_RENDER_FRAME_TO_BUFFER, buffer));
    }

    @Override
    public void seekTo(long time) {
        // Uses the same split-long encoding as setTimestamp and ends in RenderThread.seekTo.
        sendMessage(obtainMessage(MSG_SEEK_TO, WeakHandler.getLongHighBits(time), WeakHandler.getLongLowBits(time)));
    }

    @Override
    public void setIntensity(float intensity) {
        // The float is boxed into obj, and handleMessage unboxes it with a Float cast before
        // calling RenderThread.setLutIntensity.
        sendMessage(obtainMessage(MSG_SET_LUT_INTENSITY, intensity));
    }

    @Override
    public void setZoom(float scaleFactor) {
        // Boxed like setIntensity; handleMessage routes it to RenderThread.setEffectIntensity.
        sendMessage(obtainMessage(MSG_SET_ZOOM, scaleFactor));
    }

    @Override
    public void handleMessage(Message msg) {
        final RenderThread thread = getThread();
        if (thread == null) {
            Log.w(RenderHandler.class.getSimpleName(), "No render thread");
            return;
        }

        switch (msg.what) {
            case MSG_PIPELINE_START:
                thread.onSurfaceCreated();
                break;
            case MSG_SURFACE_CHANGED:
                thread.onSurfaceChanged(msg.arg1, msg.arg2);
                break;
            case MSG_SURFACE_DESTROYED:
                thread.onSurfaceDestroyed();
                break;
            case MSG_SEEK_TO:
                thread.seekTo(getLongFromInts(msg.arg1, msg.arg2));
                break;
            case MSG_SET_TIMESTAMP:
                // The rebuilt timestamp goes to renderFrame.
                thread.renderFrame(getLongFromInts(msg.arg1, msg.arg2));
                break;
            case MSG_REQUEST_SNAPSHOT:
                thread.requestSnapshot();
                break;
            case MSG_SET_EFFECT:
                EffectParams effectParams = (EffectParams)msg.obj;
                // setEffect requests end here, in startRecording, with the unpacked name, capture
                // mode, intensity and cache flag.
                thread.startRecording(effectParams.name, effectParams.captureMode, effectParams.intensity, effectParams.cache);
                break;
            case MSG_RESET:
                thread.unloadEffect();
                break;
            case MSG_SET_SCENE:
                thread.loadEffect((String) msg.obj);
                break;
            case MSG_LOAD_EFFECT_CONFIG:
                thread.setLutPath((String) msg.obj);
                break;
            case MSG_STOP_RECORDING:
                thread.stopRecording();
                break;
            case MSG_STOP_PLAYBACK:
                thread.stopPlayback();
                break;
            case MSG_RENDER_FRAME_TO_BUFFER:
                // Buffers posted through renderBuffer go to releaseBuffer.
                thread.releaseBuffer((RenderBuffer) msg.obj);
                break;
            case MSG_PIPELINE_SHUTDOWN:
                thread.shutdown();
                break;
            case MSG_PAUSE_RENDERING:
                thread.pauseRendering();
                break;
            case MSG_RESUME_RENDERING:
                thread.resumeRendering();
                break;
            case MSG_SET_PIP_SOURCE:
                PictureInPictureSourceParams sourceParams = (PictureInPictureSourceParams) msg.obj;
                thread.inputPipSource(sourceParams);
                break;
            case MSG_SET_PIP_COMPOSITION:
                thread.setPipComposition((PiPParamsComposition) msg.obj);
                break;
            case MSG_PROCESS_IMAGE:
                ImageProcessRequest request = (ImageProcessRequest) msg.obj;
                thread.processImage(request.imageParams, request.pixelFormatType, request.processImageParams);
                break;
            // These two cases cast obj to Boolean, so a sender must put a Boolean there or the
            // cast throws ClassCastException.
            case MSG_SET_OVERLAY:
                thread.setOverlayEnabled((Boolean) msg.obj);
                break;
            case MSG_SET_PREVIEW:
                thread.setPreviewEnabled((Boolean) msg.obj);
                break;
            case MSG_SET_LUT_INTENSITY:
                thread.setLutIntensity((Float) msg.obj);
                break;
            case MSG_SET_ZOOM:
                thread.setEffectIntensity((Float) msg.obj);
                break;
            case MSG_START_RECORDING:
                // The recorder from enqueueRecording is passed to startPlayback.
                thread.startPlayback((VideoRecorder)msg.obj);
                break;
            case MSG_SET_SCREENSHOT_PATH:
                thread.startSnapshotCapture((String) msg.obj);
                break;
            default:
                // Any code without a case ends here, and the exception is thrown on the handler's
                // thread.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
