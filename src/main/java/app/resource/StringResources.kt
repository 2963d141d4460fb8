/*
 * Maps string resource ids to names that say what the text is about, exposed as static fields for
 * Java callers. Values are ids, not text, so the wording follows the device locale only when a
 * caller resolves them through a Context.
 */
package app.resource

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * Strings of the timeline screens (music, objects, blur, captions), by what they say.
 */
object StringResources {
    @JvmField val addEffect = R.string.timeline_add_effect
    @JvmField val addTrack = R.string.timeline_add_track
    @JvmField val addVoiceRecording = R.string.timeline_add_voice_recording
    @JvmField val delete = R.string.timeline_delete
    @JvmField val edit = R.string.timeline_edit
    @JvmField val effects = R.string.timeline_effects
    @JvmField val volume = R.string.timeline_volume
    @JvmField val volumePercent = R.string.timeline_volume_percent
    @JvmField val fadeDurationSeconds = R.string.timeline_fade_duration_seconds
    @JvmField val trimTooShortMessage = R.string.timeline_trim_too_short
    @JvmField val captions_progress = R.string.timeline_captions_progress
    @JvmField val captions_saved = R.string.timeline_captions_saved
    @JvmField val effectTitle = R.string.timeline_blur_effect_title
    /**
     * errorMinDuration and minEffectDurationError hold the same string id, so both names show
     * identical text, and changing that string changes both.
     */
    @JvmField val errorMinDuration = R.string.timeline_error_min_duration
    @JvmField val minEffectDurationError = R.string.timeline_error_min_duration
    @JvmField val errorNotAllowed = R.string.timeline_error_not_allowed
    @JvmField val noVideoError = R.string.timeline_error_no_video
    /**
     * blurCircle and blurSquare label the BlurCircle and BlurSquare buttons of BlurActions; the
     * BlurDelete button uses delete, above.
     */
    @JvmField val blurCircle = R.string.timeline_blur_circle
    @JvmField val blurSquare = R.string.timeline_blur_square
    /**
     * The object_editor_ entries come from separately named resources, so edit and
     * objectEditorEdit are distinct strings even though they read alike by name.
     */
    @JvmField val objectEditorSticker = R.string.object_editor_sticker
    @JvmField val objectEditorText = R.string.object_editor_text
    @JvmField val objectEditorDelete = R.string.object_editor_delete
    @JvmField val objectEditorEdit = R.string.object_editor_edit
    @JvmField val objectEditorRecreateCaptions = R.string.object_editor_recreate_captions
    @JvmField val objectEditorStyle = R.string.object_editor_style
}
