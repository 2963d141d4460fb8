/*
 * Exports one clip. Its source is decoded from the play start to the play end, and each frame in
 * that span is moved onto clip-local time and handed to the base work's process(). decode() takes
 * one of two paths. decodeToSurface runs the decoder's play() on the executor and takes frames on
 * the calling thread through a SurfaceTexture and a timestamp queue, handing each frame back
 * through the surface lock. decodeToBuffers plays on the calling thread and uploads each output
 * buffer into three YUV textures. stop() and encoding errors both ask the running decoder to stop.
 * drawFrame draws from whichever textures the active path filled.
 */
package com.fenriro.sdk.export.internal;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.export.internal.exceptions.ExportDecodingException;
import com.fenriro.sdk.export.internal.exceptions.ExportEncodingException;
import com.fenriro.sdk.playback.internal.avplayer.video.AVPlayerSurfaceLock;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.domain.VideoRecordRange;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.DecoderOutputBuffer;
import com.fenriro.sdk.ve.media.DecoderOutputConfig;
import com.fenriro.sdk.ve.media.DecoderOutputSurface;
import com.fenriro.sdk.ve.media.MediaDecoder;
import com.fenriro.sdk.ve.media.MediaGLUtils;
import com.fenriro.sdk.ve.media.VideoDecoder;
import com.fenriro.sdk.ve.media.VideoDecoderFactory;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.LongRange;

/**
 * Export segment of one video clip: the clip is decoded from playFromMs to playToMs and every
 * frame is drawn with the effects and encoded. With fastHw the hardware decoder renders into a
 * surface texture while it plays on the given executor; otherwise decoded buffers are uploaded to
 * YUV textures on this thread (the fallback after a decoding error).
 */
class VideoExportWork extends BaseExportWork {

    private static final String TAG = "ExportTask";

    /** How long the export thread waits for a frame before it checks whether decoding ended. */
    private static final long FRAME_POLL_MS = 50;

    private final Context mContext;
    private final VideoDecoderFactory mDecoderFactory;
    private final VideoRecordRange mRange;
    private final boolean mFastHw;
    private final ExecutorService mExecutor;
    /**
     * Play bounds in nanoseconds, the unit every frame time is compared in.
     */
    private final long mPlayFromNs;
    private final long mPlayToNs;

    /**
     * Texture names for the three YUV planes used only on the buffer path; they stay zero until a
     * format is loaded.
     */
    private final int[] mTextures = new int[3];
    /**
     * mIdentity is passed as a fixed matrix, while mSurfaceTextureMatrix is refilled from the
     * SurfaceTexture for each frame on the surface path.
     */
    private final float[] mIdentity = BnBGLUtils.getNewIdentityMatrix();
    private final float[] mSurfaceTextureMatrix = new float[16];

    /**
     * These are volatile so that writes from stop() or onEncodingErrorOccurred are seen by the
     * decoding loop and the frame callbacks.
     */
    private volatile VideoDecoder mDecoder;
    private volatile boolean mStopRequested;
    private volatile Throwable mEncodingError;

    /**
     * mFrameBuffer is non-null only while a buffer-path frame is being processed.
     */
    private DecodeParams mDecodeParams;
    private ByteBuffer mFrameBuffer;
    private int mExternalTexture;

    VideoExportWork(Context context, VideoDecoderFactory decoderFactory, ExportParams params, int index,
                    long timeOffset, GLEffectsDrawer effects, EncodingBundle encoding,
                    long[] timesDataNs, float[] speedData, VideoRecordRange range,
                    boolean fastHw, ExecutorService executor) {
        super(params, index, timeOffset, effects, encoding, timesDataNs, speedData);
        mContext = context;
        mDecoderFactory = decoderFactory;
        mRange = range;
        mFastHw = fastHw;
        mExecutor = executor;
        // Converted once, e.g. playFromMs 1500 gives 1,500,000,000 ns.
        mPlayFromNs = CoreTimeUtils.milli2nano(range.getPlayFromMs());
        mPlayToNs = CoreTimeUtils.milli2nano(range.getPlayToMs());
    }

    @Override
    protected void stop() {
        // The flag is set before the decoder is asked to stop, so a decode() that has not begun
        // returns at once and a running one ends without a decoding error.
        mStopRequested = true;
        // A local copy is taken so the null check and the call use the same decoder.
        VideoDecoder decoder = mDecoder;
        if (decoder != null) {
            decoder.requestStop();
        }
    }

    @Override
    protected void decode(OnProcessedPositionListener listener)
            throws InterruptedException, ExportDecodingException, ExportEncodingException {
        // A stop before decoding means no decoder or textures are created.
        if (mStopRequested) {
            return;
        }
        MediaDecoder.PlayResult result = mFastHw ? decodeToSurface(listener) : decodeToBuffers(listener);

        // The encoding error is checked first, because the stop it triggers also makes play end
        // without FINISHED, and the encoding error must win.
        Throwable encodingError = mEncodingError;
        if (encodingError != null) {
            throw new ExportEncodingException(encodingError);
        }
        // A stopped run ends quietly; the export task reports the stop itself.
        if (!mStopRequested && result != MediaDecoder.PlayResult.FINISHED) {
            // Any result other than FINISHED without a stop request is reported with the source
            // and the result.
            throw new ExportDecodingException(new IOException("Can not decode " + mRange.getSourceUri() + ": " + result));
        }
    }

    private VideoDecoder.FormatListener createFormatListener(boolean yuvTextures) {
        return new VideoDecoder.FormatListener() {
            @Override
            public void onVideoFormatLoaded(DecodeParams params) {
                // The clip's rotation is applied to the params before they are stored, so the
                // rotation drawFrame reads includes it.
                params.applyExternalRotate(mRange.getRotation().getAngle());
                mDecodeParams = params;
                // Only the buffer path needs plane textures; the surface path draws from the
                // external texture.
                if (yuvTextures) {
                    // A new format needs new texture storage; deleting zero names does nothing.
                    GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
                    BnBGLUtils.makeYUVTextures(mTextures);
                    // Storage is sized from the new format, so later uploads of plane data fit it.
                    MediaGLUtils.createTextureStorage(params, mTextures);
                }
            }

            @Override
            public FormatDrawParams requestDrawParams() {
                // The decoder gets the clip's draw params together with the export's output size.
                return new FormatDrawParams(mRange.getDrawParams(), mParams.getSize());
            }

            @Override
            public void onMetaReceived(LongRange meta, int token) {
            }

            @Override
            public void onSeekPerformed(long token) {
            }
        };
    }

    /**
     * A source frame is placed on this clip's playback timeline by its distance from the play
     * start; speed effects are applied by the time tables of the base work.
     */
    private void processFrame(long frameTimeNs, OnProcessedPositionListener listener) {
        long localNs = frameTimeNs - mPlayFromNs;
        listener.onProcess(CoreTimeUtils.nano2milli(localNs));
        process(localNs);
    }

    private MediaDecoder.PlayResult decodeToBuffers(OnProcessedPositionListener listener) {
        // Runs for each decoded buffer. With playToMs 4000, a frame at 4000 ms is drawn and one at
        // 4033 ms stops the decoder; frames before the play start are skipped.
        DecoderOutputBuffer output = new DecoderOutputBuffer((params, index, buffer, timeUs, flags) -> {
            long frameTimeNs = CoreTimeUtils.micro2nano(timeUs);
            if (frameTimeNs > mPlayToNs) {
                mDecoder.requestStop();
            } else if (frameTimeNs >= mPlayFromNs && mEncodingError == null) {
                MediaGLUtils.updateTexturesData(params, mTextures, buffer);
                mDecodeParams = params;
                // The buffer is exposed only for the span of processFrame, so drawFrame on this
                // path sees the current frame.
                mFrameBuffer = buffer;
                processFrame(frameTimeNs, listener);
                mFrameBuffer = null;
            }
            // Each buffer goes back to the decoder, whether it was drawn, skipped or past the end.
            mDecoder.releaseBuffer(index);
        });
        mDecoder = createDecoder(output, true);
        try {
            // Frames are delivered on this thread, where the GL context is current.
            return mDecoder.play();
        } finally {
            // The decoder is cleared and the textures deleted even if play throws.
            mDecoder.clear();
            GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
        }
    }

    private MediaDecoder.PlayResult decodeToSurface(OnProcessedPositionListener listener)
            throws InterruptedException, ExportDecodingException {
        // The hardware decoder renders into this external texture through the SurfaceTexture and
        // Surface below.
        mExternalTexture = BnBGLUtils.createExternalTextureObject();
        SurfaceTexture surfaceTexture = new SurfaceTexture(mExternalTexture);
        Surface surface = new Surface(surfaceTexture);
        DecoderOutputSurface.SurfaceOutputLock lock = new AVPlayerSurfaceLock();
        DecoderOutputSurface.TimestampRetriever timestampRetriever = new DecoderOutputSurface.TimestampRetriever();
        // Frames become available on another thread; the texture is only updated on this one.
        LinkedBlockingQueue<Long> frames = new LinkedBlockingQueue<>();
        // The timestamp is read from the retriever when the listener fires and is queued for the
        // export thread.
        surfaceTexture.setOnFrameAvailableListener(texture -> frames.offer(timestampRetriever.getLatestFrameTimestampUs()));

        mDecoder = createDecoder(new DecoderOutputSurface(surface, lock, timestampRetriever), false);
        try {
            final VideoDecoder decoder = mDecoder;
            // play runs on the executor while this thread, which holds the GL context, drains the
            // frame queue.
            Future<MediaDecoder.PlayResult> playing = mExecutor.submit(decoder::play);
            while (true) {
                // The timeout lets the loop notice that play has ended. The loop exits only on an
                // empty poll after play is done, so frames queued before the end are still drawn.
                Long frameTimeUs = frames.poll(FRAME_POLL_MS, TimeUnit.MILLISECONDS);
                if (frameTimeUs != null) {
                    // Latches the newest decoded frame into the external texture; this must happen
                    // on the GL thread.
                    surfaceTexture.updateTexImage();
                    long frameTimeNs = CoreTimeUtils.micro2nano(frameTimeUs);
                    // The same bounds as the buffer path: a frame past the end stops the decoder,
                    // and frames before the start are only released.
                    if (frameTimeNs > mPlayToNs) {
                        decoder.requestStop();
                    } else if (frameTimeNs >= mPlayFromNs && mEncodingError == null) {
                        // The transform is refreshed before processing, so drawFrame uses the one
                        // for the frame just latched.
                        surfaceTexture.getTransformMatrix(mSurfaceTextureMatrix);
                        processFrame(frameTimeNs, listener);
                    }
                    // The decoder waits until the frame is taken, and locks before the next one.
                    lock.onFrameReceived();
                    lock.unlock();
                } else if (playing.isDone()) {
                    break;
                }
            }
            try {
                // play is already done here, so get() returns at once; an exception thrown by play
                // arrives wrapped and is rethrown with its cause.
                return playing.get();
            } catch (ExecutionException e) {
                throw new ExportDecodingException(e.getCause() != null ? e.getCause() : e);
            }
        } finally {
            // The listener is removed first so nothing is queued during teardown, and the lock is
            // released in case the loop left it held.
            surfaceTexture.setOnFrameAvailableListener(null);
            lock.unlock();
            mDecoder.clear();
            surface.release();
            surfaceTexture.release();
            // Only the external texture is deleted here; mTextures is not used on this path.
            GLES20.glDeleteTextures(1, new int[]{mExternalTexture}, 0);
        }
    }

    private VideoDecoder createDecoder(DecoderOutputConfig output, boolean yuvTextures) {
        VideoDecoder decoder = mDecoderFactory.getVideoDecoder(mContext, mRange.getSourceUri(), output,
                createFormatListener(yuvTextures));
        // The start is converted to microseconds for the seek, e.g. 1,500,000,000 ns becomes
        // 1,500,000 µs.
        decoder.seekTo(CoreTimeUtils.nano2micro(mPlayFromNs));
        return decoder;
    }

    @Override
    protected void drawFrame(GLEffectsDrawer effects, float time, TimeBundle timeBundle, GlViewport viewport) {
        // The rotation is 0 until a format has been loaded.
        int rotation = mDecodeParams != null ? mDecodeParams.getFinalRotation() : 0;
        // The surface path draws the external texture with the latched transform, and the buffer
        // path draws the YUV textures with the current buffer.
        if (mFastHw) {
            effects.drawTexture(time, mExternalTexture, timeBundle, viewport, mIdentity,
                    mSurfaceTextureMatrix, rotation, false, true);
        } else {
            effects.drawOnBuffers(time, mDecodeParams, mTextures, mFrameBuffer, timeBundle, viewport,
                    0, false);
        }
    }

    @Override
    public void onEncodingErrorOccurred(Throwable t) {
        // The clip stops decoding; decode() then reports the error so the export is retried with
        // the fallback codec.
        Log.w(TAG, "Failed to encode video frame", t);
        // The error is stored before the stop request, so decode() finds it once play returns.
        mEncodingError = t;
        VideoDecoder decoder = mDecoder;
        if (decoder != null) {
            decoder.requestStop();
        }
    }
}
