package com.fenriro.sdk.effect_player;

import java.util.HashMap;

/**
 * Stand-in for the native AR effect player's touch input (the native engine cannot be had here).
 * No effect script receives the touches.
 */
public final class InputManager {
    InputManager() {
    }

    public void onTouchesBegan(HashMap<Long, Touch> touches) {
        // No effect script in the stand-in.
    }

    public void onTouchesMoved(HashMap<Long, Touch> touches) {
        // No effect script in the stand-in.
    }

    public void onTouchesEnded(HashMap<Long, Touch> touches) {
        // No effect script in the stand-in.
    }

    public void onTouchesCancelled(HashMap<Long, Touch> touches) {
        // No effect script in the stand-in.
    }
}
