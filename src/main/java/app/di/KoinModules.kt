/*
 * Declares the app's Koin module, mapping each SDK interface to an app-side factory object, and
 * starts Koin from an application context. Single definitions keep one instance per container
 * while factory definitions build a new one on each request, so singles such as ExportFlowManager
 * are shared by everything that resolves them.
 */
package app.di

import android.content.Context
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

class KoinModules {

    /**
     * The module is a property initialiser, so each ModuleHolder instance builds its own module
     * value.
     */
    internal class ModuleHolder {
        val module = module {
            factory(definition = CameraMuteMicFactory)
            single(definition = PublishManagerFactory)
            single(definition = CameraConfigFactory)
            factory(definition = WatermarkProviderFactory)
            single(definition = PlainInstanceFactory)
            single(definition = ExportFlowManagerFactory)
            factory(definition = ExportParamsProviderFactory)
            single(definition = ArEffectsRepositoryProviderFactory)
            // The SDK's screens ask for music under this name; the app's picker takes the SDK default's place.
            single(named("musicTrackProvider"), definition = ContentFeatureProviderFactory)
            single(definition = CoverProviderFactory)
            single(definition = CameraTimerActionProviderFactory)
            single(definition = AspectRatioProviderFactory)
            single(definition = SharingActionHandlerFactory)
            single(definition = EditorConfigFactory)
        }
    }

    /**
     * Koin's startKoin throws if a Koin application is already started, so this should run only
     * once per process.
     */
    fun installModules(applicationContext: Context) {
        startKoin(SdkInitAction(applicationContext))
    }
}
