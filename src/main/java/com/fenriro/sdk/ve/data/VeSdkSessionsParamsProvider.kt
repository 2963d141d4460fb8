/*
 * Supplies the session parameters file, session.txt inside the movies directory, creating the
 * directory and the file when they are missing. The getter re-checks and may create them on every
 * access.
 */
package com.fenriro.sdk.ve.data

import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import java.io.File

class VeSdkSessionsParamsProvider(
    private val storageProviderFactory: StorageProviderFactory,
) : SessionParamsProvider {

    private val moviesStorage: File
        get() = storageProviderFactory.getStorageProvider().moviesDir

    override val sessionParamsFile: File
        get() {
            // Only when the movies folder is missing: a plain file in the root storage whose name
            // is a substring of "session.txt", such as "session.txt" itself, makes initialization
            // fail.
            if (moviesStorage.exists().not()) {
                val existSessionFile = storageProviderFactory.getStorageProvider()
                    .rootStorageDir
                    .listFiles()
                    ?.any {
                        it.isDirectory.not() && "session.txt".contains(it.name)
                    } ?: false
                if (existSessionFile) {
                    throw SessionInitializationException("Cannot initialize session. Folder is not created.")
                }

                moviesStorage.mkdirs()
            }

            return File(moviesStorage, "session.txt")
                .also {
                    if (it.exists().not()) it.createNewFile()
                }
        }
}
