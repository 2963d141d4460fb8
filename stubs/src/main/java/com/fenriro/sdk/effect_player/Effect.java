package com.fenriro.sdk.effect_player;

/**
 * Stand-in for an effect loaded by the native AR effect player (the native engine cannot be had
 * here). There is no script engine: script calls change nothing.
 */
public final class Effect {
    Effect() {
    }

    public void evalJs(String script, Object callback) {
        // No script engine in the stand-in.
    }

    public void callJsMethod(String method, String argument) {
        // No script engine in the stand-in.
    }
}
