package com.fenriro.sdk.effect_player;

/** Stand-in for the native AR effect player's render consistency modes. */
public enum ConsistencyMode {
    SYNCHRONOUS,
    ASYNCHRONOUS
}
