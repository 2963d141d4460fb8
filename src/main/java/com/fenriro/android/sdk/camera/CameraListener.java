/*
 * Receives camera events such as open results, errors, start, frames and zoom changes;
 * CameraListenerHandler calls these methods on its own handler thread and only while it still
 * holds the listener through its weak reference.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;

import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;

interface CameraListener {

    void onImageDataReady(FullImageDataParams imageData);
    void onCameraOpened(String cameraId);
    void onCameraOpenError(String cameraId);
    void onCameraError(Throwable e);
    void onCameraStarted();
    void onPictureTaken(Bitmap bitmap);
    void onPreviewSizeChanged(int width, int height);
    void onFirstFrameAcquired();
    void onCameraStatus(boolean success);
    void onFrameData(ByteBuffer image);
    void onProcessingChanged(boolean started);
    void onZoomLevel(int level);
}
