package com.fenriro.sdk.core.data

import android.content.Context
import java.io.File

/**
 * Storage of the video editor without drafts: one session kept in the app files.
 */
class VeSdkStorageProviderFactory(
    private val context: Context,
    private val uriHelper: UriHelper
) : StorageProviderFactory {

    private val defaultRootDir: File
        get() = File(context.filesDir, ROOT_DIR)

    /**
     * @param rootDir directory of the session, the default session directory when null
     */
    override fun getStorageProvider(rootDir: File?): MediaSessionStorageProvider =
        VideoStorageProvider(uriHelper, rootDir ?: defaultRootDir)

    private companion object {
        const val ROOT_DIR = "video_editor"
    }
}
