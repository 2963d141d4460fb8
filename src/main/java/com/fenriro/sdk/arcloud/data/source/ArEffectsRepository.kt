/*
 * Suspend calls load AR effects once, while the observe methods return LiveData streams that wrap
 * results in EffectsLoadingResult.
 */
package com.fenriro.sdk.arcloud.data.source

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult

interface ArEffectsRepository {
    /**
     * Prepares initial effects.
     */
    suspend fun prepareInitialEffects()

    /**
     * Gets the list of available effects.
     */
    suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>>


    /**
     * Emits the whole effect list.
     */
    fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>>

    /**
     * Picks a single effect by its name.
     */
    fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>>

    /**
     * Returns the effect's data as a loading result.
     */
    suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect>
}
