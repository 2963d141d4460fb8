package camera.engine

import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams

/**
 * How the microphone is recorded with a video: not at all, plainly, or with the echo canceller
 * (used while music or a picture-in-picture video plays through the speaker).
 */
enum class AudioCaptureMode(val capturesAudio: Boolean, private val echoCanceler: Boolean) {
    NO_CAPTURE(false, false),
    CAPTURE(true, false),
    CAPTURE_WITH_ECHO_CANCELER(true, true);

    fun isMicEnabled(): Boolean = capturesAudio

    fun getMicSettings(): AudioEncodeSourceParams.MicSettings =
        AudioEncodeSourceParams.MicSettings(echoCanceler = echoCanceler)
}
