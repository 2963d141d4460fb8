package com.fenriro.sdk.export.data

/**
 * Supply another PublishManager to act on exported videos.
 */
class DefaultPublishManager : PublishManager {

    override suspend fun publish(video: ExportedVideo) {
        // Default manager does nothing
    }

}
