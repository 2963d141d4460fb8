/*
 * Koin module that chooses effect-player and utility implementations by checking whether both the
 * device hardware class and the license support face AR. Three license values are registered under
 * names. Singles are created on first lookup, so the license is read when something first resolves
 * them. When support holds, the full AR provider and a factory-built utility manager are used;
 * otherwise SimpleEffectPlayerManager and EmptyUtilityManager.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.getSupportsFaceAR
import com.fenriro.sdk.core.license.FenriroLicenseManager
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module which registers all dependencies related to Fenriro Effect Player
 */
class FenriroEffectPlayerKoinModule {

    val module: Module = module {
        single<AREffectPlayerProvider> {
            val hardwareClass = get<HardwareClassProvider>().provideHardwareClass()
            val licenseSupportsFaceAR = get<Boolean>(named("licenseSupportsFaceAR"))
            // Both must hold: capable hardware with a license value of false still falls back to
            // SimpleEffectPlayerManager.
            val supportsFaceAR = hardwareClass.getSupportsFaceAR() && licenseSupportsFaceAR

            if (supportsFaceAR) {
                // maxFace resolves the license value registered under maxFacesSupported below.
                FenriroAREffectPlayerProvider(
                    mediaSizeResolver = get(),
                    mediaResolutionProvider = get(),
                    aspectRatioProvider = get(),
                    maxFace = get(named("maxFacesSupported")),
                    utilityManager = get()
                )
            } else {
                SimpleEffectPlayerManager(
                    mediaSizeResolver = get(),
                    mediaResolutionProvider = get(),
                    aspectRatioProvider = get()
                )
            }
        }

        // Repeats the same check so this choice stays paired with the effect-player provider
        // choice above.
        single<EditorUtilityManager> {
            val hardwareClass = get<HardwareClassProvider>().provideHardwareClass()
            val licenseSupportsFaceAR = get<Boolean>(named("licenseSupportsFaceAR"))
            val supportsFaceAR = hardwareClass.getSupportsFaceAR() && licenseSupportsFaceAR

            if (supportsFaceAR) {
                // Passes the license manager's token to the factory along with a resolved
                // dependency.
                FenriroClassFactory.createUtilityManager(get(), FenriroLicenseManager.token)
            } else {
                EmptyUtilityManager()
            }
        }

        single<ThemeProvider> {
            FenriroAutoCutThemeProvider()
        }

        single(named("arEffectsCloudUrl")) {
            // Falls back to an empty string when the license gives no cloud URL, so consumers
            // always receive a non-null String.
            FenriroLicenseManager.getLicense().getArCloudUrl() ?: ""
        }

        single(named("licenseSupportsFaceAR")) {
            FenriroLicenseManager.getLicense().getSupportsFaceAR()
        }

        // Read by the AR provider as its maximum face count.
        single(named("maxFacesSupported")) {
            FenriroLicenseManager.getLicense().getMaxFaces()
        }
    }
}
