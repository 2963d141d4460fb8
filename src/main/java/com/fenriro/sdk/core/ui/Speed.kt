package com.fenriro.sdk.core.ui

/**
 * Playback or recording speed as a rate: 2 plays twice as fast, 0.5 at half speed.
 */
data class Speed(val value: Float) {

    /**
     * The speed that cancels this one, e.g. 0.5 for X2 and 2 for X05: a track played at the
     * opposite speed while recording at this speed sounds normal in the result.
     */
    fun getOpposite(): Speed = Speed(1F / value)

    companion object {
        val X05 = Speed(0.5F)
        val X1 = Speed(1F)
        val X2 = Speed(2F)
        val X3 = Speed(3F)
    }
}
