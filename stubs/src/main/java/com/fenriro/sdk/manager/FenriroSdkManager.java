package com.fenriro.sdk.manager;

/**
 * STAND-IN for the native AR SDK manager (outside part that cannot be had). The native engine
 * would decode GIF effects with the given provider; the stand-in keeps it for as long as the
 * process runs.
 */
public final class FenriroSdkManager {
    private static volatile Object gifDecoder;

    private FenriroSdkManager() {
    }

    public static void setGifDecoder(Object provider) {
        gifDecoder = provider;
    }
}
