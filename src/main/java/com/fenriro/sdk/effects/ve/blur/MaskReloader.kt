package com.fenriro.sdk.effects.ve.blur

/**
 * An effect drawn through a mask bitmap that the editor changes in place.
 */
interface MaskReloader {

    /**
     * Makes the next drawn frame take the mask bitmap anew.
     */
    fun requestMaskReload()
}
