/*
 * Runs the camera on its own worker thread with an EGL context created from sharedEglCore's
 * context. preRunInit creates that context, makes a small offscreen surface current and only then
 * calls switchCamera, so camera setup can use GL. postRunClear releases the camera before the EGL
 * context. In between, CameraHandler messages call the RecordingControl methods, and each one
 * forwards to a single CameraControl2 call, some under different names: start closes the camera
 * and stop opens it.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.util.Size;

import camera.engine.CameraFacing;
import camera.engine.CameraListener2;
import camera.engine.ConfigSource;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.threads.BaseWorkThread;

/**
 * Thread for all camera activities.
 */
class CameraThread extends BaseWorkThread<CameraHandler> implements RecordingControl {

    private final EglCore sharedEglCore;
    /**
     * Set in preRunInit and released in postRunClear if it was created.
     */
    private EglCore eglCore;
    private final CameraControl2 camera;

    /**
     * Creates new camera thread.
     */
    CameraThread(EglCore sharedEglCore, CameraListenerSender cameraListenerSender, RenderController renderController, Context context, EditorEffectPlayer effectPlayer, Size screenSize, HardwareClass hwClass, ConfigSource configSource, CameraListener2 cameraListener){
        super("CameraThread");
        this.sharedEglCore = sharedEglCore;
        camera = new Camera2(cameraListenerSender, renderController, context, effectPlayer, screenSize, hwClass, configSource, cameraListener);
    }


    @Override
    protected CameraHandler constructHandler() {
        return new CameraHandler(this);
    }

    @Override
    protected void preRunInit() {
        eglCore = new EglCore(sharedEglCore.getEGLContext(), 2);
        // The offscreen surface makes the context current on this thread before switchCamera and
        // the GL error check.
        OffscreenSurface eglSurface = new OffscreenSurface(eglCore, 128, 128);
        eglSurface.makeCurrent();
        camera.switchCamera();
        BnBGLUtils.checkGlError("Context Create and Camera Init");
    }

    @Override
    protected void postRunClear() {
        camera.release();
        if (this.eglCore != null) {
            this.eglCore.release();
        }
    }

    @Override
    public void setConfig(CameraControl.CompletionCallback cb) {
        // shutdown is requested before done is called, so the callback runs after the stop
        // request, still on this thread.
        super.shutdown();
        cb.done();
    }

    @Override
    public void configureSource(CameraFacing selector, int orientation, boolean mirror) {
        camera.configure(selector, orientation, mirror);
    }

    @Override
    public void start() {
        camera.close();
    }

    @Override
    public void setSize(int width, int height) {
        // Size changes are ignored.
    }

    @Override
    public void pause() {
        camera.startPreview();
    }

    @Override
    public void stop() {
        camera.open();
    }

    @Override
    public void setFlashEnabled(boolean value) {
        camera.setFlashEnabled(value);
    }

    @Override
    public void reset() {
        camera.close();
    }

    @Override
    public void setMuted(boolean value) {
        camera.setMirrored(value);
    }

    @Override
    public void setBitrate(int kbps) {
        // The kbps argument carries the zoom level from CameraHandler and is passed to
        // setOrientation.
        camera.setOrientation(kbps);
    }

    @Override
    public void setViewport(float x, float y, int roiWidth, int roiHeight, boolean isFrontCamera) {
        camera.setFocusArea(x, y, roiWidth, roiHeight, isFrontCamera);
    }

    @Override
    public void setRecordingCameraListener(CameraListener2 cameraListener) {
        camera.setCameraListener(cameraListener);
    }

    @Override
    public void setRecordMirrored(boolean recordMirrored){
        // Receives the MSG_SET_RECORD_MIRRORED flag and passes it to setAutoFocus.
        camera.setAutoFocus(recordMirrored);
    }
}
