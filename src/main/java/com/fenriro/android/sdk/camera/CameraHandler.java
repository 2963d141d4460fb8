/*
 * Turns each CameraControl call into a Message on the camera thread's queue and, in handleMessage,
 * dispatches it to a CameraThread method, so callers on other threads never touch the camera
 * directly. Small arguments travel in arg1 and arg2, while larger groups are packed into the
 * immutable OpenCameraMessage and FocusParams holders carried in obj. Messages run one at a time
 * in queue order on the handler's thread, and only openCamera drops earlier pending messages of
 * its kind. Codes reach CameraThread under different names, for example closeCamera to start and
 * setZoom to setBitrate, so each route should be followed through the switch.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;
import android.util.Log;

import camera.engine.CameraFacing;
import camera.engine.CameraListener2;

import com.fenriro.sdk.core.threads.WeakHandler;

/**
 * Handler for Camera pipeline thread.
 */
class CameraHandler extends WeakHandler<CameraThread> implements CameraControl {

    /**
     * Codes must stay distinct because handleMessage switches on them; a code without a case there
     * throws.
     */
    private static final int MSG_STOP_THREAD                = 0;
    private static final int MSG_OPEN_CAMERA                = 1;
    private static final int MSG_START                      = 2;
    private static final int MSG_SET_SIZE                   = 3;
    private static final int MSG_RESET                      = 6;
    private static final int MSG_SET_RECORD_MIRRORED        = 7;
    private static final int MSG_SET_ZOOM                   = 8;
    private static final int MSG_PAUSE                      = 9;
    private static final int MSG_STOP                       = 10;
    private static final int MSG_SET_FLASH_ENABLED          = 11;
    private static final int MSG_AUTO_FOCUS                 = 12;
    private static final int MSG_SET_FRAMEPROCESSOR_ENABLED = 14;
    private static final int MSG_SET_CAMERALISTENER         = 15;

    /**
     * Creates new handler object for Camera pipeline thread.
     *
     * @param t Camera pipeline thread.
     */
    CameraHandler(CameraThread t) {
        super(t);
    }
    /**
     * Call camera to open selected camera device.
     *
     */
    @Override
    public void openCamera(CameraFacing selector, int orientation, boolean mirror){
        //if current message was previously posted, will be processed only last of them
        removeMessages(MSG_OPEN_CAMERA);
        // A Message has room for only two ints and one object, so the three arguments are packed
        // into one holder.
        sendMessage(obtainMessage(MSG_OPEN_CAMERA, new OpenCameraMessage(selector, orientation, mirror)));
    }

    /**
     * Enqueues close camera message.
     */
    @Override
    public void closeCamera(){
        // Queues MSG_START, which handleMessage routes to CameraThread.start; that method closes
        // the camera.
        sendMessage(obtainMessage(MSG_START));
    }

    /**
     * Sets zoom level for camera state.
     *
     * @param level Zoom level.
     */
    @Override
    public void setZoom(int level) {
        // The level travels in arg1 and reaches CameraThread.setBitrate, which passes it to the
        // camera's setOrientation.
        sendMessage(obtainMessage(MSG_SET_ZOOM, level, 0));
    }

    /**
     * Sets camera listener.
     */
    @Override
    public void setPreviewParams(CameraListener2 cameraListener) {
        sendMessage(obtainMessage(MSG_SET_CAMERALISTENER, cameraListener));
    }

    /**
     * Sets flashing mode.
     *
     * @param enabled Is flash enabled.
     */
    @Override
    public void setFlashEnabled(boolean enabled) {
        // The boolean is carried as an int in arg1 and turned back with getBooleanFromInt on the
        // camera thread.
        sendMessage(obtainMessage(MSG_SET_FLASH_ENABLED, getIntForBoolean(enabled), 0));
    }

    /**
     * Enqueues stop thread message to message queue with callback. Callback will be called
     * after message processing ends.
     *
     * @param cb Callback to run on message processed.
     */
    @Override
    public void stopThread(CompletionCallback cb) {
        // The callback rides in obj; CameraThread.setConfig shuts the thread down and then calls
        // done on the camera thread.
        sendMessage(obtainMessage(MSG_STOP_THREAD, cb));
    }

    /**
     * Enqueues pause message for camera state.
     */
    @Override
    public void sendPause() {
        // Queues MSG_RESET, which ends in CameraThread.reset and so in closing the camera.
        sendMessage(obtainMessage(MSG_RESET));
    }

    void setFrameProcessingEnabled(boolean enabled) {
        // Encodes true as 1 and false as 0; the handler compares arg1 with 1 and calls
        // CameraThread.setMuted.
        sendMessage(obtainMessage(MSG_SET_FRAMEPROCESSOR_ENABLED, (enabled ? 1 : 0), 0));
    }

    @Override
    public void applyFocusArea(float x, float y, int roiWidth, int roiHeight, boolean isFrontCamera) {
        // Five values exceed the two int slots of a Message, so they travel together as one
        // FocusParams in obj.
        FocusParams param = new FocusParams(x, y, roiWidth, roiHeight, isFrontCamera);
        sendMessage(obtainMessage(MSG_AUTO_FOCUS, param));
    }

    @Override
    public void handleMessage(Message m) {
        CameraThread t = getThread();
        // If no thread is available, the message is dropped with only a log warning.
        if (t == null) {
            Log.w("CameraHandler", "Empty camera thread");
            return;
        }

        switch (m.what) {
            case MSG_STOP_THREAD: {
                // The cast relies on stopThread having put a CompletionCallback in obj.
                t.setConfig((CompletionCallback) m.obj);
                break;
            }
            case MSG_OPEN_CAMERA: {
                OpenCameraMessage ocmsg = (OpenCameraMessage) m.obj;
                t.configureSource(OpenCameraMessage.getCameraSelector(ocmsg), OpenCameraMessage.getOrientation(ocmsg), OpenCameraMessage.getMirror(ocmsg));
                break;
            }
            case MSG_START: {
                t.start();
                break;
            }
            case MSG_SET_SIZE: {
                // Width and height arrive in arg1 and arg2; CameraThread.setSize ignores them.
                t.setSize(m.arg1, m.arg2);
                break;
            }
            case MSG_RESET: {
                t.reset();
                break;
            }
            case MSG_SET_RECORD_MIRRORED: {
                t.setRecordMirrored(m.arg1 == 1);
                break;
            }
            case MSG_SET_ZOOM: {
                t.setBitrate(m.arg1);
                break;
            }
            case MSG_PAUSE: {
                t.pause();
                break;
            }
            case MSG_STOP: {
                t.stop();
                break;
            }
            case MSG_SET_FLASH_ENABLED: {
                t.setFlashEnabled(getBooleanFromInt(m.arg1));
                break;
            }
            case MSG_AUTO_FOCUS: {
                FocusParams pm = (FocusParams) m.obj;
                t.setViewport(
                    FocusParams.getX(pm), FocusParams.getY(pm), FocusParams.getWidth(pm),
                    FocusParams.getHeight(pm), FocusParams.getMirrored(pm)
                );
                break;
            }
            case MSG_SET_FRAMEPROCESSOR_ENABLED: {
                t.setMuted(m.arg1 == 1);
                break;
            }
            case MSG_SET_CAMERALISTENER: {
                t.setRecordingCameraListener((CameraListener2)m.obj);
                break;
            }
            default: {
                // Any code without a case throws here, on the handler's thread, rather than being
                // ignored.
                throw new RuntimeException("unknown message " + m.what);
            }
        }
    }

    /**
     * Immutable holder for the openCamera arguments, read back through static getters in
     * handleMessage.
     */
    private static class OpenCameraMessage {

        private final CameraFacing cameraSelector;

        private final int orientation;

        private final boolean mirror;

        OpenCameraMessage(CameraFacing cameraSelector, int orientation, boolean mirror) {
            this.cameraSelector = cameraSelector;
            this.orientation = orientation;
            this.mirror = mirror;
        }

        static CameraFacing getCameraSelector(OpenCameraMessage m){
            return m.cameraSelector;
        }

        static int getOrientation(OpenCameraMessage m){
            return m.orientation;
        }

        static boolean getMirror(OpenCameraMessage m){
            return m.mirror;
        }
    }

    /**
     * Immutable holder for the focus point, region size and front-camera flag that applyFocusArea
     * passes; the flag is read back as mirrored and handed to setViewport.
     */
    private static class FocusParams {
        private final float x;
        private final float y;
        private final int width;
        private final int height;
        private final boolean mirrored;

        public FocusParams(float x, float y, int width, int height, boolean mirrored) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.mirrored = mirrored;
        }

        static float getX(FocusParams m){
            return m.x;
        }

        static float getY(FocusParams m){
            return m.y;
        }

        static int getWidth(FocusParams m){
            return m.width;
        }

        static int getHeight(FocusParams m){
            return m.height;
        }

        static boolean getMirrored(FocusParams m){
            return m.mirrored;
        }
    }
}
