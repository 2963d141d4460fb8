package app.state

/**
 * Why an editor timeline cannot start playback or add an effect at the playhead.
 */
sealed class PlaybackBlockReason {

    /** Too little video is left after the playhead for an effect of the minimum duration. */
    object MinDuration : PlaybackBlockReason()

    /** There is no video to edit. */
    object NoVideo : PlaybackBlockReason()

    /** The action is not allowed at this point. */
    object NotAllowed : PlaybackBlockReason()

    companion object {
        // The timeline screens name the minimum-duration reason in several ways; all mean MinDuration.
        val DurationTooShort: PlaybackBlockReason get() = MinDuration
        val ObjectEffectMinDuration: PlaybackBlockReason get() = MinDuration
        val NotEnoughDuration: PlaybackBlockReason get() = MinDuration
    }
}
