/*
 * Re-encodes lists of source clips into new video files, one file per Params entry, and returns a
 * record range describing each result. One EGL context is shared by all files. For each file, a
 * muxer and encoder are prepared and the encoder's input surface is wrapped as a window surface.
 * Each clip's trimmed span is then decoded and drawn into it by a VideoTrimWork placed after the
 * previous clips. After recording stops, the new file's duration is measured. cancel() only sets a
 * flag, which is polled before each file and before each clip.
 */
package com.fenriro.sdk.ve.processing;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.ParcelUuid;
import android.util.Size;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.domain.VideoSourceType;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.EncoderAudioSenderThreadFactory;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.encoding.sync.EncoderVideoAudioSync;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.media.DurationExtractor;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.ve.VETaskException;
import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.domain.VideoRecordRange;
import com.fenriro.sdk.ve.gl.GLSimpleDrawer;
import com.fenriro.sdk.ve.media.VideoDecoderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class TrimmerTask {

    public static final class Params {

        /**
         * The clips to join, in output order; each contributes its playFrom..playTo span.
         */
        private final List<VideoRecordRange> videoRanges;
        private final File targetFile;
        private final boolean removeAudio;
        private final Size size;
        private final boolean useHevcIfPossible;

        public Params(List<VideoRecordRange> videoRanges,
                      File targetFile,
                      boolean removeAudio,
                      Size size,
                      boolean useHevcIfPossible) {
            this.videoRanges = videoRanges;
            this.targetFile = targetFile;
            this.removeAudio = removeAudio;
            this.size = size;
            this.useHevcIfPossible = useHevcIfPossible;
        }

        /**
         * Equality and hashing use videoRanges, targetFile, removeAudio and size.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Params.class != o.getClass()) return false;
            Params params = (Params) o;
            return removeAudio == params.removeAudio &&
                    videoRanges.equals(params.videoRanges) &&
                    targetFile.equals(params.targetFile) &&
                    size.equals(params.size);
        }

        @Override
        public int hashCode() {
            return Objects.hash(videoRanges, targetFile, removeAudio, size);
        }
    }

    private final DurationExtractor mVideoDurationExtractor;
    private final VideoDecoderFactory mVideoDecoderFactory;
    private final Context context;
    /**
     * Polled only between files and between clips, so a clip already in process runs to completion
     * before cancellation takes effect.
     */
    private boolean canceled = false;

    public TrimmerTask(Context context,
                       VideoDecoderFactory mVideoDecoderFactory,
                       DurationExtractor mVideoDurationExtractor) {
        this.context = context;
        this.mVideoDecoderFactory = mVideoDecoderFactory;
        this.mVideoDurationExtractor = mVideoDurationExtractor;
    }

    private static void initGLDefaults(Size size) {
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
    }

    /**
     * Runs synchronously on the calling thread and creates and releases its own EGL context. The
     * result list holds one range per Params, in input order.
     */
    private List<VideoRecordRange> trim(List<Params> paramsList)
            throws VETaskException {

        List<VideoRecordRange> videoRangesResult = new ArrayList<>(paramsList.size());
        final EglCore egl = new EglCore(null, 2);

        for (Params params : paramsList) {
            if (canceled) {
                egl.release();
                throw new VETaskException("Canceled", null);
            }
            Size size = params.size;
            final String outputFile = params.targetFile.getAbsolutePath();
            final boolean removeAudio = params.removeAudio;
            final List<VideoRecordRange> videoRanges = params.videoRanges;

            // Each output file gets its own audio/video sync object, shared by its muxer and every
            // VideoTrimWork writing to it.
            EncoderVideoAudioSync sync = new EncoderVideoAudioSync();
            BnBGLUtils.checkGlError("Prepare GL in Export Thread");

            // With removeAudio, no audio is encoded; otherwise a single-buffer audio source is
            // created and passed to both the muxer and each VideoTrimWork.
            final AudioEncodeData audioData = removeAudio ? AudioEncodeData.getEmpty()
                    : AudioEncodeData.getSingleBufferSource(Uri.EMPTY);

            final MediaMuxerWrapper muxerWrapper;
            try {
                muxerWrapper = new MediaMuxerWrapper(
                        null,
                        new EncoderAudioSenderThreadFactory(audioData.getSources()),
                        outputFile,
                        audioData,
                        sync,
                        0,
                        1,
                        RecordingParams.prepareVideoFormatForRecording(
                                params.useHevcIfPossible,
                                size,
                                1
                        ),
                        size,
                        params.useHevcIfPossible
                );
                // The muxer must be prepared before getInputSurface is used, so a failure here
                // aborts the whole task.
                muxerWrapper.prepare();
            } catch (Exception e) {
                egl.release();
                throw new VETaskException("Cannot create video!", e);
            }

            // Frames drawn into this window surface go straight into the encoder's input.
            WindowSurface surface = new WindowSurface(egl, muxerWrapper.getInputSurface(), true);
            muxerWrapper.startRecording();
            surface.makeCurrent();
            // Defaults are applied after makeCurrent so the viewport matches this file's output
            // size.
            initGLDefaults(size);

            // Each clip starts at the sum of the lengths reported by the clips before it. If the
            // first work reports 2000 and the second 3000, the second starts at 2000 and the
            // offset ends at 5000, in the units VideoTrimWork reports.
            long timeOffset = 0;
            // One drawer is shared by all clips of a file and replaced for the next file.
            GLSimpleDrawer drawer = new GLSimpleDrawer();
            for (VideoRecordRange videoRange : videoRanges) {
                if (canceled) {
                    muxerWrapper.stopRecording();
                    muxerWrapper.waitForFinish();
                    egl.release();
                    drawer.release();
                    surface.release();
                    throw new VETaskException("Canceled", null);
                }
                final Uri sourceUri = videoRange.getSourceUri();
                // Trim bounds are converted from milliseconds to nanoseconds, for example 1500 ms
                // to 1,500,000,000 ns. Rotation and draw params are taken from each clip.
                final VideoTrimWork task = new VideoTrimWork(
                        context,
                        mVideoDecoderFactory,
                        timeOffset,
                        CoreTimeUtils.milli2nano(videoRange.getPlayFromMs()),
                        CoreTimeUtils.milli2nano(videoRange.getPlayToMs()),
                        audioData,
                        sourceUri,
                        muxerWrapper,
                        surface,
                        sync,
                        drawer,
                        size,
                        videoRange.getRotation(),
                        videoRange.getDrawParams()
                );

                task.process();
                final Long nextTimeOffset = task.getTimeOffset();
                // A null offset means the clip could not be processed, and the whole task fails.
                if (nextTimeOffset == null) {
                    drawer.release();
                    egl.release();
                    throw new VETaskException("Could not process video = " + sourceUri, null);
                }
                timeOffset += nextTimeOffset;
            }

            // The task waits for the encoder and muxer to finish before the file's duration is
            // read from disk.
            muxerWrapper.stopRecording();
            muxerWrapper.waitForFinish();
            surface.release();
            drawer.release();

            try {
                final File file = new File(outputFile);
                final Uri mediaUri = Uri.fromFile(file);
                final long durationMilli = mVideoDurationExtractor.extractDurationMilliSec(context, mediaUri, null);

                // The new range spans the whole output file from 0 to its measured duration, with
                // rotation 0, default draw params and speed 1.
                final VideoRecordRange recordRange = new VideoRecordRange(
                        new ParcelUuid(UUID.randomUUID()),
                        durationMilli,
                        1f,
                        mediaUri,
                        "video/mp4",
                        0,
                        durationMilli,
                        Rotation.ROTATION_0,
                        VideoDrawParams.getDefault(),
                        VideoSourceType.GALLERY,
                        null,
                        false,
                        Uri.EMPTY,
                        1f,
                        true
                );
                videoRangesResult.add(recordRange);
            } catch (IllegalArgumentException e) {
                throw new VETaskException("Cannot create video!", e);
            }
        }
        // The shared context is released only after every file has been written.
        egl.release();

        return videoRangesResult;
    }

    /**
     * The flag takes effect at the next check inside trim.
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * The call blocks until all files are written, and throws VETaskException on cancellation or
     * on any encoding or processing failure.
     */
    public List<VideoRecordRange> execute(List<Params> paramsList)
            throws VETaskException {
        return trim(paramsList);
    }
}
