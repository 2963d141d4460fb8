package com.fenriro.sdk.core.data

import java.io.File

/**
 * Directories of one session under [rootStorageDir]. Each directory is created when it is first
 * asked for.
 *
 * @param uriHelper converts the session files to uris for the components given this provider
 */
class VideoStorageProvider(
    val uriHelper: UriHelper,
    override val rootStorageDir: File
) : MediaSessionStorageProvider {

    override val moviesDir: File
        get() = dir(MOVIES_DIR)

    override val audioDir: File
        get() = dir(AUDIO_DIR)

    override val cameraDir: File
        get() = dir(CAMERA_DIR)

    override val slideshowDir: File
        get() = dir(SLIDESHOW_DIR)

    private fun dir(name: String): File = File(rootStorageDir, name).apply { mkdirs() }

    private companion object {
        const val MOVIES_DIR = "movies"
        const val AUDIO_DIR = "audio"
        const val CAMERA_DIR = "camera"
        const val SLIDESHOW_DIR = "slideshow"
    }
}
