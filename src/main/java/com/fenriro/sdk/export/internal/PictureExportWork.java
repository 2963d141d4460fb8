/*
 * Exports a still image as a video segment. The constructor creates a GL texture and loads the
 * picture into it through the given loader and scaler. decode then steps evenly through
 * mDurationNs at the recording frame rate, reports each position in milliseconds and passes it to
 * the inherited process. process in turn calls drawFrame, which draws the texture with identity
 * matrices. The texture is deleted at the end of decode, and stop does nothing.
 */
package com.fenriro.sdk.export.internal;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;
import com.fenriro.sdk.ve.slideshow.Scaler;
import com.fenriro.sdk.ve.slideshow.TextureLoader;

import java.util.concurrent.TimeUnit;

class PictureExportWork extends BaseExportWork {

    private final float[] mIdentity = new float[16];
    final long mDurationNs;
    private final int mTextureID;

    PictureExportWork(ExportParams params, int index, long timeOffset, long duration,
                      GLEffectsDrawer effects, EncodingBundle encoding,
                      long[] timesDataNs, float[] speedData, TextureLoader loader, Scaler scaler) {
        super(params, index, timeOffset, effects, encoding, timesDataNs, speedData);

        Matrix.setIdentityM(mIdentity, 0);
        mDurationNs = duration;
        // Texture creation and loading need a GL context current on the calling thread, as does
        // glDeleteTextures in decode.
        mTextureID = BnBGLUtils.makeTexture();
        loader.load(mTextureID, scaler);
    }

    private void printDoneMessage(long startNs, long endNs, long frames) {
        long totalTime = endNs - startNs;
        String timeStr = CoreTimeUtils.formatNsToMs(totalTime);
        long avgFrameTime = 0;
        // Guards the average against division by zero when no frames were produced.
        if (frames > 0) {
            avgFrameTime = totalTime / frames;
        }
        new StringBuilder().append("Video processing stats: ").append("num frames = ").append(frames)
                .append(", ").append("AVG speed = ").append(avgFrameTime).append(" ms. ").append("Time = ")
                .append(timeStr).append(" ms");
    }

    @Override
    protected void stop() {
    }

    @Override
    protected void decode(OnProcessedPositionListener listener) {

        long nowNs = SystemClock.elapsedRealtimeNanos();

        // The frame count truncates. At 30 fps a frame lasts 1,000,000,000 / 30 = 33,333,333 ns,
        // so a 2,000,000,000 ns duration gives 60 frames. Any remainder shorter than one frame is
        // not rendered, and a duration below one frame yields none.
        long frameDurationNs = TimeUnit.SECONDS.toNanos(1) / RecordingParams.getVideoFrameRate();
        long framesCount = mDurationNs / frameDurationNs;

        for (int i = 0; i < framesCount; i++) {
            // Multiplying by the long frameDurationNs widens i to long, so the product cannot
            // overflow int.
            long currentInUs = i * frameDurationNs;
            int currentInMs = CoreTimeUtils.nano2milli(currentInUs);
            listener.onProcess(currentInMs);
            process(currentInUs);
        }

        long newNowMillis = SystemClock.elapsedRealtimeNanos();
        printDoneMessage(nowNs, newNowMillis, framesCount);
        // The texture is freed after all frames are processed; stop does not release it.
        GLES20.glDeleteTextures(1, new int[]{mTextureID}, 0);
    }

    @Override
    protected void drawFrame(GLEffectsDrawer effects, float time, TimeBundle timeBundle, GlViewport viewport) {
        // Passes identity matrices for both transform arguments; time and timeBundle go straight
        // to the effects drawer.
        effects.drawTexture(time, mTextureID, timeBundle, viewport, mIdentity, mIdentity, 0, false);
    }

    @Override
    public void onEncodingErrorOccurred(Throwable t) {
        // Errors are only logged. Because nothing is thrown, decode keeps iterating and the
        // remaining frames are still processed.
        Log.w("ExportTask", "Failed to encode picture video frame", t);
    }
}
