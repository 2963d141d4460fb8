package com.fenriro.sdk.effect_player;

/** Stand-in for the native AR effect player's touch point. */
public final class Touch {
    public final float x;
    public final float y;
    public final long id;

    public Touch(float x, float y, long id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}
