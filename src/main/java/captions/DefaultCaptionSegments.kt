/*
 * Default playable segment: position zero, reached with smooth scrolling.
 */
package captions

internal val defaultSegment = PlayableCaptionSegment(position = 0, isSmoothScroll = true)
