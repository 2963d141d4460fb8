package com.fenriro.sdk.playback.internal

/** Makes the [PlayerWrapper] of each new player. */
interface PlayerWrapperFactory {
    fun providePlayerWrapper(): PlayerWrapper
}
