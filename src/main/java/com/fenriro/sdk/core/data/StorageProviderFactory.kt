package com.fenriro.sdk.core.data

import java.io.File

/**
 * Gives the storage of a session.
 */
interface StorageProviderFactory {

    /**
     * @param rootDir directory of the session, the current one when null
     */
    fun getStorageProvider(rootDir: File? = null): MediaSessionStorageProvider
}
