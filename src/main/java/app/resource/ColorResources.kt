/*
 * Collects colour and drawable resource ids under one object. @JvmField makes each a static field
 * that Java reads directly, without a getter. The values are ids only, which callers resolve
 * against a Context.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Colours and drawables of the timeline screens.
 */
object ColorResources {
    @JvmField val musicTrimmerBackground = R.color.timeline_music_trimmer_background
    @JvmField val voiceTrimmerBackground = R.color.timeline_voice_trimmer_background
    @JvmField val ic_play = R.drawable.ic_play_track
    @JvmField val ic_pause = R.drawable.ic_pause_track
    @JvmField val effectOutline = R.drawable.bg_unselected_video_timeline
    @JvmField val checkableColorSelector = R.drawable.bg_checkable_color
}
