package com.fenriro.sdk.cameraui.domain

/**
 * The video picked as background can't be used by the background effect.
 */
class BgEffectVideoException : Exception()
