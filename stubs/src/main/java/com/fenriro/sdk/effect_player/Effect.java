package com.fenriro.sdk.effect_player;

import android.util.Log;

/**
 * Stand-in for an effect loaded by the native AR effect player (the native engine cannot be had
 * here). There is no script engine: script calls change nothing, and are only noted in the log.
 */
public final class Effect {
    private static final String TAG = "EffectPlayer";

    Effect() {
    }

    public void evalJs(String script, Object callback) {
        Log.i(TAG, "evalJs " + script);
    }

    public void callJsMethod(String method, String argument) {
        Log.i(TAG, "callJsMethod " + method + " " + argument);
    }
}
