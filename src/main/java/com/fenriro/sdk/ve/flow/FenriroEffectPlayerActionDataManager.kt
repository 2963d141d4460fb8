/*
 * Chooses and owns the action-data provider the effect player uses for an AR effect.
 * createProvider first releases the provider it returned last, then picks a scanner,
 * background-separation or default provider from the last segment of the effect path and keeps it
 * as current. release frees that provider and clears it.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.ReleasableObject

class FenriroEffectPlayerActionDataManager internal constructor(
    private val context: Context,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataManager {

    companion object {
        private const val SLASH = "/"
    }

    /**
     * Holds only the provider last returned by createProvider; it is null before the first call
     * and after release.
     */
    private var currentProvider: EffectPlayerActionDataProvider? = null

    /**
     * Only the effect named Background depends on the license's background-separation support;
     * every other name counts as available.
     */
    override fun isEffectAvailable(effect: ArEffect): Boolean {
        return when (effect.name) {
            "Background" -> FenriroLicenseManager.getLicense().supportsBgSeparation
            else -> true
        }
    }

    /**
     * Example: the path effects/XYScanner/ is trimmed to effects/XYScanner, giving the segment
     * XYScanner and a scanner provider built from a copy of the info with touches enabled. An
     * empty path makes last() throw.
     */
    override fun createProvider(arEffectInfo: ArEffectInfo): EffectPlayerActionDataProvider {
        release()
        // Drop a trailing slash so the last path segment is the effect name
        val path = arEffectInfo.path.let { if (it.last().toString() == SLASH) it.substring(0, it.length-1) else it }
        return when (path.substringAfterLast(SLASH)) {
            "XYScanner" -> ScannerActionDataProvider(arEffectInfo.copy(usesTouches = true))
            "Background" -> BackgroundSeparationActionDataProvider(
                context,
                arEffectInfo,
                storageEffectsDir,
                imageConverter
            )
            else -> DefaultActionDataProvider(arEffectInfo)
        }.also { currentProvider = it }
    }

    /**
     * Calls release only on providers that implement ReleasableObject; any other provider is just
     * dropped.
     */
    override fun release() {
        currentProvider?.let {
            if (it is ReleasableObject) {
                it.release()
            }
        }
        currentProvider = null
    }

}
