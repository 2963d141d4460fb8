/*
 * Couples a MediaMuxerWrapper with an EGL window surface over its input surface, so GL drawing
 * becomes encoded video. Construction prepares the muxer, starts recording and makes the surface
 * current. After that, callers draw and call encodeFrame for each frame, then call finish once to
 * drain audio, stop the muxer and release the surface. Muxer results flow back through a listener:
 * success goes to the caller's listener, errors to the registered EncodingErrorListener.
 */
package com.fenriro.sdk.export.internal;

import android.media.MediaFormat;

import com.fenriro.sdk.core.MediaEncodingCompletedListener;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.processing.EncodingErrorListener;

import java.io.File;
import java.io.IOException;

class EncodingBundle {

    private final MediaMuxerWrapper mMedia;
    private final WindowSurface mInputSurface;
    /**
     * finish clears this. Both error paths copy it into a local before the null check, so a clear
     * between check and call cannot cause a null dereference.
     */
    private EncodingErrorListener mErrorListener;

    EncodingBundle(
            String outputPath,
            AudioEncoderThreadFactory audioEncoderThreadFactory,
            AudioEncodeData audioData,
            EglCore eglCore,
            MediaFormat audioFormat,
            ExportParams params,
            MediaEncodingCompletedListener listener
    ) throws IOException {

        final MediaEncodingCompletedListener completeListener = (final File f, long audioSize, Throwable error) -> {

            if (error == null) {
                // Only completion of the file whose path matches the extra audio source URI is
                // forwarded; completions of other files are ignored.
                if (f.getAbsolutePath().equals(audioData.getExtraAudioSourceUri().getPath())) {
                    listener.onMediaEncodingCompleted(f, audioSize, null);
                }
            } else {
                EncodingErrorListener errorListener = mErrorListener;
                if (errorListener != null) {
                    errorListener.onEncodingErrorOccurred(error);
                }
            }
        };

        //Create Muxer
        try {
            mMedia = new MediaMuxerWrapper(completeListener, audioEncoderThreadFactory, outputPath, audioData, null, 0,
                    1.0f, audioFormat, params.getSize(), params.getUseHevcIfPossible());
            mMedia.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // On muxer failure the EGL core is released here, and a new IOException without the
            // original cause is thrown; the cause appears only in the printed stack trace.
            eglCore.release();
            throw new IOException();
        }

        // Wraps the muxer's input surface. Recording starts before the surface is made current, so
        // later draws go to the encoder.
        mInputSurface = new WindowSurface(eglCore, mMedia.getInputSurface(), true);
        mMedia.startRecording();
        mInputSurface.makeCurrent();
    }

    void encodeFrame(long nanoSeconds) {
        // The timestamp must be set before swapBuffers, which submits the drawn frame with that
        // time.
        mInputSurface.setPresentationTime(nanoSeconds);
        mInputSurface.swapBuffers();

        try {
            mMedia.frameAvailableSoon();
        } catch (IllegalStateException e) {
            mMedia.onVideoEncodingFailed();
            EncodingErrorListener errorListener = mErrorListener;
            if (errorListener != null) {
                errorListener.onEncodingErrorOccurred(e);
            }
        }
    }

    public void finish() {
        // Stop reporting errors once finishing has started
        mErrorListener = null;

        // Order matters: audio is drained, the muxer is stopped and awaited, and only then is the
        // input surface released.
        mMedia.waitForAudioFinished();
        mMedia.stopRecording();
        mMedia.waitForFinish();
        mInputSurface.release();
    }

    void makeSurfaceCurrent() {
        mInputSurface.makeCurrent();
    }

    void setErrorListener(EncodingErrorListener listener) {
        mErrorListener = listener;
    }
}
