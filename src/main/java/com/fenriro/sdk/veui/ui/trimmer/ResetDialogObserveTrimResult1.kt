/*
 * Re-runs the fragment's observeTrimResult each time this callback is invoked.
 */
package com.fenriro.sdk.veui.ui.trimmer

internal class ResetDialogObserveTrimResult1(
    private val fragment: VideoTrimmerFragment
) : () -> Unit {

    override fun invoke() {
        fragment.observeTrimResult()
    }
}
