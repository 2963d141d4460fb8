/*
 * Keeps a local store of AR effects in step with a remote list, and serves observers from the
 * local store only. getEffects reads the remote list, then the local one, and merges them by name
 * and eTag. It deletes the files and records of effects no longer listed remotely, then saves the
 * merged list. getEffectData fetches one effect, derives its preview path and saves the updated
 * record. prepareInitialEffects replaces the initial effects with ones loaded from assets, and
 * file work runs on the injected IO dispatcher.
 */
package com.fenriro.sdk.arcloud.data.source

import android.util.Log
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import com.fenriro.sdk.arcloud.manager.ArEffectsPreviewManager
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.io.File

class BackendArEffectsRepository(
    private val remoteDataSource: EffectsRemoteDataSource,
    internal val localDataSource: EffectsLocalDataSource,
    internal val assetEffectsProvider: AssetEffectsProvider,
    private val effectsPreviewManager: ArEffectsPreviewManager,
    private val ioDispatcher: CoroutineDispatcher
) : ArEffectsRepository {

    /**
     * If recursive deletion fails, the record is kept, so a later getEffects call finds it again
     * and retries; if the path is already absent, only the record is dropped.
     */
    private suspend fun removeEffectDir(arEffect: ArEffect) {
        withContext(ioDispatcher) {
            val effectFile = File(arEffect.uri)
            if (effectFile.exists()) {
                // forget the effect only once its files are gone
                if (effectFile.deleteRecursively()) {
                    localDataSource.deleteEffect(arEffect)
                }
            } else {
                localDataSource.deleteEffect(arEffect)
            }
        }
    }

    /**
     * Errors pass through unchanged and nothing is saved; on success the returned data replaces
     * uri and also feeds the preview path, and the saved copy is what the caller receives.
     */
    override suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect> {
        return remoteDataSource.getEffectData(effect.uri).let { result ->
            when (result) {
                is EffectsLoadingResult.Error -> result

                is EffectsLoadingResult.Success -> {
                    effect.copy(
                        uri = result.data,
                        preview = effectsPreviewManager.createPreviewPath(result.data)
                    ).also {
                        localDataSource.saveEffect(it)
                    }.let {
                        EffectsLoadingResult.Success(data = it)
                    }
                }
            }
        }
    }

    /**
     * Any exception from either source, the merge or the save is logged and returned as Error, so
     * a partial merge is never reported as success.
     */
    override suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>> {
        try {
            val remoteEffects = remoteDataSource.getEffectsList()

            if (remoteEffects !is EffectsLoadingResult.Success) {
                return remoteEffects
            }

            val localEffects = localDataSource.getEffectsList()

            if (localEffects !is EffectsLoadingResult.Success) {
                return localEffects
            }

            val fetchedEffects = remoteEffects.data.toMutableList()

            // Example: local "A" with eTag "1" and remote "A" with eTag "1" but a different arType
            // gives the local copy with the remote arType. If the remote eTag were "2", the remote
            // entry stays as fetched.
            localEffects.data.forEach { localEffect ->
                if (localEffect.eTag == null) {
                    // embedded effect, add it as is
                    fetchedEffects.add(localEffect)
                } else {
                    // Only the first remote entry with a matching name is considered when names
                    // repeat.
                    val indexInFetched = fetchedEffects.indexOfFirst { it.name == localEffect.name }
                    if (indexInFetched == -1) {
                        // effect is not present anymore on backend
                        removeEffectDir(localEffect)
                    } else {
                        var itemToReplace = localEffect
                        // Equal eTags mean the stored local entry, with its local uri and preview,
                        // replaces the remote one.
                        if (fetchedEffects[indexInFetched].eTag == localEffect.eTag) {
                            // unchanged on backend, keep local version
                            if (fetchedEffects[indexInFetched].arType != localEffect.arType) {
                                // update only arType
                                itemToReplace =
                                    localEffect.copy(arType = fetchedEffects[indexInFetched].arType)
                            }
                        } else {
                            // changed on backend, keep fetched version
                            return@forEach
                        }
                        fetchedEffects[indexInFetched] = itemToReplace
                    }
                }
            }

            localDataSource.saveEffects(fetchedEffects)

        } catch (exception: Exception) {
            Log.w("BackendEffectsRepo", exception)
            return EffectsLoadingResult.Error(exception)
        }
        // The result is re-read from the local store after saving, not taken from fetchedEffects.
        return localDataSource.getEffectsList()
    }

    override fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        return localDataSource.observeEffect(effectName)
    }

    override fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        return localDataSource.observeEffects()
    }

    override suspend fun prepareInitialEffects() {
        withContext(ioDispatcher) {
            // Both asset loads run concurrently, and the deletion below does not wait for them;
            // the saved list holds masks before luts.
            val masks = async { assetEffectsProvider.loadMaskEffects() }
            val luts = async { assetEffectsProvider.loadLutsEffects() }

            localDataSource.deleteInitialEffects()
            localDataSource.saveEffects(masks.await() + luts.await())
        }
    }
}
