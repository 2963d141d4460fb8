/*
 * Starts Koin through the app's module installer and reads Koin's instance registry directly,
 * which is an internal API, hence the opt-in. Every key of the nine SDK modules must be present.
 * Every key of the app's own module must map to the app's definition, which shows the app module
 * overrode the SDK entries that share its keys. It then resolves the watermark and music-track
 * providers and looks up three qualified keys.
 */
package app.di

import android.content.Context
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.HostGLES20
import org.robolectric.annotation.Config
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.ve.flow.di.VeFlowKoinModule
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.definition.indexKey
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry
import org.robolectric.RobolectricTestRunner
import tracks.TrackContentFeatureProvider
import unnamed.AppWatermarkProvider

/**
 * Job A1: KoinModules starts Koin with every SDK module and the app's module last. The licence
 * stand-in refuses, so MyApplication skips this; the test installs the modules itself.
 */
@OptIn(KoinInternalApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class KoinModulesTest {

    @After
    fun stop() {
        // Koin is global, and starting it while it is already running fails, so each test stops it
        // afterwards.
        stopKoin()
    }

    @Test
    fun koinHoldsEverySdkModuleAndTheAppsEntriesWin() {
        // The Robolectric application context that the installer receives.
        val context = ApplicationProvider.getApplicationContext<Context>()
        KoinModules().installModules(context)
        // The map of index keys (type, qualifier and scope) to instance factories for everything
        // that was registered.
        val registered = GlobalContext.get().instanceRegistry.instances

        // Only presence is checked here: a later module may have replaced an SDK definition under
        // the same key.
        listOf(
            VeSdkKoinModule().module, VePlaybackSdkKoinModule().module, FenriroEffectPlayerKoinModule().module,
            ArCloudKoinModule().module, AudioBrowserKoinModule().module, GalleryKoinModule().module,
            VeExportKoinModule().module, VeUiSdkKoinModule().module, VeFlowKoinModule().module,
        ).forEach { module -> module.mappings.keys.forEach { assertTrue(it, registered.containsKey(it)) } }
        // The app's module came last: each of its keys is served by the app's own definition.
        KoinModules.ModuleHolder().module.mappings.forEach { (key, factory) ->
            assertSame(key, factory.beanDefinition.definition, registered.getValue(key).beanDefinition.definition)
        }
        // An unqualified type resolves to the app's implementation, which confirms the override
        // for a real lookup and not only in the map.
        assertTrue(GlobalContext.get().get<WatermarkProvider>() is AppWatermarkProvider)
        // Camera and editor music ask for "musicTrackProvider": the app's audio picker (A9).
        assertTrue(GlobalContext.get().get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) is TrackContentFeatureProvider)
        // The qualified entries of VeSdkKoinModuleModule1 and VeUiSdkKoinModuleModule1 are there.
        val root = GlobalContext.get().scopeRegistry.rootScope.scopeQualifier
        // indexKey builds the key in the same form Koin uses, so a qualified definition in the
        // root scope can be found without resolving it.
        assertTrue(registered.containsKey(indexKey(DurationExtractor::class, named("videoDurationExtractor"), root)))
        // Long::class here is Kotlin's Long, matching how a Kotlin module declares the definition.
        assertTrue(registered.containsKey(indexKey(Long::class, named("taskDelayMs"), root)))
        assertTrue(registered.containsKey(indexKey(String::class, named("giphyRating"), root)))
    }
}
