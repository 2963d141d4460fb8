package app.di

import android.content.Context
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.flow.di.VeFlowKoinModule
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

/**
 * The Koin app declaration that KoinModules starts Koin with: it gives Koin the Android context and
 * loads the SDK's modules, then the app's own module last, so that the app's entries take the place
 * of the SDK's defaults. The gallery comes after the UI SDK, whose empty gallery providers it
 * replaces, and the effect player after the AR cloud, whose blank cloud address the licence's replaces.
 */
class SdkInitAction(private val applicationContext: Context) : (KoinApplication) -> Unit {

    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.androidContext(applicationContext)
        koinApplication.modules(
            VeSdkKoinModule().module,
            VePlaybackSdkKoinModule().module,
            ArCloudKoinModule().module,
            FenriroEffectPlayerKoinModule().module,
            AudioBrowserKoinModule().module,
            VeExportKoinModule().module,
            VeUiSdkKoinModule().module,
            GalleryKoinModule().module,
            VeFlowKoinModule().module,
            KoinModules.ModuleHolder().module
        )
    }
}
