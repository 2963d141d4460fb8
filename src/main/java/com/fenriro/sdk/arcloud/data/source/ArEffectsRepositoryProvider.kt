/*
 * Hands out the repository at once, while preparation runs in the background.
 */
package com.fenriro.sdk.arcloud.data.source

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Starts preparing initial effects in the background and returns [ArEffectsRepository].
 */
class ArEffectsRepositoryProvider(
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher
) {
    fun provide(): ArEffectsRepository {
        // GlobalScope is not tied to any lifecycle, and each provide call starts a new
        // preparation.
        GlobalScope.launch(ioDispatcher) {
            arEffectsRepository.prepareInitialEffects()
        }
        return arEffectsRepository
    }
}
