/*
 * Turns the app's bundled masks and LUT filters into ArEffect lists. Each load lists one asset
 * folder in name order and has ArEffectsResourceManager prepare a storage copy of every entry. It
 * then describes that entry by its storage path. Masks become directories under storageEffectsDir,
 * with a preview path from ArEffectsPreviewManager, and LUTs become files under storageLutsDir.
 * Both loads run on the I/O dispatcher and share no state, so they can be called in either order.
 */
package com.fenriro.sdk.arcloud.provider

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.nameWithoutExtension
import com.fenriro.sdk.arcloud.manager.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.manager.ArEffectsPreviewManager
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The effects bundled in the app's assets: each is copied to the effects storage and described as a
 * default [ArEffect] (masks of type 1001, LUT colour filters of type 1000). A bundled filter's LUT, a
 * picture of its own colour, is also its preview.
 */
class AssetEffectsProvider(
    private val application: Application,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val arEffectsAssetsManager: ArEffectsAssetsManager,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * A mask is a folder, so its target directory is created before the copy. The id is the hash
     * of the folder name, so it stays the same across runs while the name does.
     */
    suspend fun loadMaskEffects(): List<ArEffect> = withContext(ioDispatcher) {
        assetNames(ArEffectsAssetsManager.BNB_EFFECTS_RESOURCES_PATH).map { name ->
            val target = File(arEffectsResourceManager.storageEffectsDir, name).apply { mkdirs() }
            arEffectsResourceManager.prepareEffect(
                Uri.parse(target.path),
                arEffectsAssetsManager.createAssetEffectsDirPath(name)
            )
            ArEffect(
                id = name.hashCode(),
                name = name,
                uri = target.path,
                preview = ArEffectsPreviewManager().createPreviewPath(target.path),
                isDefault = true,
                typeId = MASK_TYPE_ID
            )
        }
    }

    suspend fun loadLutsEffects(): List<ArEffect> = withContext(ioDispatcher) {
        assetNames(ArEffectsAssetsManager.BNB_LUTS_RESOURCES_PATH).map { fileName ->
            val target = File(arEffectsResourceManager.storageLutsDir, fileName)
            arEffectsResourceManager.prepareEffect(
                Uri.parse(target.path),
                arEffectsAssetsManager.createAssetLutsFilePath(fileName)
            )
            // nameWithoutExtension is applied only when the file name has a dot. The result feeds
            // both id and name, so neither depends on the extension.
            val name = if (fileName.contains('.')) fileName.nameWithoutExtension else fileName
            ArEffect(
                id = name.hashCode(),
                name = name,
                uri = target.path,
                preview = target.path,
                isDefault = true,
                typeId = LUT_TYPE_ID
            )
        }
    }

    /**
     * A path that lists nothing, or a null from list, gives an empty list. Sorting makes the
     * returned effects come in alphabetical order, not in the asset listing's order.
     */
    private fun assetNames(path: String): List<String> =
        application.assets.list(path)?.sorted() ?: emptyList()

    private companion object {
        const val MASK_TYPE_ID = 1001
        const val LUT_TYPE_ID = 1000
    }
}
