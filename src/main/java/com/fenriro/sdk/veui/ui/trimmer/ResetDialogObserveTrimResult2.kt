/*
 * Behaves exactly like ResetDialogObserveTrimResult1, calling fragment.observeTrimResult on
 * invoke.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal class ResetDialogObserveTrimResult2(
    private val fragment: VideoTrimmerFragment
) : () -> Unit {

    override fun invoke() {
        fragment.observeTrimResult()
    }
}
