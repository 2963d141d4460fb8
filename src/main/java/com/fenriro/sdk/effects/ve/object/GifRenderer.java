/*
 * Plays a GIF as a looping texture on the base quad. The constructor adds up the frame durations
 * and allocates an empty RGBA texture the size of the GIF. On each render it maps the elapsed time
 * to a frame index and asks the decoder to write that frame into the texture. release deletes the
 * texture and releases the decoder.
 */
package com.fenriro.sdk.effects.ve.object;

import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.util.List;

class GifRenderer extends BaseObjectRenderer {

    private final GifDecoder mDecoder;
    private final long mTotalDurationMs;
    private final int mTextureId;

    public GifRenderer(@NonNull GifDecoder decoder, @NonNull Size videoSize) {
        super(videoSize);

        mDecoder = decoder;
        long totalDuration = 0;
        // If the decoder reports no frames, the total stays 0, and every time later maps to frame
        // 0.
        for (Long duration : mDecoder.getFrameDurationsMs()) {
            totalDuration += duration;
        }
        mTotalDurationMs = totalDuration;
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);

        mTextureId = textureIds[0];
        if (mTextureId == 0) {
            throw new IllegalArgumentException(" Wrong Texture ID");
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // clamp texture coordinates to the edges
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);

        // Passing null data only allocates storage for the texture. The pixels are filled each
        // frame by the decoder.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDecoder.getSize().getWidth(),
                mDecoder.getSize().getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private int getGifFrameIndex(float time) {
        // Seconds are converted to whole milliseconds, so 0.0254 s becomes 25 ms.
        long timeMs = Math.round(time * 1000f);
        /* GIF frames repeated after last index.
         For example we have two frames f0(10ms), f1(10ms), and total duration will be 20 milliseconds.
         In fact we need loop like: ...f0(10ms), f1(10ms), f0(10ms), f1(10), f0(10ms), f1(10ms)... And so on.*/
        timeMs = timeMs % (mTotalDurationMs + 1);
        int frameIndex;
        List<Long> durations = mDecoder.getFrameDurationsMs();
        long totalTime = 0;
        // falls through to the last frame when no earlier frame covers the time
        for (frameIndex = 0; frameIndex < durations.size() - 1; frameIndex++) {
            Long duration = durations.get(frameIndex);
            totalTime += duration;
            if (totalTime >= timeMs) {
                break;
            }
        }
        return frameIndex;
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        mDecoder.release();
    }

    @Override
    protected void setupTexture(int uniformSampler, float progress, float elapsedTime) {
        BnBGLUtils.setupSampler(0, uniformSampler, mTextureId, false);
        int frameIndex = getGifFrameIndex(elapsedTime);
        // The sampler is bound before the frame is decoded into that same texture.
        mDecoder.frameToTexture(frameIndex);
    }
}
