package y4

/**
 * Why nothing more can be added to a timeline. Screens add reasons of their own by implementing it.
 */
interface TimelineError {
    /** The time left after the playhead is shorter than the shortest item. */
    object NotEnoughFreeDuration : TimelineError

    /** No timeline row is free at the playhead. */
    object NoFreeTrack : TimelineError
}
