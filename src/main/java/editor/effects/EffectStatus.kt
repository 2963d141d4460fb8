package editor.effects

/**
 * Whether an equalizer effect is still being applied to the track.
 */
enum class EffectStatus {
    Idle,
    Loading
}
