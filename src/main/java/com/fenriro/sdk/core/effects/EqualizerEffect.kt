package com.fenriro.sdk.core.effects

/**
 * Sound effect applied to an audio track as an FFmpeg audio filter graph, e.g.
 * "equalizer=f=100:t=q:w=1:g=6".
 */
open class EqualizerEffect(val filterGraph: String)
