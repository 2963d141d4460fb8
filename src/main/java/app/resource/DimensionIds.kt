package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Sizes of the captions list.
 */
object DimensionIds {
    @JvmField val captions_list_padding = R.dimen.timeline_captions_list_padding
}
