/*
 * Carries camera events from the camera code to a CameraListener on the thread that created this
 * handler. Each post method packs its argument into a Message, in obj or arg1, and handleMessage
 * unpacks it by code and calls the matching listener method. The listener is held only through a
 * weak reference, so once it is collected every later message is dropped without a call. Post
 * methods return as soon as the message is queued.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.params.FullImageDataParams;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

final class CameraListenerHandler extends Handler implements CameraListenerSender {

    /**
     * Codes must be distinct within this handler; they are unrelated to the codes in
     * CameraHandler.
     */
    private static final int MSG_CAMERA_OPENED = 10;
    private static final int MSG_CAMERA_OPEN_ERROR = 1;
    private static final int MSG_CAMERA_ERROR = 12;
    private static final int MSG_CAMERA_STARTED = 2;
    private static final int MSG_PICTURE_TAKEN = 8;
    private static final int MSG_PREVIEW_SIZE_CHANGED = 11;
    private static final int MSG_FIRST_FRAME_ACQUIRED = 13;

    private static final int MSG_CAMERA_STATUS = 3;
    private static final int MSG_PROCESSING_CHANGED = 4;
    private static final int MSG_FRAME_DATA = 5;
    private static final int MSG_ZOOM_LEVEL = 7;
    private static final int MSG_IMAGE_DATA_READY = 6;

    /**
     * Weak so that this handler does not keep the listener alive; the raw type needs the cast in
     * handleMessage.
     */
    private final WeakReference listenerRef;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, which
     * therefore must have one; every callback later runs on that thread.
     */
    CameraListenerHandler(CameraListener listener) {
        this.listenerRef = new WeakReference(listener);
    }

    @Override
    public void handleMessage(Message m) {
        CameraListener renderListener = (CameraListener) this.listenerRef.get();
        // A collected listener makes every message a no-op.
        if (renderListener != null) {
            switch (m.what) {
                case MSG_CAMERA_OPENED: {
                    renderListener.onCameraOpened((String) m.obj);
                    break;
                }
                case MSG_CAMERA_OPEN_ERROR: {
                    renderListener.onCameraOpenError((String) m.obj);
                    break;
                }
                case MSG_CAMERA_ERROR: {
                    renderListener.onCameraError((Throwable) m.obj);
                    break;
                }
                case MSG_CAMERA_STARTED: {
                    renderListener.onCameraStarted();
                    break;
                }
                case MSG_PICTURE_TAKEN: {
                    renderListener.onPictureTaken((Bitmap) m.obj);
                    break;
                }
                case MSG_PREVIEW_SIZE_CHANGED: {
                    renderListener.onPreviewSizeChanged(m.arg1, m.arg2);
                    break;
                }
                case MSG_FIRST_FRAME_ACQUIRED: {
                    renderListener.onFirstFrameAcquired();
                    break;
                }
                case MSG_CAMERA_STATUS: {
                    // Booleans arrive boxed in obj from postCameraStatus and
                    // postProcessingChanged; the cast and unboxing fail if obj holds anything
                    // else.
                    renderListener.onCameraStatus((Boolean) m.obj);
                    break;
                }
                case MSG_PROCESSING_CHANGED: {
                    renderListener.onProcessingChanged((Boolean) m.obj);
                    break;
                }
                case MSG_FRAME_DATA: {
                    renderListener.onFrameData((ByteBuffer) m.obj);
                    break;
                }
                case MSG_IMAGE_DATA_READY: {
                    renderListener.onImageDataReady((FullImageDataParams) m.obj);
                    break;
                }
                case MSG_ZOOM_LEVEL: {
                    renderListener.onZoomLevel(m.arg1);
                    break;
                }
                default: {
                    // Unknown codes are only logged here, unlike CameraHandler, which throws.
                    Log.w("CameraHandler", "Unknown msg: " + m.what);
                }
            }
        }
    }

    @Override
    public void postCameraOpened(String cameraId) {
        // A fresh Message and one from obtainMessage are delivered the same way; obtainMessage
        // also sets this handler as target and may reuse a pooled Message.
        Message m = new Message();
        m.obj = cameraId;
        m.what = MSG_CAMERA_OPENED;
        this.sendMessage(m);
    }

    @Override
    public void postCameraOpenError(String cameraId) {
        final Message m = obtainMessage(MSG_CAMERA_OPEN_ERROR, cameraId);
        sendMessage(m);
    }

    /**
     * postCameraError is not part of CameraListenerSender, so it is reachable only through this
     * class type.
     */
    public void postCameraError(Throwable e) {
        final Message m = obtainMessage(MSG_CAMERA_ERROR, e);
        sendMessage(m);
    }

    @Override
    public void postCameraStarted() {
        Message m = new Message();
        m.what = MSG_CAMERA_STARTED;
        this.sendMessage(m);
    }

    @Override
    public void postFirstFrame() {
        sendMessage(obtainMessage(MSG_FIRST_FRAME_ACQUIRED));
    }

    public void postPictureTaken(Bitmap b) {
        Message m = new Message();
        m.obj = b;
        m.what = MSG_PICTURE_TAKEN;
        this.sendMessage(m);
    }

    public void postProcessingChanged(boolean enabled) {
        Message m = new Message();
        // The boolean is autoboxed into obj.
        m.obj = enabled;
        m.what = MSG_PROCESSING_CHANGED;
        this.sendMessage(m);
    }

    @Override
    public void postImageData(FullImageDataParams image) {
        Message m = new Message();
        m.obj = image;
        m.what = MSG_IMAGE_DATA_READY;
        this.sendMessage(m);
    }

    @Override
    public void postCameraStatus(boolean success) {
        Message m = new Message();
        m.obj = success;
        m.what = MSG_CAMERA_STATUS;
        this.sendMessage(m);
    }

    @Override
    public void postZoomLevel(int zoomLevel) {
        // The level rides in arg1, so no boxing is needed.
        Message m = this.obtainMessage(MSG_ZOOM_LEVEL, zoomLevel, 0);
        this.sendMessage(m);
    }
}
