package com.fenriro.sdk.gallery.ui.preview

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether a full-screen preview is opening or open, shared by the gallery and the preview so
 * only one preview opens at a time.
 */
class PreviewHandler {

    private val inProgress = AtomicBoolean(false)

    fun startPreview() = inProgress.set(true)

    fun finishPreview() = inProgress.set(false)

    fun isInProgress(): Boolean = inProgress.get()
}
