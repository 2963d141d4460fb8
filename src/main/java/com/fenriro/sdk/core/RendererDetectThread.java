/*
 * Runs a short-lived worker thread that creates an OpenGL ES context on a 128x128 offscreen
 * surface only to read the GL_RENDERER string, then tears the context down. startAndGetRenderer
 * starts the thread and calls waitUntilReady when mReady is false. It then sends the message that
 * triggers shutdown and returns the string read during setup.
 */
package com.fenriro.sdk.core;

import android.opengl.GLES20;
import android.os.Message;

import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglSurfaceBase;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.threads.BaseWorkThread;
import com.fenriro.sdk.core.threads.WeakHandler;

public class RendererDetectThread extends BaseWorkThread<RendererDetectThread.GLHandler> {
    private EglCore mEglCore;
    private EglSurfaceBase mSurface;
    /**
     * Starts as an empty string and is replaced only by preRunInit.
     */
    private String mRenderer = "";

    public RendererDetectThread() {
        super("GLDetectThread");
    }

    @Override
    protected GLHandler constructHandler() {
        return new GLHandler(this);
    }

    @Override
    protected void postRunClear() {
        EglCore core = mEglCore;
        ReleasableObject surface = mSurface;
        // The context is unbound before the surface and then the core are released, so nothing is
        // still current when its resources go away.
        if (core != null) {
            core.makeNothingCurrent();
        }
        if (surface != null) {
            surface.release();
        }
        if (core != null) {
            core.release();
        }
        mEglCore = null;
        mSurface = null;
    }

    @Override
    protected void preRunInit() {
        mEglCore = new EglCore(null, 2);
        mSurface = new OffscreenSurface(mEglCore, 128, 128);
        // glGetString needs a current context, so makeCurrent must come before the query.
        mSurface.makeCurrent();
        mRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        BnBGLUtils.checkGlErrorNoException("Create GL Context Thread = " + getName());
    }

    public String startAndGetRenderer() {
        if (!mReady) {
            super.start();
            waitUntilReady();
        }

        // Any message makes the handler shut the GL thread down
        mHandler.sendEmptyMessage(0);

        return mRenderer;
    }

    static class GLHandler extends WeakHandler<RendererDetectThread> {
        GLHandler(RendererDetectThread t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            RendererDetectThread t = getThread();
            if (t != null) {
                t.shutdown();
            }
        }
    }
}
