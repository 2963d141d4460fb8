/*
 * Extracts a zip archive into the archive's own parent directory and returns the folder named
 * after the archive without its extension. Every entry's resolved path is checked against that
 * parent before anything is written. Entries named like macOS metadata are skipped, existing
 * directories are wiped and recreated, and file data is streamed through one shared buffer.
 */
package com.fenriro.sdk.arcloud.ext

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

@Throws(UnpackFileException::class, IOException::class)
fun unpackZip(zipFile: File): File {
    val buff = ByteArray(1024)
    // An archive path with no parent falls back to its own path as the extraction root.
    val parentDir = File(zipFile.parent ?: zipFile.path).canonicalPath
    ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zipInput ->
        while (true) {
            val zipEntry = zipInput.nextEntry ?: break
            val targetFileName = zipEntry.name
            val targetFilePath = "$parentDir/$targetFileName"
            val targetFile = File(targetFilePath)
            // Reject entries that resolve outside the destination directory
            if (!targetFile.canonicalFile.startsWith(parentDir)) {
                throw UnpackFileException()
            }
            if (excludeDir(targetFileName)) continue

            if (zipEntry.isDirectory) {
                if (targetFile.exists()) {
                    // A directory entry replaces any existing directory of that name, so its old
                    // contents are discarded.
                    targetFile.deleteRecursively()
                }
                targetFile.mkdirs()
            } else {
                // Parent folders are created first because a file entry may arrive before its
                // folder entry, or with no folder entry at all.
                makeDirs(targetFile.parent)
                val result = FileOutputStream(targetFilePath)
                while (true) {
                    val n = zipInput.read(buff)
                    if (n == -1) {
                        break
                    }
                    result.write(buff, 0, n)
                }
                result.close()
                zipInput.closeEntry()
            }
        }
        // For example, /data/fx/mask.zip yields /data/fx/mask, so the archive must hold a
        // top-level folder of that name or the call fails.
        val targetFile = File("$parentDir/${zipFile.nameWithoutExtension}")
        if (targetFile.canonicalFile.startsWith(parentDir) && targetFile.exists()) {
            return targetFile
        } else {
            throw UnpackFileException()
        }
    }
}

private val EXCLUDE_DIR = setOf("__MACOSX", "Ds_Store")

private fun excludeDir(filename: String): Boolean {
    // Each entry's whole name is compared, ignoring case.
    return EXCLUDE_DIR.any { filename.equals(other = it, ignoreCase = true) }
}

private fun makeDirs(path: String?) {
    path?.let {
        File(it).apply { if (!exists()) mkdirs() }
    }
}
