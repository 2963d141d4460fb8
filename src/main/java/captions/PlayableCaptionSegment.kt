package captions

/**
 * Data container class that holds next captions segment to be played index
 *
 * @property position Captions segment position
 * @property isSmoothScroll flag that indicates if smooth scroll animation
 * when scrolling to this segment should be used or skipped
 */
internal data class PlayableCaptionSegment(
    val position: Int,
    val isSmoothScroll: Boolean
)
