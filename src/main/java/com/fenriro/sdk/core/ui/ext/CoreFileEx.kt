package com.fenriro.sdk.core.ui.ext

import android.system.ErrnoException
import android.util.Log
import java.io.File
import java.io.RandomAccessFile

private const val TAG = "FileEx"

/**
 * Recursively delete the contents of a directory.
 *
 * @return boolean Returns "true" if all deletions were successful or there was nothing to delete.
 * If a deletion fails, the method goes on with the remaining entries and returns "false".
 */
fun File.deleteDir(): Boolean {
    // listFiles is null for a non-directory or on an I/O error. Both cases, like an empty
    // directory, return true. The directory itself is never deleted.
    val subdirectories = listFiles()
    var deleted = true
    if (!subdirectories.isNullOrEmpty()) {
        //Deleting all files that are contained in dir
        subdirectories.forEach { file ->
            if (!file.deleteRecursively()) {
                Log.w(TAG, "File $file is not deleted!")
                deleted = false
            }
        }
    } else {
        "Dir = $this does not have subdirectories nor files to delete"
    }
    return deleted
}

/**
 * Deletes files matching [predicate] and returns the remaining ones.
 */
fun Array<File>.deleteIf(predicate: (File) -> Boolean): Array<File>{
    // Matched files are dropped from the result even when delete fails.
    val files = toList()
    val invalid = files.filter { predicate(it) }
    invalid.forEach { file ->
        Log.w(TAG, "File = ${file.editorDebugMessage()} is not valid!")
        file.delete()
    }
    return (files - invalid).toTypedArray()
}

/**
 * For a directory, each child's message follows on its own line, recursively. Length is reported
 * only for non-directories.
 */
fun File.editorDebugMessage(): String{
    return StringBuilder().apply {
        append("path = [")
        append(absolutePath)
        append("]")
        append(", exists = [")
        append(exists())
        append("]")
        if (!isDirectory){
            append(", length = [")
            append(length())
            append("]")
        }
        if (isDirectory) {
            listFiles()?.let { files ->
                if (files.isNotEmpty()) {
                    files.forEach { file ->
                        append("\n")
                        append(file.editorDebugMessage())
                    }
                } else {
                    append(", no subdirectories")
                }
            } ?: append(", no subdirectories")
        }
    }.toString()
}

/**
 * Check if file is empty.
 */
fun File.isEmpty(): Boolean = this.length() <= 0

/**
 * Only ErrnoException gives false. Other exceptions, such as IOException, reach the caller.
 */
inline fun RandomAccessFile.tryToWriteBytes(byteArray: ByteArray): Boolean = try {
    write(byteArray)
    true
} catch (e: ErrnoException){
    false
}
