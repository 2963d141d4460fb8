/*
 * Posts frame-ready and shutdown requests as messages, so PipRecorder.onFrameReady and shutdown
 * run on the handler's looper thread. Once getThread returns null, messages are silently dropped.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.threads.WeakHandler;

final class EncodeHandler extends WeakHandler<PipRecorder> {

    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_FRAME_READY = 1;

    EncodeHandler(PipRecorder t) {
        super(t);
    }

    final void enqueueFrame(RenderBuffer buffer) {
        sendMessage(obtainMessage(MSG_FRAME_READY, buffer));
    }

    final void quit() {
        // Every pending frame and callback is cleared first, so shutdown is handled next and no
        // frame queued before quit reaches onFrameReady.
        removeCallbacksAndMessages(null);

        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    @Override
    public void handleMessage(Message msg) {
        final PipRecorder thread = getThread();
        if (thread == null) return;

        switch (msg.what) {
            case MSG_SHUTDOWN:
                thread.shutdown();
                break;
            case MSG_FRAME_READY:
                thread.onFrameReady((RenderBuffer) msg.obj);
                break;
            default:
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
