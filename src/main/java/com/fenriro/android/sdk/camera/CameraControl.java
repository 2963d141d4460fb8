/*
 * Declares the camera commands that CameraHandler turns into messages for the camera thread, so
 * each call only queues work and returns before that work runs.
 */
package com.fenriro.android.sdk.camera;

import camera.engine.CameraFacing;
import camera.engine.CameraListener2;

/**
 * Interface to {@link CameraHandler}.
 */
interface CameraControl {

    /**
     * Callback for {@link CameraControl#stopThread(CompletionCallback)}.
     */
    interface CompletionCallback {
        /**
         * Runs on the camera thread once shutdown has been requested.
         */
        public void done();
    }

    void openCamera(CameraFacing selector, int orientation, boolean mirror);
    void closeCamera();
    void applyFocusArea(float x, float y, int roiWidth, int roiHeight, boolean isFrontCamera);
    void setFlashEnabled(boolean value);
    void setPreviewParams(CameraListener2 cameraListener);
    void setZoom(int level);
    void sendPause();
    void stopThread(CompletionCallback cb);
}
