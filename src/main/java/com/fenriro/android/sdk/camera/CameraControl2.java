/*
 * Package-private contract for a camera source: callers attach a CameraListener2, open and close
 * the device, adjust flash, focus, mirroring and orientation, switch cameras, and configure, start
 * and release the preview.
 */
package com.fenriro.android.sdk.camera;

import camera.engine.CameraFacing;
import camera.engine.CameraListener2;

interface CameraControl2 {

    void setCameraListener(CameraListener2 cameraListener);

    void open();
    void close();

    void setFlashEnabled(boolean enabled);
    void setFocusArea(float x, float y, int w, int h, boolean interactive);
    void setMirrored(boolean mirrored);
    void setAutoFocus(boolean interactive);
    void switchCamera();

    void configure(CameraFacing cameraFacing, int cameraOrientation, boolean mirrored);
    void startPreview();
    void setOrientation(int orientation);
    void release();
}
