/*
 * Holds two dimension ids as static fields for Java callers; each becomes a size only when
 * resolved against resources.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Sizes of new blur areas.
 */
object DimensionResources {
    @JvmField val blurEffectSize = R.dimen.timeline_blur_effect_size
    @JvmField val blurMaskSize = R.dimen.timeline_blur_mask_size
}
