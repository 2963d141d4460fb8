package com.fenriro.sdk.export.utils

import android.net.Uri
import java.io.File

/**
 * Writes the files that come with an export result.
 */
object FileUtils {

    /**
     * Copies the file of [inputUri] (a file Uri) to [outputFile], replacing it, and returns the
     * Uri of the copy.
     */
    fun saveFile(inputUri: Uri, outputFile: File): Uri {
        val inputPath = requireNotNull(inputUri.path) { "Uri without path: $inputUri" }
        File(inputPath).copyTo(outputFile, overwrite = true)
        return Uri.fromFile(outputFile)
    }

    /**
     * Writes [text] to [file], replacing its content, and returns the Uri of the file.
     */
    fun writeStringToFile(file: File, text: String): Uri {
        file.writeText(text)
        return Uri.fromFile(file)
    }
}
