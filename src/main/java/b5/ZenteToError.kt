package b5

import y4.TimelineError

/**
 * Why the music editor could not do what was asked.
 */
sealed class ZenteToError : TimelineError {

    /** The timeline already holds the most tracks allowed. */
    object TracksLimitReached : ZenteToError()

    /** Too little video is left after the playhead for the shortest voice recording. */
    object NotEnoughRecordingDuration : ZenteToError()

    /** The recorder failed; the take is dropped. */
    object VoiceRecordingFailed : ZenteToError()

    /** The file of a dropped take could not be deleted. */
    object FileDeletionFailed : ZenteToError()
}
