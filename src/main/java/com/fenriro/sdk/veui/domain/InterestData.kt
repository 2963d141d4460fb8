package com.fenriro.sdk.veui.domain

/**
 * An interest named by an interest sticker or suggested for it.
 */
data class InterestData(val interest: String)
