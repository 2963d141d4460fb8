/*
 * Maps int ids to chain styles, so getFromId(2) gives PACKED and an unknown id throws
 * NoSuchElementException.
 */
package com.fenriro.sdk.veui.ui

enum class ChainStyle(val id: Int) {

    SPREAD(0),

    SPREAD_INSIDE(1),

    PACKED(2);

    companion object {
        fun getFromId(id: Int): ChainStyle {
            return values().first { it.id == id }
        }
    }
}
