package com.fenriro.sdk.core.threads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Handler bound to the looper of the thread that creates it and holding its owner weakly, so
 * queued messages do not keep the owner alive. Subclasses read the owner with getThread() and drop
 * messages once it is gone.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mWeakThread;

    /**
     * Must be created on a thread with a prepared Looper; that looper receives the messages.
     */
    protected WeakHandler(T thread) {
        super(requireLooper());
        mWeakThread = new WeakReference<>(thread);
    }

    private static Looper requireLooper() {
        final Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("WeakHandler needs a thread with a prepared Looper");
        }
        return looper;
    }

    /**
     * The owner, or null once it has been collected.
     */
    @Nullable
    public T getThread() {
        return mWeakThread.get();
    }

    /**
     * Upper 32 bits of a long, for carrying it in Message.arg1.
     */
    public static int getLongHighBits(long value) {
        return (int) (value >>> 32);
    }

    /**
     * Lower 32 bits of a long, for carrying it in Message.arg2.
     */
    public static int getLongLowBits(long value) {
        return (int) value;
    }

    /**
     * Rejoins the halves made by getLongHighBits and getLongLowBits.
     */
    public static long getLongFromInts(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    public static int getIntForBoolean(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean getBooleanFromInt(int value) {
        return value != 0;
    }
}
