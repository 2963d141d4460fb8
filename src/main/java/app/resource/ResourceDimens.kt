/*
 * Holds four dimension ids as static fields for Java callers; each is an id, turned into a pixel
 * size only when the caller resolves it against resources.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Sizes of the captions sheet.
 */
object ResourceDimens {
    @JvmField val captionProgressSize = R.dimen.timeline_caption_progress_size
    @JvmField val captions_bottom_offset = R.dimen.timeline_captions_bottom_offset
    @JvmField val captions_snap_offset = R.dimen.timeline_captions_snap_offset
    @JvmField val captions_top_offset = R.dimen.timeline_captions_top_offset
}
