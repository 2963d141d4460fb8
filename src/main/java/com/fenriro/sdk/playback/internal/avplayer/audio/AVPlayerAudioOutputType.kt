package com.fenriro.sdk.playback.internal.avplayer.audio

/** Which sink the decoder player writes its audio to. */
enum class AVPlayerAudioOutputType {
    /** The native Oboe stream (native-playback-sdk). */
    OBOE,

    /** Android's [android.media.AudioTrack]. */
    AUDIO_TRACK
}
