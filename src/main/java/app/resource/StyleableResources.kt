/*
 * Re-exports the CaptionsStyleActionView styleable as static fields: the array of attribute ids
 * plus the index of each attribute within that array.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Attributes of the captions style actions.
 */
object StyleableResources {
    /**
     * Passed to obtainStyledAttributes; the returned TypedArray holds the values in this array's
     * order.
     */
    @JvmField val CaptionsStyleActionView: IntArray = R.styleable.CaptionsStyleActionView
    /**
     * Each of these is an index into the array above, for use with TypedArray getters such as
     * getResourceId, not an attribute id itself.
     */
    @JvmField val CaptionsStyleActionView_alignIconFirst = R.styleable.CaptionsStyleActionView_alignIconFirst
    @JvmField val CaptionsStyleActionView_alignIconSecond = R.styleable.CaptionsStyleActionView_alignIconSecond
    @JvmField val CaptionsStyleActionView_alignIconThird = R.styleable.CaptionsStyleActionView_alignIconThird
    @JvmField val CaptionsStyleActionView_colorIcon = R.styleable.CaptionsStyleActionView_colorIcon
    @JvmField val CaptionsStyleActionView_fillOffIcon = R.styleable.CaptionsStyleActionView_fillOffIcon
    @JvmField val CaptionsStyleActionView_fillOnIcon = R.styleable.CaptionsStyleActionView_fillOnIcon
    @JvmField val CaptionsStyleActionView_styleIcon = R.styleable.CaptionsStyleActionView_styleIcon
    @JvmField val CaptionsStyleActionView_typefaceIcon = R.styleable.CaptionsStyleActionView_typefaceIcon
}
