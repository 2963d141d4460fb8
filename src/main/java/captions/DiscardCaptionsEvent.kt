/*
 * Discard-captions event whose flag says whether the captions screen closes.
 */
package captions

data class DiscardCaptionsEvent(
    val closeCaptionsScreen: Boolean
)
