package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Sizes of the captions sheets.
 */
object DimenResources {
    @JvmField val sheetOffset = R.dimen.timeline_sheet_offset
}
