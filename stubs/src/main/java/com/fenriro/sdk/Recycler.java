package com.fenriro.sdk;

import com.fenriro.sdk.effect_player.EffectPlayer;

/**
 * STAND-IN for the native AR effect player's resource recycler (outside part that cannot be had).
 * The stand-in player holds no native resources, so recycling only makes it stop.
 */
public final class Recycler {
    private Recycler() {
    }

    public static void recycle(EffectPlayer player) {
        player.playbackStop();
        player.surfaceDestroyed();
    }
}
