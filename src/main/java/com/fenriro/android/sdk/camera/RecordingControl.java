/*
 * Package-private contract for a recording pipeline: output size, bitrate, mute and flash
 * settings, viewport and mirroring, a configuration step that reports through
 * CameraControl.CompletionCallback, start, stop, pause and reset, and camera source setup.
 */
package com.fenriro.android.sdk.camera;

import camera.engine.CameraFacing;
import camera.engine.CameraListener2;

interface RecordingControl {

    void setSize(int width, int height);
    void setMuted(boolean muted);
    void pause();
    void setBitrate(int bitrate);
    void setFlashEnabled(boolean enabled);

    void setConfig(CameraControl.CompletionCallback completionCallback);
    void setViewport(float x, float y, int w, int h, boolean mirrored);
    void setRecordMirrored(boolean mirrored);
    void start();
    void stop();
    void reset();

    void setRecordingCameraListener(CameraListener2 recordingCameraListener);
    void configureSource(CameraFacing facing, int orientation, boolean mirrored);
}
