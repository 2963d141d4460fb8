/*
 * Named worker thread that starts recordings off the caller's thread: its RecordStartHandler turns
 * each start message into runStart, which calls VideoRecorder.startRecording.
 */
package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.threads.BaseWorkThread;

public class RecordStartThread extends BaseWorkThread<RecordStartHandler> {

    public RecordStartThread() {
        super("RecordStartThread");
    }

    @Override
    protected RecordStartHandler constructHandler() {
        return new RecordStartHandler(this);
    }

    void runStart(VideoRecorder r) {
        r.startRecording();
    }
}
