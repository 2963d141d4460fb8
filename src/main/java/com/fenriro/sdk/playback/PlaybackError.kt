package com.fenriro.sdk.playback

import java.util.UUID

/**
 * An error reported by a [VideoPlayer]: either the video itself could not be played, or an effect
 * could not be applied.
 */
sealed class PlaybackError {

    sealed class Video(open val errorCodeName: String, open val message: String?) : PlaybackError() {
        data class Source(override val errorCodeName: String, override val message: String?) :
            Video(errorCodeName, message)

        data class Renderer(override val errorCodeName: String, override val message: String?) :
            Video(errorCodeName, message)

        data class Remote(override val errorCodeName: String, override val message: String?) :
            Video(errorCodeName, message)

        data class Unexpected(override val errorCodeName: String, override val message: String?) :
            Video(errorCodeName, message)

        data class Other(override val errorCodeName: String, override val message: String?) :
            Video(errorCodeName, message)
    }

    /** An effect with [effectId] failed to load or render. */
    data class Effects(val effectId: UUID) : PlaybackError()
}
