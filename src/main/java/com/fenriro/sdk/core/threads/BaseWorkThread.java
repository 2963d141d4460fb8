package com.fenriro.sdk.core.threads;

import android.os.Looper;
import android.util.Log;

/**
 * Thread with its own Looper and a handler built on it. startAndGetHandler() starts the thread and
 * blocks until preRunInit() has finished and the handler exists; shutdown(), called on the thread
 * itself, ends the loop, after which postRunClear() runs on the thread.
 *
 * The thread is held, not extended, so subclasses are free to use method names such as start() and
 * stop() for their own commands.
 */
public abstract class BaseWorkThread<H extends WeakHandler<?>> implements Runnable {

    private static final String TAG = "BaseWorkThread";

    private final Thread mThread;
    private final Object mStartLock = new Object();

    /**
     * Set on the work thread before mReady becomes true.
     */
    protected volatile H mHandler;

    /**
     * True from the end of preRunInit() until the loop has ended.
     */
    protected volatile boolean mReady = false;

    protected BaseWorkThread(String name) {
        mThread = new Thread(this, name);
    }

    /**
     * Builds the handler; runs on the work thread with its Looper prepared.
     */
    protected abstract H constructHandler();

    /**
     * Runs on the work thread before the loop starts. The default prepares nothing beyond the
     * handler.
     */
    protected void preRunInit() {
        Log.d(TAG, "Starting " + getName());
    }

    /**
     * Runs on the work thread after the loop has ended. The default holds nothing to release.
     */
    protected void postRunClear() {
        Log.d(TAG, "Finished " + getName());
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = constructHandler();
        try {
            preRunInit();
        } finally {
            synchronized (mStartLock) {
                mReady = true;
                mStartLock.notifyAll();
            }
        }

        Looper.loop();

        try {
            postRunClear();
        } finally {
            synchronized (mStartLock) {
                mReady = false;
            }
        }
    }

    /**
     * Starts the work thread; it may be started once.
     */
    public void start() {
        mThread.start();
    }

    /**
     * Blocks until the work thread has built its handler and finished preRunInit().
     */
    public void waitUntilReady() {
        synchronized (mStartLock) {
            while (!mReady) {
                try {
                    mStartLock.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted while waiting for " + getName(), ie);
                }
            }
        }
    }

    /**
     * Starts the thread, waits until it is ready and returns its handler.
     */
    public H startAndGetHandler() {
        mThread.start();
        waitUntilReady();
        return mHandler;
    }

    /**
     * The handler, or null before the thread has built it.
     */
    public H getHandler() {
        return mHandler;
    }

    /**
     * Ends the loop of the calling thread's Looper; called from a message on the work thread.
     */
    public void shutdown() {
        final Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
    }

    public String getName() {
        return mThread.getName();
    }

    public void join() throws InterruptedException {
        mThread.join();
    }
}
