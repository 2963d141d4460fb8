package com.fenriro.sdk.veui.ui.trimmer

internal class VideoThumbSelectHandler(
    private val fragment: VideoTrimmerFragment
) : (Int) -> Unit {

    // Finishes trimming when the thumb could not be selected
    override fun invoke(index: Int) {
        // thumbSelectVideo always runs first, and performDoneAction follows only when it returns
        // false.
        if (fragment.trimmerViewModel.thumbSelectVideo(index)) {
            return
        }
        fragment.trimmerViewModel.performDoneAction()
    }
}
