/*
 * Records one video through a MediaMuxerWrapper, optionally sending some audio sources to a side
 * WAV file. startRecording builds and starts the muxer, then hands the recorder to the render
 * thread through RenderHandler.enqueueRecording. For each frame, makeSurfaceCurrent must return
 * true before encodeFrame runs, because encodeFrame draws on the surface it creates. The stop
 * method blocks new frames and stops the muxer; the muxer's completion callback then notifies the
 * render handler and sends a RecordingResult through the EventSender.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;

import com.fenriro.sdk.core.MediaEncodingCompletedListener;
import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.encoding.EncoderAudioSenderThreadFactory;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.encoding.sync.EncoderAudioVideoStartSync;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import camera.engine.AudioWavWriter;
import camera.engine.EventSender;
import camera.engine.RecordingResult;

public class VideoRecorder {

    private final String outputPath;
    private final float frameRate;
    private final String wavPath;
    private final EventSender listener;
    private final Size size;
    private final AudioWavWriter wavWriter;
    private final RenderHandler renderCallbacks;
    private final MediaEncodingCompletedListener completedListener;
    private final List<AudioEncodeSourceParams> audioParams;
    private final boolean audioEnabled;

    /**
     * -1 means no frame has been encoded yet; the first encodeFrame stores its time here as the
     * origin for the returned offset.
     */
    private long baseFrame = -1;

    private MediaMuxerWrapper muxer;
    private WindowSurface surface;
    /**
     * volatile, so a stop() on one thread is seen by makeSurfaceCurrent calls on another.
     */
    private volatile boolean stopped = false;

    VideoRecorder(String videoPath,
                  float videoFps,
                  RenderHandler renderHandlerCallback,
                  EventSender cameraListener,
                  Size recordSize,
                  List<AudioEncodeSourceParams> wavAudioParams,
                  List<AudioEncodeSourceParams> audioParams,
                  boolean enableAudio) throws IOException {
        this.outputPath = videoPath;
        this.frameRate = videoFps;
        this.renderCallbacks = renderHandlerCallback;
        this.listener = cameraListener;
        this.size = recordSize;
        // With WAV params, those sources go to the WAV file and only audioParams go to the muxer;
        // otherwise the muxer gets a copy of audioParams. Example: WAV [A] with audio [B] gives A
        // to the WAV file and B to the muxer.
        if (!wavAudioParams.isEmpty()) {
            this.audioParams = audioParams;
            wavPath = videoPath + ".wav";
            wavWriter = new AudioWavWriter(wavPath, wavAudioParams);
        } else {
            wavPath = null;
            wavWriter = null;
            List<AudioEncodeSourceParams> newParams = new ArrayList<>();
            newParams.addAll(audioParams);
            newParams.addAll(wavAudioParams);
            this.audioParams = newParams;
        }
        // The lambda passes the constructor's audioParams argument, not the field, so the result's
        // last flag reflects only that argument.
        completedListener = (path, size, exception) -> onEncodingCompleted(audioParams, path, size, exception);
        audioEnabled = enableAudio;
    }

    /**
     * Maps time to base + (time − base) / frameRate, truncated toward zero. Example: base 1000,
     * time 1300 and frameRate 4 give 1000 + 75 = 1075.
     */
    private long scaleTime(long base, long time) {
        return base + (long)(1.0 / frameRate * (time - base));
    }

    private void onEncodingCompleted(List wavAudioParams, File path, long size, Throwable error) {
        // A missing file, size −1 and no error together mean nothing was produced, so neither the
        // render handler nor the listener is told.
        if (!path.exists() && size == -1L && error == null) {
            return;
        }
        renderCallbacks.onMediaEncodingCompleted(path, size, error);
        RecordingResult result;
        if (wavPath != null) {
            result = new RecordingResult(path, new File(wavPath), size, !wavAudioParams.isEmpty());
        } else {
            result = new RecordingResult(path, null, size, !wavAudioParams.isEmpty());
        }
        listener.sendRecordingResult(result);
    }

    void signalFrameSoon() {
        muxer.frameAvailableSoon();
    }

    public AudioDataSender getAudioSender() {
        // The WAV writer takes precedence; without one, the muxer's sender is used, and null is
        // returned before startRecording has created the muxer.
        if (wavWriter != null) {
            return wavWriter;
        }
        if (muxer != null) {
            return muxer.getAudioSender();
        }
        return null;
    }

    void startRecording() {
        try {
            stopped = false;
            muxer = new MediaMuxerWrapper(completedListener,
                    new EncoderAudioSenderThreadFactory(audioParams),
                    outputPath,
                    new AudioEncodeData(audioParams, Uri.EMPTY),
                    null,
                    null,
                    frameRate,
                    null,
                    size,
                    audioEnabled
            );
            muxer.prepare();
            muxer.startRecording();
            // Reached only when prepare and startRecording succeed; otherwise listener.sendError
            // gets the exception and the recorder is never handed to the render thread.
            renderCallbacks.enqueueRecording(this);
        } catch (Exception ex) {
            listener.sendError(ex);
        }
    }

    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    boolean makeSurfaceCurrent(EglCore core, long time) {
        if (stopped) {
            return false;
        }
        EncoderAudioVideoStartSync sync = muxer.getStartSync();
        // When the start sync rejects the frame's scaled time, no surface is made current and
        // false tells the caller not to encode.
        if (sync != null && !sync.onVideoFramePending(scaleTime(muxer.getRecordBaseFrame(), time))) {
            return false;
        }
        if (surface == null) {
            // Created on the first accepted frame, wrapping the muxer's input surface with the
            // caller's EglCore; releaseSurface clears it, so the next call builds a new one.
            surface = new WindowSurface(core, muxer.getInputSurface(), true);
        }
        return surface.makeCurrentResult();
    }

    /**
     * Throws IllegalStateException while the muxer has not been started (it failed to start), so
     * no frame can be encoded.
     */
    void checkEncoderState() {
        if (muxer == null) {
            throw new IllegalStateException("Video encoder is not started");
        }
    }

    void stop() {
        // Set before the muxer stops, so makeSurfaceCurrent refuses new frames from then on.
        stopped = true;
        if (wavWriter != null) {
            wavWriter.finish();
        }
        muxer.stopRecording();
    }

    long encodeFrame(long time) {
        if (baseFrame == -1L) {
            baseFrame = time;
        }
        long scaledTime = scaleTime(muxer.getRecordBaseFrame(), time);
        final EncoderAudioVideoStartSync sync = muxer.getStartSync();
        if (sync != null) {
            sync.onVideoFrameReceived(scaledTime);
        }
        surface.setPresentationTime(scaledTime);
        surface.swapBuffers();
        // Returns the offset from the first encoded frame: baseFrame 1000, time 1300 and frameRate
        // 4 give 1075 − 1000 = 75. The presentation time above uses the muxer's base instead.
        return scaleTime(baseFrame, time) - baseFrame;
    }
}
