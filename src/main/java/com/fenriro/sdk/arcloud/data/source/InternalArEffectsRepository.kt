/*
 * Serves AR effects from the local data source and seeds it with effects bundled as assets. Reads
 * and observations pass straight to localDataSource unchanged, while prepareInitialEffects is the
 * only path that uses assetEffectsProvider and ioDispatcher, replacing the stored default effects
 * with freshly loaded ones.
 */
package com.fenriro.sdk.arcloud.data.source

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class InternalArEffectsRepository(
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val ioDispatcher: CoroutineDispatcher
) : ArEffectsRepository {

    override suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect> {
        return localDataSource.getEffectsByName(effect.name)
    }

    override suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>> {
        return localDataSource.getEffectsList()
    }

    override fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        return localDataSource.observeEffect(effectName)
    }

    override fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        return localDataSource.observeEffects()
    }

    /**
     * Both asset loads start concurrently before the delete, so loading overlaps it. The delete
     * comes before the save so that old defaults are replaced rather than kept beside the new
     * ones. The saved list holds the mask effects first, followed by the LUT effects.
     */
    override suspend fun prepareInitialEffects() = withContext(ioDispatcher) {
        val defaultMaskEffectData = async { assetEffectsProvider.loadMaskEffects() }
        val defaultLutsEffectData = async { assetEffectsProvider.loadLutsEffects() }
        localDataSource.deleteInitialEffects()
        localDataSource.saveEffects(defaultMaskEffectData.await() + defaultLutsEffectData.await())
    }

}
