package captions

import com.fenriro.sdk.veui.captions.CaptionsData

/**
 * Data container class which keeps the state of captions in active captions editing session.
 *
 * @property captionsData Editing captions data
 * @property isPlaying flag that indicates whether player was enabled or not while editing the captions
 */
data class CaptionsEditingData(
    val captionsData: CaptionsData,
    val isPlaying: Boolean
)
