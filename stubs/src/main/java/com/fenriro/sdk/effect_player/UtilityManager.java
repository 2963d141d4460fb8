package com.fenriro.sdk.effect_player;

import android.content.Context;

/**
 * Stand-in for the native AR effect player's utility manager (its shared engine resources, opened
 * with the licence token). The stand-in holds no engine.
 */
public final class UtilityManager {
    public UtilityManager(Context context, String token) {
    }
}
