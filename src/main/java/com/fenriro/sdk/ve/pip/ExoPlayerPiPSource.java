/*
 * Plays a list of media URIs back to back through ExoPlayer as a picture-in-picture source. Video
 * is decoded into an external GL texture through a SurfaceTexture, and update hands out draw data
 * once a first frame and the video size are both known. Decoded audio is tapped by a
 * TeeAudioProcessor sink and forwarded to an AudioDataSender as 16-bit stereo PCM with a running
 * timestamp. Inputs given before init are held in mInputs and applied once the player exists,
 * while later inputs re-prepare the player at once; play supplies the audio sender and start time
 * and then starts playback.
 */
package com.fenriro.sdk.ve.pip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.domain.Rational;
import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

/**
 * PiP source based on ExoPlayer.
 */
public class ExoPlayerPiPSource implements PictureInPictureSource {

    public static final String TAG = "ExoPlayerPiPSource";

    /**
     * Its id tags every audio packet sent; it is exposed through getAudioEncodeParams only while
     * mShouldSendAudio is true.
     */
    private final AudioEncodeSourceParams mAudioEncodeSourceParams = new AudioEncodeSourceParams.BufferAudio();
    /**
     * Set by the sink's flush: true only for 16-bit PCM at the recording sample rate, and it gates
     * both advertising and sending audio.
     */
    private boolean mShouldSendAudio = false;

    @Nullable
    private List<PictureInPictureSourceParams> mInputs = Collections.emptyList();

    private AudioDataSender mAudioDataSender;
    /**
     * Timestamp in nanoseconds of the next audio packet; play sets it and each sent packet
     * advances it.
     */
    private long mTimeNs;

    @Nullable
    private ExoPlayer mPlayerVideo;

    @Nullable
    private GLDrawBundle mGLDrawBundle;

    private final Context mContext;


    public ExoPlayerPiPSource(@NonNull Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public AudioEncodeSourceParams getAudioEncodeParams() {
        return mShouldSendAudio ? mAudioEncodeSourceParams : null;
    }

    @NonNull
    @Override
    public PiPParamsSourceType getType() {
        return PiPParamsSourceType.EXTRA;
    }

    @Override
    public void init() {
        // On a repeated init, the bundle is kept and only its first-frame flag is cleared, so draw
        // data is rebuilt from the next frame.
        if (mGLDrawBundle == null) {
            mGLDrawBundle = new GLDrawBundle();
        } else {
            mGLDrawBundle.reset();
        }

        // The player is built once and reused by later init calls until release clears it.
        if (mPlayerVideo == null) {
            AudioListenerRendererFactory audioListenerRendererFactory = new AudioListenerRendererFactory(
                    mContext,
                    new TeeAudioProcessor.AudioBufferSink() {
                        // Assumed stereo until flush reports the actual channel count.
                        private int mChannelCount = 2;

                        @Override
                        public void flush(int sampleRate, int channelCount, int encoding) {
                            // Any other encoding or sample rate turns audio forwarding off
                            // entirely rather than converting it.
                            mShouldSendAudio = (encoding == AudioFormat.ENCODING_PCM_16BIT)
                                    && sampleRate == RecordingParams.getAudioSampleRate();
                            mChannelCount = channelCount;
                        }

                        @Override
                        public void handleBuffer(@NonNull ByteBuffer buffer) {
                            sendAudioData(buffer, mChannelCount);
                        }
                    });

            mPlayerVideo = new ExoPlayer.Builder(mContext, audioListenerRendererFactory)
                    .setTrackSelector(new DefaultTrackSelector(mContext, new AdaptiveTrackSelection.Factory()))
                    .build();

            // The bundle is always non-null here because it is created at the top of init.
            mGLDrawBundle.setupPlayer(mPlayerVideo);
        }

        if (mInputs != null) {
            preparePlayerWithInputs(mInputs);
            // Cleared so the same inputs are not prepared a second time.
            mInputs = null;
        }
    }

    @Override
    public void input(@NonNull List<PictureInPictureSourceParams> inputs) {
        if (mPlayerVideo != null) {
            preparePlayerWithInputs(inputs);
        } else {
            mInputs = inputs;
        }
    }

    @Override
    public boolean isReadyToPlay() {
        // Always reports ready; it does not wait for the player to finish preparing.
        return true;
    }

    @Override
    public void onUpdateFinished() {
    }

    @Override
    public void play(@NonNull AudioDataSender audioDataSender, long time) {
        mAudioDataSender = audioDataSender;
        // This becomes the timestamp of the first audio packet forwarded after play.
        mTimeNs = time;

        if (mPlayerVideo != null) {
            if (mInputs != null) {
                preparePlayerWithInputs(mInputs);
                mInputs = null;
            }

            mPlayerVideo.setPlayWhenReady(true);
        }
    }

    @Override
    public void prepareToPlay() {
    }

    @Override
    public void release() {
        // Both references are nulled afterwards, so a later init builds a fresh texture and
        // player.
        if (mGLDrawBundle != null) {
            mGLDrawBundle.release();
        }

        if (mPlayerVideo != null) {
            mPlayerVideo.release();
        }

        mGLDrawBundle = null;
        mPlayerVideo = null;
    }

    @Override
    public void seekTo(long timeUs) {
        if (mPlayerVideo != null) {
            long timeMs = timeUs / 1000;
            long durationMs = mPlayerVideo.getDuration();
            // Seeks wrap around the current item's length: 7,500,000 us becomes 7500 ms, and with
            // a 3000 ms duration the seek goes to 1500 ms. An unknown duration is not positive, so
            // the raw time is used.
            mPlayerVideo.seekTo(durationMs > 0 ? timeMs % durationMs : timeMs);
        }
    }

    /**
     * Converts the audio packet to 16-bit PCM stereo and sends it
     */
    public void sendAudioData(ByteBuffer buffer, int channelCount) {
        // Packets arriving before play, or in an unsupported format, are dropped and do not
        // advance the timestamp.
        if (mAudioDataSender != null && mShouldSendAudio) {
            buffer = getAudioBuffer(buffer, channelCount);
            // The timestamp is passed as a fraction of nanoseconds over one second's worth of
            // nanoseconds.
            mAudioDataSender.sendAudioData(mAudioEncodeSourceParams.getId(), new SimpleAudioSamplesHolder(
                    new Rational(mTimeNs, CoreTimeUtils.second2nano(1.0)), buffer));

            // The advance is computed from the converted buffer's byte length, so mono input is
            // timed by its doubled stereo size.
            mTimeNs += RecordingParams.audioBufferPosition2TimeNanoSec(buffer.limit());
        }
    }

    private ByteBuffer getAudioBuffer(ByteBuffer buffer, int channelCount) {
        // Reading starts from position zero whatever the caller's position is.
        buffer.rewind();

        ByteBuffer out;
        if (channelCount == 2) {
            out = ByteBuffer.allocateDirect(buffer.limit());
            out.put(buffer);
        } else {
            // Duplicate each sample into both stereo channels
            out = ByteBuffer.allocateDirect(buffer.limit() * 2);
            while (buffer.hasRemaining()) {
                short s = buffer.getShort();
                out.putShort(s);
                out.putShort(s);
            }
        }

        // The output is rewound so the holder reads it from its start, and the input is rewound to
        // leave the caller's buffer at its start.
        out.order(ByteOrder.nativeOrder()).rewind();
        buffer.rewind();
        return out;
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayerVideo != null) {
            mPlayerVideo.setVolume(volume);
        }
    }

    @Override
    public void stop() {
        if (mPlayerVideo != null) {
            mPlayerVideo.pause();
        }
    }

    @Nullable
    @Override
    public PictureInPictureDrawData update(long timeUs) {
        // Returns null before init, after release, and until the bundle has seen both a frame and
        // a video size.
        return mGLDrawBundle != null ? mGLDrawBundle.getDrawData() : null;
    }

    private void preparePlayerWithInputs(@NonNull List<PictureInPictureSourceParams> inputs) {
        ConcatenatingMediaSource mediaSource = buildMediaSource(inputs);
        // Replaces whatever playlist the player had before.
        mPlayerVideo.setMediaSource(mediaSource);

        float volume = 1.f;
        if (!inputs.isEmpty()) {
            // Only the first input's volume counts, clamped to 0..1: 1.5 gives 1 and -0.2 gives 0.
            // An empty list plays at full volume.
            volume = Math.max(0, Math.min(1.f, inputs.get(0).getPlaybackVolume()));
        }

        setVolume(volume);
        mPlayerVideo.prepare();
    }

    @NonNull
    private ConcatenatingMediaSource buildMediaSource(@NonNull List<PictureInPictureSourceParams> inputs) {
        DefaultDataSourceFactory DEFAULT_MEDIA_DATA_SOURCE_FACTORY =
                new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "pipsource"));
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(DEFAULT_MEDIA_DATA_SOURCE_FACTORY);

        // Passing true makes the concatenation atomic, so ExoPlayer treats it as a single item for
        // repeat and shuffle.
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(true);
        for (PictureInPictureSourceParams parm : inputs) {
            // One progressive source is created per URI, in list order.
            concatenatingMediaSource.addMediaSource(mediaSourceFactory.createMediaSource(MediaItem.fromUri(parm.getUri())));
        }
        return concatenatingMediaSource;
    }

    /**
     * Owns the external texture, the SurfaceTexture wrapping it and the Surface the player decodes
     * into, and builds the draw data from them.
     */
    private static class GLDrawBundle implements ReleasableObject {
        /**
         * Starts as identity and is overwritten with the SurfaceTexture transform on every frame.
         */
        private final float[] mTextureMatrix = new float[16];
        private final int mTextureID;
        private final SurfaceTexture mSurfaceTexture;
        private final Surface mVideoSurface;

        private Size mVideoSize;
        private boolean mWasFirstFrame;
        private PictureInPictureDrawData mDrawData;

        private GLDrawBundle() {
            mTextureID = BnBGLUtils.createExternalTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureID);
            mVideoSurface = new Surface(mSurfaceTexture);

            Matrix.setIdentityM(mTextureMatrix, 0);

            // Every frame is latched into the texture and its transform is read. Only the first
            // frame after construction or reset triggers computeDrawData, which runs before that
            // frame is latched.
            mSurfaceTexture.setOnFrameAvailableListener(st -> {
                if (!mWasFirstFrame) {
                    mWasFirstFrame = true;
                    computeDrawData();
                }
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTextureMatrix);
            });

            BnBGLUtils.checkGlError("Create GLDrawBundle");
        }

        @Nullable
        PictureInPictureDrawData getDrawData() {
            return mDrawData;
        }

        private void computeDrawData() {
            // Needs both a frame and a size, so whichever of the frame listener or the size
            // callback arrives second produces the draw data.
            if (mWasFirstFrame && mVideoSize != null) {
                mDrawData = new PictureInPictureDrawData(
                        mTextureID,
                        true,
                        true,
                        mTextureMatrix,
                        mVideoSize.getWidth(),
                        mVideoSize.getHeight());
            }
        }

        @Override
        public void release() {
            if (mVideoSurface != null) {
                mVideoSurface.release();
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            GLES20.glDeleteTextures(1, new int[]{mTextureID}, 0);
        }

        public void reset() {
            // Existing draw data stays in place and is still returned until the next frame
            // rebuilds it.
            mWasFirstFrame = false;
        }

        public void setupPlayer(@NonNull ExoPlayer playerVideo) {
            playerVideo.setVideoSurface(mVideoSurface);
            playerVideo.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                    mVideoSize = new Size(videoSize.width, videoSize.height);
                    // Sizes the SurfaceTexture buffers to the video so that frames arrive at their
                    // decoded dimensions.
                    mSurfaceTexture.setDefaultBufferSize(videoSize.width, videoSize.height);
                    computeDrawData();
                }
            });
        }
    }
}
