package com.fenriro.sdk.core.data

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

/**
 * Loads bitmaps bundled in the app assets or written to the cache directory.
 */
class BitmapLoader(
    private val assets: AssetManager,
    private val cacheDir: File
) {

    /**
     * Looks up [path] in the assets first, then as a file: an absolute path as it is, a relative
     * one inside [cacheDir].
     *
     * @return the bitmap, or null if it is found nowhere or can not be decoded
     */
    fun load(path: String): Bitmap? =
        loadFromAssets(path) ?: loadFromFile(if (File(path).isAbsolute) File(path) else File(cacheDir, path))

    private fun loadFromAssets(path: String): Bitmap? =
        try {
            assets.open(path).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }

    private fun loadFromFile(file: File): Bitmap? =
        if (file.isFile) BitmapFactory.decodeFile(file.path) else null
}
