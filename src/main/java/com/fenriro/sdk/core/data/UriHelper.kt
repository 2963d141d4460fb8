package com.fenriro.sdk.core.data

import android.net.Uri
import java.io.File

/**
 * Converts between files of the session storage and the uris that refer to them.
 */
class UriHelper {

    fun fromFile(file: File): Uri = Uri.fromFile(file)

    /**
     * @return the file of a "file" uri, null for other uris
     */
    fun toFile(uri: Uri): File? =
        if (uri.scheme == SCHEME_FILE) uri.path?.let(::File) else null

    private companion object {
        const val SCHEME_FILE = "file"
    }
}
