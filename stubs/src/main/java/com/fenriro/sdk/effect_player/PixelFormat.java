package com.fenriro.sdk.effect_player;

/** Stand-in for the native AR effect player's pixel formats. */
public enum PixelFormat {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}
