/*
 * Holds mutable tuning values for the music editor: minimum durations, track limits, vibration
 * length and external-music support.
 */
package editor.music

data class ZenteToConfig(
    var minAudioDurationMs: Long = 100,
    var minVoiceRecordingMs: Long = 100,
    var musicTimelineCount: Int = 4,
    var maxTracks: Int = 10,
    var zenteToVibrateActionDurationMs: Long = 2,
    var supportsExternalMusic: Boolean = true,
)
