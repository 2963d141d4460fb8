/*
 * Exposes view ids used by the timeline layouts as static fields, listed alphabetically so callers
 * can find views by these names. Ids are plain ints, and the same id can appear in several
 * layouts, so which view a lookup finds depends on the root it searches from. findViewById returns
 * null when the root lacks the id, unlike the binding classes' bind, which throws.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Ids of the views of the timeline screens' layouts.
 */
object ViewIds {
    /**
     * Entries are sorted by name, not grouped by layout, so a new id goes in its alphabetical
     * place.
     */
    @JvmField val actionIcon = R.id.actionIcon
    @JvmField val artistText = R.id.artistText
    @JvmField val barrier = R.id.barrier
    @JvmField val boardView = R.id.boardView
    @JvmField val buttonImage = R.id.buttonImage
    @JvmField val cancelText = R.id.cancelText
    @JvmField val captionsIcon = R.id.captionsIcon
    @JvmField val captionsList = R.id.captionsList
    @JvmField val closeIcon = R.id.closeIcon
    @JvmField val closeImage = R.id.closeImage
    @JvmField val confirmText = R.id.confirmText
    @JvmField val contentLayout = R.id.contentLayout
    @JvmField val controlsGroup = R.id.controlsGroup
    @JvmField val dividerView = R.id.dividerView
    @JvmField val durationText = R.id.durationText
    @JvmField val effectView = R.id.effectView
    @JvmField val emptyText = R.id.emptyText
    @JvmField val endSeekBar = R.id.endSeekBar
    @JvmField val endTimeText = R.id.endTimeText
    @JvmField val feedbackLayout = R.id.feedbackLayout
    @JvmField val guideline = R.id.guideline
    @JvmField val hintText = R.id.hintText
    @JvmField val itemIcon = R.id.itemIcon
    @JvmField val itemImage = R.id.itemImage
    @JvmField val itemLabel = R.id.itemLabel
    @JvmField val labelText = R.id.labelText
    @JvmField val leftIcon = R.id.leftIcon
    @JvmField val overlayView = R.id.overlayView
    @JvmField val playIcon = R.id.playIcon
    @JvmField val playbackContainer = R.id.playbackContainer
    @JvmField val playbackController = R.id.playbackController
    @JvmField val previewContainer = R.id.previewContainer
    @JvmField val privacyLayout = R.id.privacyLayout
    @JvmField val rateLayout = R.id.rateLayout
    @JvmField val recordButton = R.id.recordButton
    @JvmField val recordContainer = R.id.recordContainer
    /**
     * A generic name; if one screen holds several views under this id, findViewById returns the
     * first it meets in its depth-first search of the tree.
     */
    @JvmField val recyclerView = R.id.recyclerView
    @JvmField val rightIcon = R.id.rightIcon
    @JvmField val seekBar = R.id.seekBar
    @JvmField val seekBarTitleText = R.id.seekBarTitleText
    @JvmField val seekBarValueText = R.id.seekBarValueText
    @JvmField val shareLayout = R.id.shareLayout
    @JvmField val soundWaveView = R.id.soundWaveView
    @JvmField val startSeekBar = R.id.startSeekBar
    @JvmField val startTimeText = R.id.startTimeText
    @JvmField val surfaceView = R.id.surfaceView
    @JvmField val termsLayout = R.id.termsLayout
    @JvmField val thumbnailList = R.id.thumbnailList
    @JvmField val timeText = R.id.timeText
    @JvmField val timelineContainer = R.id.timelineContainer
    @JvmField val timelineView = R.id.timelineView
    @JvmField val titleText = R.id.titleText
    @JvmField val toolsContainer = R.id.toolsContainer
    @JvmField val trackNameText = R.id.trackNameText
    @JvmField val trimmerContainer = R.id.trimmerContainer
    @JvmField val trimmerView = R.id.trimmerView
    @JvmField val volumeSeekBar = R.id.volumeSeekBar
    @JvmField val volumeText = R.id.volumeText
}
