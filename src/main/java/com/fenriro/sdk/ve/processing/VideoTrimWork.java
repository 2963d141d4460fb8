/*
 * Trims one source clip to the span between a start and an end crop time and re-encodes it. Video
 * frames are uploaded into three YUV textures and drawn onto an encoder input surface, and the
 * matching slices of a pre-decoded audio buffer go to the muxer's audio sender. process decodes
 * the audio range, seeks a video decoder to the start crop and plays it. The frame listener does
 * the per-frame work, waits on EncoderVideoAudioSync before each frame, and stops the decoder once
 * a frame passes the end crop. Output timestamps are shifted so the first kept frame lands at the
 * global offset.
 */
package com.fenriro.sdk.ve.processing;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Size;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.domain.Rational;
import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.encoding.sync.EncoderVideoAudioSync;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder;
import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.ext.TimeUtils;
import com.fenriro.sdk.ve.gl.GLSimpleDrawer;
import com.fenriro.sdk.ve.media.AudioDecodeWork;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.DecoderOutputBuffer;
import com.fenriro.sdk.ve.media.MediaDecoder;
import com.fenriro.sdk.ve.media.MediaGLUtils;
import com.fenriro.sdk.ve.media.VideoDecoder;
import com.fenriro.sdk.ve.media.VideoDecoderFactory;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.LongRange;

public class VideoTrimWork {
    static final String TAG = "VideoTrimWork";

    // Max bytes of audio data sent in one chunk
    private final static int MAX_BUFFER_SIZE = 20480;


    private final Context mContext;
    private final VideoDecoderFactory mVideoDecoderFactory;
    private final GLSimpleDrawer mDrawer;
    /**
     * The three texture names that makeYUVTextures fills. They are regenerated on every format
     * load and deleted when process ends.
     */
    private final int[] mTextures = new int[3];
    private final Uri mSourceUri;
    private final long mStartCropNs;
    private final long mEndCropNs;
    private final EncoderVideoAudioSync mEncoderSync;
    private final AudioEncodeSourceParams mAudioEncodeSourceParams;
    private final DecoderOutputBuffer.FrameListener mVideoDecoderFrameListener;
    private final VideoDecoder.FormatListener mVideoDecoderFormatListener;
    private final AudioDataSender mAudioSender;
    private final GlViewport mViewport;
    private final VideoDrawParams mDrawParams;
    /**
     * Added to every video presentation time and audio chunk time, so this clip's output starts at
     * this offset.
     */
    private final long mGlobalOffset;
    /**
     * Stays 30 until the decoder reports stream metadata, and is used only to add one frame's
     * duration in getTimeOffset.
     */
    private long mFrameRate = 30L;
    /**
     * Null until the first frame at or after the start crop arrives, and reset to null when
     * playback fails. All audio positions and output times are measured from it.
     */
    private Long mFirstFrameTimeNs;
    private long mLastFrameTimeNs;
    private VideoDecoder mPlayerVideo;
    private ByteBuffer mAudioBuffer;
    /**
     * Volatile, so a failure flagged inside the frame callback is seen when process reads it after
     * play returns.
     */
    private volatile boolean mIsFailed = false;

    // Sends the data in chunks of at most MAX_BUFFER_SIZE bytes
    private void sendAudioData(ByteBuffer buffer, int position, int length) {
        if (buffer != null) {
            // Each chunk gets its own timestamp from its byte position. For example, position 0
            // and length 50000 send 20480 bytes at 0, then 20480 at 20480, then the remaining 9040
            // at 40960.
            while (length > MAX_BUFFER_SIZE) {
                long timeOffsetNanoSec = RecordingParams.audioBufferPosition2TimeNanoSec(position) + mGlobalOffset;
                ByteBuffer chunk = getNewBufferFromPosition(buffer, position, MAX_BUFFER_SIZE);
                length = length - MAX_BUFFER_SIZE;
                position = position + MAX_BUFFER_SIZE;
                sendAudioData(chunk, timeOffsetNanoSec);
            }
            // The tail chunk is always sent, even when the length is exactly MAX_BUFFER_SIZE and
            // the loop did not run.
            long timeOffsetNanoSec = RecordingParams.audioBufferPosition2TimeNanoSec(position) + mGlobalOffset;
            buffer = getNewBufferFromPosition(buffer, position, length);
            sendAudioData(buffer, timeOffsetNanoSec);
        } else {
            // With no buffer, the sync is still told audio is done so that video frames are not
            // held waiting for it.
            mEncoderSync.setAudioEncoded();
        }
    }

    /**
     * Sends nothing when audio is disabled. The time is wrapped as a Rational over one second in
     * nanoseconds and tagged with the first audio source's id.
     */
    private void sendAudioData(ByteBuffer buffer, long timeNanoSec) {
        if (mAudioSender != null && mAudioEncodeSourceParams != null) {
            mAudioSender.sendAudioData(mAudioEncodeSourceParams.getId(), new SimpleAudioSamplesHolder(new Rational(timeNanoSec, CoreTimeUtils.second2nano(1.0)), buffer));
        }
    }

    /**
     * Length of the written clip plus one frame. For example, first 1_000_000_000, last
     * 3_000_000_000 and 30 fps give 2_000_000_000 + 33_333_333 = 2_033_333_333 ns. It returns null
     * before any frame is kept or after a failed run.
     */
    public Long getTimeOffset() {
        if (mFirstFrameTimeNs == null) {
            return null;
        }
        return mLastFrameTimeNs - mFirstFrameTimeNs + TimeUnit.SECONDS.toNanos(1) / mFrameRate;
    }

    public VideoTrimWork(Context context, VideoDecoderFactory videoDecoderFactory, long globalOffsetNanoSec,
                         long clipStartNanoSec, long clipEndNanoSec, AudioEncodeData audioEncodeData,
                         Uri sourceUri, MediaMuxerWrapper muxerWrapper, WindowSurface inputSurface, EncoderVideoAudioSync encoderSync,
                         GLSimpleDrawer drawer, Size viewportSize, Rotation rotation, VideoDrawParams videoDrawParams) {
        mVideoDecoderFactory = videoDecoderFactory;
        mGlobalOffset = globalOffsetNanoSec;
        mStartCropNs = clipStartNanoSec;
        mEndCropNs = clipEndNanoSec;

        mContext = context;
        mSourceUri = sourceUri;
        mDrawer = drawer;
        mEncoderSync = encoderSync;

        // An empty AudioEncodeData disables audio by leaving both the source params and the sender
        // null.
        mAudioEncodeSourceParams = audioEncodeData.isEmpty() ? null : audioEncodeData.getSources().get(0);
        mViewport = new GlViewport(0, 0, viewportSize.getWidth(), viewportSize.getHeight());
        mDrawParams = videoDrawParams;
        mAudioSender = audioEncodeData.isEmpty() ? null : muxerWrapper.getAudioSender();

        mVideoDecoderFormatListener = new VideoDecoder.FormatListener() {
            @Override
            public void onSeekPerformed(long timeMicro) {

            }

            @Override
            public void onVideoFormatLoaded(DecodeParams params) {
                // Rotation is applied before the textures are recreated, so the texture storage is
                // sized from the rotated params. Deleting first frees the storage of any earlier
                // format.
                params.applyExternalRotate(rotation.getAngle());
                // Delete textures and generate new
                GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
                BnBGLUtils.makeYUVTextures(mTextures);
                MediaGLUtils.createTextureStorage(params, mTextures);
            }

            @Override
            public void onMetaReceived(LongRange mediaRange, int frameRate) {
                mFrameRate = frameRate;
            }

            @Override
            public FormatDrawParams requestDrawParams() {
                // The decoder gets the draw params together with the current viewport size.
                return new FormatDrawParams(mDrawParams, new Size(mViewport.getWidth(), mViewport.getHeight()));
            }
        };
        mVideoDecoderFrameListener = new DecoderOutputBuffer.FrameListener() {
            // Byte offset in mAudioBuffer up to which audio has already been sent.
            private int mLocalAudioPosition;

            private void processAudio(long timeNanoSec, boolean runAudio) {
                // Normal frames use the channel count times 2048. The final flush at the end crop
                // uses the format bytes times the channel count instead.
                int bytesInSec = runAudio ? RecordingParams.getChannelCount() * 2048
                        : (RecordingParams.getAudioFormatBytes() * RecordingParams.getChannelCount());

                try {
                    final int audioBufferPosition = TimeUtils
                            .audioTimeNanoSec2BufferPositionBlocked(timeNanoSec - mFirstFrameTimeNs, bytesInSec);
                    // Only bytes not yet sent are pushed. If the position has not advanced, the
                    // sync is marked audio-encoded with nothing sent.
                    final int length = audioBufferPosition - mLocalAudioPosition;

                    if (length > 0) {
                        sendAudioData(mAudioBuffer, mLocalAudioPosition, length);
                        mLocalAudioPosition = audioBufferPosition;
                    }else {
                        mEncoderSync.setAudioEncoded();
                    }
                } catch (Exception e) {
                    // On any error, one zero-filled sample frame is sent at the frame's time
                    // relative to the first kept frame, in place of the real audio.
                    sendAudioData(ByteBuffer.allocate(RecordingParams.getAudioFormatBytes() * RecordingParams.getChannelCount()), timeNanoSec - mFirstFrameTimeNs);
                }
            }

            @Override
            public void onVideoBufferDecoded(DecodeParams params, int index, ByteBuffer frameData, long pts, int flags) {
                long timeNanos = CoreTimeUtils.micro2nano(pts);

                // The first frame at or after the start crop fixes the zero point. Earlier frames
                // fall through and are only released.
                if (timeNanos >= mStartCropNs && mFirstFrameTimeNs == null) {
                    mFirstFrameTimeNs = timeNanos;
                }

                if (mFirstFrameTimeNs != null) {
                    if (timeNanos <= mEndCropNs) {
                        // Frame data is copied into the textures before the decoder buffer is
                        // released, because the buffer may be reused after release.
                        MediaGLUtils.updateTexturesData(params, mTextures, frameData);
                        mPlayerVideo.releaseBuffer(index);

                        // Blocks until the encoder can take another frame before anything is drawn
                        // or sent.
                        mEncoderSync.waitForEncodingReady();
                        mEncoderSync.setEncodingStarted();

                        if (audioEncodeData.isEmpty()) {
                            mEncoderSync.setAudioEncoded();
                        } else {
                            processAudio(timeNanos, true);
                        }

                        mLastFrameTimeNs = timeNanos;
                        // Draws into framebuffer 0, the encoder's window surface. For example,
                        // with a start crop of 2 s, a first frame at 2.033 s and a global offset
                        // of 10 s, a frame at 3.033 s gets presentation time 11 s.
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        mViewport.setGLViewport();
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        // Draw frame to encoder input surface
                        mDrawer.draw(params, mTextures);
                        // Set the timestamp and swap buffer
                        inputSurface.setPresentationTime(timeNanos - mFirstFrameTimeNs + globalOffsetNanoSec);
                        inputSurface.swapBuffers();

                        try {
                            muxerWrapper.frameAvailableSoon();
                        } catch (IllegalStateException e) {
                            // The muxer rejected the frame, so the run is marked failed and
                            // decoding stops. process then clears mFirstFrameTimeNs.
                            mIsFailed = true;
                            mPlayerVideo.requestStop();
                        }
                        // Returns early because this buffer was already released above.
                        return;
                    } else {
                        // The first frame past the end crop flushes audio up to the end crop and
                        // stops the decoder. The frame itself is not drawn.
                        processAudio(mEndCropNs, false);
                        mPlayerVideo.requestStop();
                    }
                }

                // Reached for frames before the start crop and for the frame past the end crop.
                mPlayerVideo.releaseBuffer(index);
            }
        };
    }

    /**
     * Moves the source buffer's position to position as a side effect. The slice is cut short when
     * fewer than length bytes remain, and ByteBuffer throws if position exceeds the limit.
     */
    public static ByteBuffer getNewBufferFromPosition(ByteBuffer buffer, int position, int length) {
        buffer.position(position);
        ByteBuffer newBuffer = buffer.slice();
        newBuffer.limit(Math.min(length, newBuffer.limit()));
        return newBuffer;
    }

    public void process() {
        try {
            // Only the crop range is decoded, so byte 0 of the buffer matches the start crop.
            if (mAudioEncodeSourceParams != null) {
                mAudioBuffer = AudioDecodeWork.decode(mContext, mSourceUri, AudioDecodeWork.Mode.NORMALIZED,
                                new Rational(mStartCropNs, CoreTimeUtils.second2nano(1.0)),
                                new Rational(mEndCropNs, CoreTimeUtils.second2nano(1.0)))
                        .getByteBuffer();
            }
        } catch (Exception e) {
            // Decode failures are printed and ignored, and the fallback below is used instead.
            e.printStackTrace();
        }

        if (mAudioBuffer == null) {
            // The fallback buffer is sized for the crop duration, so that audio positions computed
            // from frame times have bytes to read.
            mAudioBuffer = TimeUtils.allocateUsualAudioBuffer(mEndCropNs - mStartCropNs);
        }

        // Must be set before play, because the frame listener calls releaseBuffer and requestStop
        // on it.
        mPlayerVideo = mVideoDecoderFactory
                .getVideoDecoder(mContext, mSourceUri, new DecoderOutputBuffer(mVideoDecoderFrameListener), mVideoDecoderFormatListener);

        //decode all, but only writes to buffer between crop points
        mPlayerVideo.seekTo(CoreTimeUtils.nano2micro(mStartCropNs));

        //will play until reach the end crop point
        MediaDecoder.PlayResult playResult = mPlayerVideo.play();
        mPlayerVideo.clear();
        // Any result other than FINISHED, or a muxer failure, leaves the clip with no time offset.
        if (playResult != MediaDecoder.PlayResult.FINISHED || mIsFailed) {
            mFirstFrameTimeNs = null;
        }

        // Clear YUV textures storage
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
        // Checks for a GL error after deleting the textures, without throwing.
        BnBGLUtils.checkGlErrorNoException("Clear YUV Textures");
    }

}
