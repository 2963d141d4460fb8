package com.fenriro.sdk.core.effects

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * An AR effect (mask or colour effect) list item with its selection and download state.
 *
 * @param isLocal whether the effect ships with the app, so it never needs downloading
 */
data class CheckableArEffect @JvmOverloads constructor(
    val arEffect: ArEffect,
    val checked: Boolean,
    val isLocal: Boolean,
    val isDownloading: Boolean = false
) {
    /**
     * The AR effect, as [arEffect].
     */
    val effect: ArEffect
        get() = arEffect
}
