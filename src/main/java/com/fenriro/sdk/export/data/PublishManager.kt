package com.fenriro.sdk.export.data

/**
 * Acts on each exported video once the export succeeded, e.g. copies it to the gallery.
 */
interface PublishManager {
    suspend fun publish(video: ExportedVideo)
}
