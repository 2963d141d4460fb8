/*
 * Gathers layout ids under one object as static fields, so both Java and Kotlin code can inflate
 * layouts by these names.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Layouts of the timeline screens and their items.
 */
object LayoutIds {
    @JvmField val timelineScreen = R.layout.timeline_screen
    @JvmField val trimmerPanel = R.layout.timeline_trimmer_panel
    @JvmField val seekBarPanel = R.layout.timeline_seek_bar_panel
    @JvmField val soundWave = R.layout.timeline_sound_wave
    @JvmField val captionsView = R.layout.timeline_captions_view
    @JvmField val checkableEffectItem = R.layout.timeline_checkable_effect_item
    @JvmField val dividerLabelItem = R.layout.timeline_divider_label_item
    @JvmField val iconLabelItem = R.layout.timeline_icon_label_item
    @JvmField val imageButton = R.layout.timeline_image_button
    @JvmField val imageItem = R.layout.timeline_image_item
    /**
     * These two point to layouts without the timeline_ prefix the other entries share; the field
     * names copy the layout names as they stand.
     */
    @JvmField val item_captions_color = R.layout.item_captions_color
    @JvmField val item_typeface = R.layout.item_typeface
}
