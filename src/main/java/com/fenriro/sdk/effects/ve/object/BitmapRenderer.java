/*
 * Draws a single bitmap as the textured quad. The texture is created once in the constructor and
 * bound again on every frame, whatever the progress or time.
 */
package com.fenriro.sdk.effects.ve.object;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.BnBGLUtils;

public class BitmapRenderer extends BaseObjectRenderer {

    private final int mTextTexture;

    public BitmapRenderer(@NonNull Bitmap bitmap, @NonNull Size videoSize) {
        super(videoSize);

        // The GL texture is built from the bitmap, and release deletes it after the base
        // resources.
        mTextTexture = BnBGLUtils.createTextureFromBitmapNoRecycle(bitmap);
        BnBGLUtils.checkGlError(" Load " + this);
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteTextures(1, new int[]{mTextTexture}, 0);
    }

    @Override
    protected void setupTexture(int uniformSampler, float progress, float time) {
        BnBGLUtils.setupSampler(0, uniformSampler, mTextTexture, false);
    }
}
