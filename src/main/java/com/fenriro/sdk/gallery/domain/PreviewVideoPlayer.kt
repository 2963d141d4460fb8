/*
 * Contract for a player that renders a preview video URI onto a supplied surface.
 */
package com.fenriro.sdk.gallery.domain

import android.net.Uri
import android.view.SurfaceHolder

interface PreviewVideoPlayer {
    fun prepare(surfaceHolder: SurfaceHolder, previewUri: Uri, callback: () -> Unit)
    fun play()
    fun pause()
    fun release()
}
