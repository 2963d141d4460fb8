/*
 * Message handler for RecordStartThread: enqueueStart posts a VideoRecorder whose startRecording
 * then runs on that thread, and enqueueShutdown posts a stop request; both are handled in posting
 * order.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.threads.WeakHandler;

public class RecordStartHandler extends WeakHandler<RecordStartThread> {

    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_START = 1;

    RecordStartHandler(RecordStartThread t) {
        super(t);
    }

    void enqueueStart(VideoRecorder recorder) {
        sendMessage(obtainMessage(MSG_START, recorder));
    }

    void enqueueShutdown() {
        // Unlike EncodeHandler.quit, pending starts are kept, so a start posted earlier still runs
        // before shutdown.
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    @Override
    public void handleMessage(Message msg) {
        final RecordStartThread thread = getThread();
        if (thread == null) {
            Log.w(RecordStartHandler.class.getSimpleName(), "Empty camera thread");
            return;
        }
        switch (msg.what) {
            case MSG_SHUTDOWN:
                thread.shutdown();
                break;
            case MSG_START:
                thread.runStart((VideoRecorder) msg.obj);
                break;
            default:
                // A new message constant needs a case here, or handling it throws.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
