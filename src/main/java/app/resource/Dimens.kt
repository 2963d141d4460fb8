package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Size of the countdown before a voice recording.
 */
object Dimens {
    @JvmField val timerViewSize = R.dimen.timeline_timer_view_size
}
