package com.fenriro.sdk.effect_player;

import java.nio.ByteBuffer;

/** Stand-in for the native AR effect player's processed image. */
public final class Data {
    private final ByteBuffer data;

    Data(ByteBuffer data) {
        this.data = data;
    }

    public ByteBuffer getData() {
        return data;
    }
}
