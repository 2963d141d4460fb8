/*
 * Narrow view of CameraListenerHandler that CameraThread hands to Camera2; each method queues one
 * event for the listener instead of calling it directly.
 */
package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.params.FullImageDataParams;

/**
 * Interface to {@link CameraListenerHandler}.
 */
interface CameraListenerSender {
    void postCameraOpened(String cameraId);
    void postCameraOpenError(String cameraId);
    void postCameraStarted();
    void postFirstFrame();
    void postCameraStatus(boolean status);
    void postImageData(FullImageDataParams image);
    void postZoomLevel(int level);
}
