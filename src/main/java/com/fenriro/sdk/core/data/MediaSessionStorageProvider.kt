package com.fenriro.sdk.core.data

import java.io.File

/**
 * Directories of one session (one draft).
 */
interface MediaSessionStorageProvider {

    /**
     * The session directory that holds all others.
     */
    val rootStorageDir: File

    /**
     * Videos taken from the gallery and session files.
     */
    val moviesDir: File

    /**
     * Audio tracks.
     */
    val audioDir: File

    /**
     * Camera recordings.
     */
    val cameraDir: File

    /**
     * Videos made from pictures.
     */
    val slideshowDir: File
}
