/*
 * Supplies the default effect order as a fixed list of 28 effect names; a new list is built on
 * each call.
 */
package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.OrderProvider

/**
 * Default order of effects.
 * Use your own [OrderProvider] to change it.
 */

class DefaultFxOrderProvider : OrderProvider {
    /**
     * Names run alphabetically up to "Zoom 2", and the last four follow in their own order.
     */
    override fun provide(): List<String> = listOf(
        "Acid-whip",
        "Cathode",
        "DV Cam",
        "Flash",
        "Glitch",
        "Glitch 2",
        "Heat map",
        "Lumiere",
        "Mirror",
        "Mirror 2",
        "Pixel dynamic",
        "Pixel static",
        "Polaroid",
        "Rave",
        "Soul",
        "Stars",
        "TV Foam",
        "Transition",
        "Transition 2",
        "VHS",
        "VHS 2",
        "Zoom",
        "Zoom 2",
        "Twitch",
        "Corner flip",
        "Blur out",
        "Zoom out",
        "Warp back"
    )
}
