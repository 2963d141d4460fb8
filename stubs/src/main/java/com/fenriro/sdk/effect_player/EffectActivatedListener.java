package com.fenriro.sdk.effect_player;

/**
 * Stand-in for the native AR effect player's listener (the native engine cannot be had here).
 * Told when a loaded effect has become active.
 */
public interface EffectActivatedListener {
    void onEffectActivated(String effectName);
}
