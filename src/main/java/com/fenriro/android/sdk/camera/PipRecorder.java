package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.threads.BaseWorkThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import camera.engine.EventSender;

/**
 * Thread that saves one captured frame (a snapshot of the render thread) as a PNG file at
 * {@code path}. It shares the render thread's GL context to read the frame's texture, reports the
 * pixels as a processed image and hands the buffer back to the render thread to be released.
 */
final class PipRecorder extends BaseWorkThread<EncodeHandler> {

    private static final String TAG = "PipRecorder";

    private final EglCore sharedEglCore;
    private final RenderHandler renderHandler;
    private final EventSender eventSender;
    private final String path;

    private EglCore eglCore;
    private OffscreenSurface surface;

    PipRecorder(EglCore sharedEglCore, RenderHandler renderHandler, EventSender eventSender, String path) {
        super(TAG);
        this.sharedEglCore = sharedEglCore;
        this.renderHandler = renderHandler;
        this.eventSender = eventSender;
        this.path = path;
    }

    @Override
    protected EncodeHandler constructHandler() {
        return new EncodeHandler(this);
    }

    @Override
    protected void preRunInit() {
        eglCore = new EglCore(sharedEglCore.getEGLContext(), 2);
        surface = new OffscreenSurface(eglCore, 1, 1);
        surface.makeCurrent();
    }

    @Override
    protected void postRunClear() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    void onFrameReady(RenderBuffer buffer) {
        final int width = buffer.getWidth();
        final int height = buffer.getHeight();
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.getFrameBufferId());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The buffer belongs to the render thread's context, so it is released there.
        renderHandler.renderBuffer(buffer);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Cannot save the snapshot to " + path, e);
        }
        pixels.rewind();
        eventSender.sendProcessedImage(pixels, width, height);
        shutdown();
    }
}
