package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.view.SurfaceHolder
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer

/**
 * Plays the previewed video and ends the preview for the gallery when the preview closes.
 */
class PreviewViewModel(
    private val videoPlayer: PreviewVideoPlayer,
    private val previewHandler: PreviewHandler
) : ViewModel() {

    /** [onReady] runs once the first frame can be shown. */
    fun prepareVideo(surfaceHolder: SurfaceHolder, uri: Uri, onReady: () -> Unit) =
        videoPlayer.prepare(surfaceHolder, uri, onReady)

    fun playVideo() = videoPlayer.play()

    fun pauseVideo() = videoPlayer.pause()

    fun releaseVideo() = videoPlayer.release()

    fun finishPreview() = previewHandler.finishPreview()

    override fun onCleared() {
        releaseVideo()
        super.onCleared()
    }
}
