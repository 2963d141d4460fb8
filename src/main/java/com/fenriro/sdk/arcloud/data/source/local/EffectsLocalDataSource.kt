/*
 * Wraps ArEffectDao so callers get EffectsLoadingResult values, or plain suspend calls that run on
 * the injected ioDispatcher. Observers map each LiveData emission to Success. One-shot reads catch
 * any Exception, log it and return Error. Writes switch to ioDispatcher and return Unit, except
 * updateEffect, which returns the DAO's Int.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class EffectsLocalDataSource(
    private val effectDao: ArEffectDao,
    private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * This mapping only produces Success, so observers never receive an Error from this layer.
     */
    fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> = effectDao.observeEffects()
        .map { EffectsLoadingResult.Success(it) }

    /**
     * Unlike getEffectsByName, this has no not-found case; each emission is wrapped in Success as
     * is.
     */
    fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> = effectDao.observeEffectsByName(effectName)
        .map { EffectsLoadingResult.Success(it) }

    suspend fun getEffectsList(): EffectsLoadingResult<List<ArEffect>> = withContext(ioDispatcher) {
        try {
            EffectsLoadingResult.Success(effectDao.getAll())
        } catch (e: Exception) {
            Log.w("EffectsLocalDataSource", e)
            EffectsLoadingResult.Error(e)
        }
    }

    suspend fun getEffectsByName(name: String): EffectsLoadingResult<ArEffect> = withContext(ioDispatcher) {
        try {
            val effect = effectDao.getEffectByName(name)

            if (effect != null) {
                EffectsLoadingResult.Success(effect)
            } else {
                // A null from the DAO is reported as EffectNotFoundException, which is kept
                // separate from DAO failures.
                EffectsLoadingResult.Error(EffectNotFoundException())
            }
        } catch (e: Exception) {
            Log.w("EffectsLocalDataSource", e)
            EffectsLoadingResult.Error(e)
        }
    }

    /**
     * Unlike the reads, write failures are not caught and propagate to the caller.
     */
    suspend fun saveEffects(effects: List<ArEffect>) = withContext(ioDispatcher) {
        effectDao.insertAll(effects)
        // Ending with Unit makes the block, and so this method, return Unit whatever insertAll
        // returns.
        Unit
    }

    suspend fun saveEffect(effect: ArEffect) = withContext(ioDispatcher) {
        effectDao.insertEffect(effect)
        Unit
    }

    suspend fun updateEffect(effect: ArEffect): Int = withContext(ioDispatcher) {
        // Passes the DAO's Int result through unchanged.
        effectDao.updateEffect(effect)
    }

    suspend fun deleteEffect(effect: ArEffect) = withContext(ioDispatcher) {
        effectDao.deleteEffect(effect)
        Unit
    }

    suspend fun deleteAll() = withContext(ioDispatcher) {
        effectDao.deleteEffects()
        Unit
    }

    suspend fun deleteInitialEffects() = withContext(ioDispatcher) {
        effectDao.deleteInitialEffects()
        Unit
    }
}
