/*
 * Copies an effect's files from the bundled assets into local storage, recursing through asset
 * directories and mirroring their layout. Construction creates the effects, previews and LUT
 * folders under the given storage directory. prepareEffect is the entry point: it uses the effect
 * Uri's string form as the destination and hands it to copyResources, which calls copyFile for
 * each leaf asset.
 */
package com.fenriro.sdk.arcloud.manager

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.arcloud.ext.isDirectory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ArEffectsResourceManager(
    private val assetManager: AssetManager,
    storageDir: File
) {

    val storageEffectsDir = File("${storageDir.path}/$DIR_EFFECTS").apply {
        if (!exists()) {
            mkdirs()
        }
    }

    val storagePreviewsDir = File("${storageDir.path}/$DIR_PREVIEWS").apply {
        if (!exists()) {
            mkdirs()
        }
    }

    val storageLutsDir = File("${storageDir.path}/$DIR_LUTS").apply {
        if (!exists()) {
            mkdirs()
        }
    }


    /**
     * A failed copy is only logged, so one unreadable asset leaves a missing file instead of
     * stopping the whole copy.
     */
    private fun copyFile(source: String, target: File) {
        try {
            assetManager.open(source).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Could not copy file $source")
        }
    }

    @Throws(IOException::class)
    private fun copyResources(workingDir: File, rootSource: String) {
        // When the root is not a directory, the root itself is copied and workingDir serves as the
        // target file.
        if (assetManager.isDirectory(source = rootSource)) {
            assetManager.list(rootSource)?.forEach {

                // For example, the root "bnb-resources/effects/mask" with the child "face.png"
                // gives "bnb-resources/effects/mask/face.png".
                val sourcePath = Uri
                    .parse(rootSource)
                    .buildUpon()
                    .appendEncodedPath(it)
                    .build()
                    .path ?: throw IllegalStateException("Source path cannot be null!")

                val dst = File(workingDir, it)
                if (assetManager.isDirectory(source = sourcePath)) {
                    dst.mkdirs()
                    copyResources(workingDir = dst, rootSource = sourcePath)
                } else {
                    copyFile(source = sourcePath, target = dst)
                }
            }
        } else {
            copyFile(source = rootSource, target = workingDir)
        }
    }

    @Throws(IOException::class)
    fun prepareEffect(effectUri: Uri, assetEffectsPath: String) {
        val start = System.currentTimeMillis()
        // The Uri's string form is used as a plain file path, so it must hold a filesystem path
        // and not a scheme-prefixed Uri.
        val workingDir = File(effectUri.toString())
        copyResources(workingDir = workingDir, rootSource = assetEffectsPath)
        val elapsedTime = System.currentTimeMillis() - start
    }

    companion object {
        const val TAG = "EffectsResourceManager"
        const val DIR_EFFECTS = "effects"
        const val DIR_PREVIEWS = "previews"
        const val DIR_LUTS = "luts"
    }
}
