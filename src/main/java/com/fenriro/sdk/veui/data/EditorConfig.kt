package com.fenriro.sdk.veui.data

/**
 * Config defines which features the editor, trimmer and gallery offer and their duration limits.
 *
 * @param minTotalVideoDurationMs the edited video cannot be shorter than this value
 * @param maxTotalVideoDurationMs the edited video cannot be longer than this value
 * @param maxMediaSources max amount of media sources picked in gallery or trimmer
 * @param trimmerMinSourceVideoDurationMs a source video cannot be trimmed shorter than this value
 * @param slideShowSourceVideoDurationMs duration of the video made from one picture
 * @param slideShowFromPhotoAnimationEnabled animate the slideshow made from a taken photo
 * @param slideShowFromGalleryAnimationEnabled animate the slideshow made from a gallery picture
 * @param gallerySupportsVideo gallery offers videos
 * @param gallerySupportsImage gallery offers pictures
 * @param supportsTrimRecordedVideo camera offers adding clips before the trimmer
 * @param editorSupportsTimeEffects time effects (speed, rapid, slow motion) are offered
 * @param editorSupportsVisualEffects visual effects are offered
 * @param editorSupportsMaskEffects masks (AR effects) are offered on recorded video
 * @param editorSupportsColorEffects colour filters are offered
 * @param editorSupportsMusicMixer music mixer is offered
 * @param editorSupportsInteractionEffects interactions on video are offered
 * @param editorFenriroColorEffectsAssetsPath assets folder of the colour filters
 * @param supportsJallaLio text on video is offered
 * @param supportsTextStyles text styles are offered in the text editor
 * @param jallaLioMaxSymbols max amount of symbols of a text on video, -1 means no limit
 * @param supportsStickersOnVideo stickers on video are offered
 * @param supportsBlurEffect blur areas are offered
 * @param supportsInteractionQuestion question on video is offered
 * @param supportsInteractionQuiz quiz on video is offered
 * @param supportsInteractionInterest interest on video is offered
 * @param supportsInteractionPoll poll on video is offered
 * @param stickersApiKey key of the Giphy stickers api
 * @param giphyRating highest content rating of the Giphy stickers offered ("g", "pg", "pg-13", "r")
 * @param showEditorConfig editor shows this config as text
 * @param limitedMaskId id of the mask that is offered only in the limited flow
 */
data class EditorConfig(
    val minTotalVideoDurationMs: Long = 1_000,
    val maxTotalVideoDurationMs: Long = 120_000,
    val maxMediaSources: Int = 50,
    val trimmerMinSourceVideoDurationMs: Long = 300,
    val slideShowSourceVideoDurationMs: Long = 3_000,
    val slideShowFromPhotoAnimationEnabled: Boolean = true,
    val slideShowFromGalleryAnimationEnabled: Boolean = true,
    val gallerySupportsVideo: Boolean = true,
    val gallerySupportsImage: Boolean = true,
    val supportsTrimRecordedVideo: Boolean = true,
    val editorSupportsTimeEffects: Boolean = true,
    val editorSupportsVisualEffects: Boolean = true,
    val editorSupportsMaskEffects: Boolean = true,
    val editorSupportsColorEffects: Boolean = true,
    val editorSupportsMusicMixer: Boolean = true,
    val editorSupportsInteractionEffects: Boolean = false,
    val editorFenriroColorEffectsAssetsPath: String = "luts",
    val supportsJallaLio: Boolean = true,
    val supportsTextStyles: Boolean = true,
    val jallaLioMaxSymbols: Int = -1,
    val supportsStickersOnVideo: Boolean = true,
    val supportsBlurEffect: Boolean = true,
    val supportsInteractionQuestion: Boolean = false,
    val supportsInteractionQuiz: Boolean = false,
    val supportsInteractionInterest: Boolean = false,
    val supportsInteractionPoll: Boolean = false,
    val stickersApiKey: String = "<-- Paste Giphy key here to load gif images -->",
    val giphyRating: String = "r",
    val showEditorConfig: Boolean = false,
    val limitedMaskId: String = ""
)
