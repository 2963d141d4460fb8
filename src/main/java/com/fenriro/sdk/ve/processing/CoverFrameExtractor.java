/*
 * Renders one frame of a video, with its visual effects applied, into an Android Bitmap for use as
 * a cover image. extractBitmap builds a private EGL context on an offscreen surface sized to the
 * requested frame and creates a short-lived extractor inside it. The extractor wires a mask
 * renderer, an effects drawer and a video decoder together through two listeners. One listener
 * allocates YUV textures when the format is known. The other draws the first decoded frame at or
 * near the target time, reads it back and stops playback. extractBitmapInternal seeks, runs
 * playback to completion and returns whatever frame the listener stored.
 */
package com.fenriro.sdk.ve.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.ParcelUuid;
import android.util.Size;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.domain.VideoSourceType;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglSurfaceBase;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.media.DurationExtractor;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.params.ConsistencyMode;
import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.domain.VideoRecordRange;
import com.fenriro.sdk.ve.effects.Effects;
import com.fenriro.sdk.ve.ext.DurationHelper;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.DecoderOutputBuffer;
import com.fenriro.sdk.ve.media.MediaDecoder;
import com.fenriro.sdk.ve.media.MediaGLUtils;
import com.fenriro.sdk.ve.media.VideoDecoder;
import com.fenriro.sdk.ve.media.VideoDecoderFactory;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;
import com.fenriro.sdk.ve.render.IMaskRenderer;
import com.fenriro.sdk.ve.render.IMaskRendererFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.LongRange;

public class CoverFrameExtractor implements ReleasableObject {

    /**
     * Duration of one frame at 30 fps in nanoseconds, 1,000,000,000 / 30 = 33,333,333 after
     * integer division; frames this close before the target time are accepted.
     */
    private static final long ONE_FRAME_TIME = TimeUnit.SECONDS.toNanos(1L) / 30;

    private final GLEffectsDrawer mDrawer;
    private final IMaskRenderer mMaskRenderer;
    private final VideoDecoder mPlayer;
    /**
     * Three textures hold the Y, U and V planes; they are created lazily in onVideoFormatLoaded
     * and freed in release.
     */
    private final int[] mTextures = new int[3];
    private final Size mFrameSize;
    private long mFrameTimeNs;
    /**
     * Written by the frame listener on the decoder's callback and read by extractBitmapInternal;
     * it stays null if no decoded frame met the time condition.
     */
    private Bitmap mBitmap;

    /**
     * Returns null if construction, seeking or playback throws, including the IOException raised
     * when playback does not finish normally. The EGL context and surface are torn down in every
     * case.
     */
    public static Bitmap extractBitmap(
            Context context,
            IMaskRendererFactory maskRendererFactory,
            VideoDecoderFactory videoDecoderFactory,
            Uri uri,
            Effects effects,
            long frameTimeMs,
            Size frameSize,
            VideoDrawParams drawParams
    ) {
        // Each call gets its own GLES 2 context and offscreen surface, so all GL work below
        // happens on the calling thread.
        final EglCore egl = new EglCore(null, 2);
        final OffscreenSurface surface = new OffscreenSurface(egl, frameSize.getWidth(), frameSize.getHeight());

        // The surface must be current before any GL call, including the texture and renderer setup
        // done in the constructor.
        surface.makeCurrent();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, frameSize.getWidth(), frameSize.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        // Blending is first switched off with the other defaults and then configured by
        // setupBlend.
        BnBGLUtils.setupBlend();
        try {
            CoverFrameExtractor coverFrameExtractor = new CoverFrameExtractor(
                    context,
                    maskRendererFactory,
                    videoDecoderFactory,
                    uri,
                    effects,
                    surface,
                    frameSize,
                    drawParams
            );
            // The public API takes milliseconds, while the decoder callback compares in
            // nanoseconds; for example, 1500 ms becomes 1,500,000,000 ns.
            Bitmap result = coverFrameExtractor.extractBitmapInternal(CoreTimeUtils.milli2nano(frameTimeMs));
            // Release runs here, while the context is still current, because it deletes GL
            // textures; the finally block detaches the context afterwards.
            coverFrameExtractor.release();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The context is detached before the surface and context are released.
            egl.makeNothingCurrent();
            surface.release();
            egl.release();
        }
    }

    private CoverFrameExtractor(
            Context context,
            IMaskRendererFactory maskRendererFactory,
            VideoDecoderFactory videoDecoderFactory,
            Uri uri,
            Effects effects,
            EglSurfaceBase surface,
            Size frameSize,
            VideoDrawParams drawParams) {
        mFrameSize = frameSize;

        BnBGLUtils.checkGlError("Prepare GL in Export Thread");

        // Shared with the drawer; it is filled with the clip's range at the end of the
        // constructor, once the duration is known.
        final DurationHelper durationHelper = new DurationHelper();

        mMaskRenderer = maskRendererFactory.createMaskRenderer(
                frameSize.getWidth(),
                frameSize.getHeight(),
                ConsistencyMode.SYNCHRONOUS
        );

        mDrawer = GLEffectsDrawer.getEffectsDrawer(
                mMaskRenderer,
                durationHelper,
                effects.getVisualStack(),
                effects.getAutocutStack(),
                frameSize.getWidth(),
                frameSize.getHeight(),
                true
        );

        // Only onVideoFormatLoaded does work; the meta and seek callbacks are intentionally empty,
        // and requestDrawParams makes the decoder use the caller's draw params at the output frame
        // size.
        final VideoDecoder.FormatListener formatListener = new VideoDecoder.FormatListener() {
            @Override
            public void onMetaReceived(LongRange range, int rotation) {
            }

            @Override
            public VideoDecoder.FormatListener.FormatDrawParams requestDrawParams() {
                return new VideoDecoder.FormatListener.FormatDrawParams(drawParams, mFrameSize);
            }

            @Override
            public void onVideoFormatLoaded(DecodeParams params) {
                // Deleting first lets a repeated format callback replace earlier textures; on the
                // first call the array still holds zeros, which GL silently ignores.
                GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
                BnBGLUtils.makeYUVTextures(mTextures);
                MediaGLUtils.createTextureStorage(params, mTextures);
            }

            @Override
            public void onSeekPerformed(long timeUs) {
            }
        };

        final DecoderOutputBuffer.FrameListener frameListener = new DecoderOutputBuffer.FrameListener() {
            @Override
            public void onVideoBufferDecoded(DecodeParams params, int index, ByteBuffer buffer, long timeUs, int flags) {
                final long frameTime = CoreTimeUtils.micro2nano(timeUs);
                // The first condition accepts any frame at or after the target, and the second
                // also accepts one slightly before it. For example, with a target of 1,000,000,000
                // ns, a frame at 980,000,000 ns differs by 20,000,000 < 33,333,333 and is taken.
                if (frameTime >= mFrameTimeNs || Math.abs(frameTime - mFrameTimeNs) < ONE_FRAME_TIME) {
                    // Effects are driven by presentation time in seconds as a float, while the
                    // TimeBundle below takes whole milliseconds.
                    float arTime = (float) CoreTimeUtils.nano2sec(frameTime);
                    int timeMs = CoreTimeUtils.nano2milli(frameTime);

                    GlViewport vp = new GlViewport(0, 0,
                            mFrameSize.getWidth(), mFrameSize.getHeight());

                    // Binding framebuffer 0 makes the draw target the offscreen surface created in
                    // extractBitmap, which glReadPixels reads from below.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    // The decoded YUV planes are uploaded into mTextures before the drawer samples
                    // them.
                    MediaGLUtils.updateTexturesData(params, mTextures, buffer);
                    mDrawer.drawOnBuffers(
                            arTime,
                            params,
                            mTextures,
                            buffer,
                            new TimeBundle(0, timeMs),
                            vp,
                            0,
                            false
                    );
                    surface.swapBuffers();

                    // Four bytes per RGBA pixel; a 720x1280 frame needs 3,686,400 bytes.
                    ByteBuffer pixelBuffer = ByteBuffer.wrap(new byte[mFrameSize.getWidth() * mFrameSize.getHeight() * 4]);
                    GLES20.glReadPixels(0, 0, mFrameSize.getWidth(), mFrameSize.getHeight(), GLES20.GL_RGBA,
                            GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                    final Bitmap bitmap = Bitmap.createBitmap(mFrameSize.getWidth(), mFrameSize.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    // ARGB_8888 bitmaps store bytes in R, G, B, A order in memory, so the GL_RGBA
                    // readback copies across without swizzling.
                    bitmap.copyPixelsFromBuffer(pixelBuffer);

                    // GL rows start at the bottom, so flip vertically
                    Matrix matrix = new Matrix();
                    // Scaling by -1 on Y around the centre row mirrors the image in place.
                    matrix.postScale(1, -1, mFrameSize.getWidth() / 2, mFrameSize.getHeight() / 2);
                    // The flipped copy is created before the unflipped bitmap is recycled.
                    mBitmap = Bitmap.createBitmap(bitmap, 0, 0, mFrameSize.getWidth(), mFrameSize.getHeight(), matrix, true);
                    bitmap.recycle();

                    // Stopping lets play() in extractBitmapInternal return once the wanted frame
                    // is captured.
                    mPlayer.requestStop();
                }
                // Every output buffer is returned to the decoder, whether or not it was drawn, so
                // decoding can continue to later frames.
                mPlayer.releaseBuffer(index);
            }
        };

        // The listeners read mPlayer through the enclosing instance at call time, so assigning it
        // after they are built is fine; callbacks only arrive once playback starts.
        mPlayer = videoDecoderFactory.getVideoDecoder(
                context,
                uri,
                new DecoderOutputBuffer(frameListener),
                formatListener);

        // Both ends of the effects timeline come from this duration, in milliseconds.
        final long duration = new DurationExtractor().extractDurationMilliSec(context, uri, null);
        // A single range covers the whole source from 0 to its duration at speed 1, so effect
        // timing matches the source's own timestamps.
        durationHelper.setVideoRanges(Collections.singletonList(
                new VideoRecordRange(
                        new ParcelUuid(UUID.randomUUID()),
                        duration,
                        1.f,
                        uri,
                        "video/mp4",
                        0,
                        duration,
                        Rotation.ROTATION_0,
                        drawParams,
                        VideoSourceType.GALLERY,
                        null,
                        false,
                        Uri.EMPTY,
                        1f,
                        true
                )
        ));
    }

    /**
     * Playback runs until the decoder finishes or the frame listener stops it. Any result other
     * than FINISHED becomes an IOException.
     */
    private Bitmap extractBitmapInternal(long frameTimeNs) throws IOException {
        mFrameTimeNs = frameTimeNs;
        // The decoder seeks in microseconds, so the nanosecond target is converted here.
        mPlayer.seekTo(CoreTimeUtils.nano2micro(mFrameTimeNs));
        if (!(mPlayer.play() == MediaDecoder.PlayResult.FINISHED)) {
            throw new IOException();
        }
        mPlayer.clear();
        // This is null if playback ended without any frame satisfying the time check.
        return mBitmap;
    }

    @Override
    public void release() {
        mMaskRenderer.release();
        mDrawer.release();

        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
