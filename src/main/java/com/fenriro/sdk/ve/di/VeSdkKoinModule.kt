/*
 * Collects the SDK's dependency definitions into one Koin module, each registered with single.
 * Koin builds each one lazily on first request and then reuses that instance within the container.
 * Every lambda forwards its Scope (this) and ParametersHolder (it) to a definition object, which
 * resolves its own dependencies with get, so the order of lines here does not affect resolution.
 * Registrations are keyed by type, so this unqualified Boolean entry is what any unqualified
 * get<Boolean>() receives.
 */
package com.fenriro.sdk.ve.di

import android.app.NotificationManager
import org.koin.dsl.module
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFprobe
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import org.koin.core.module.Module

/**
 * Callers load module into a Koin application. Constructing VeSdkKoinModule only builds the list
 * of definitions and creates none of the services.
 */
class VeSdkKoinModule {
    val module: Module = module {
        single<UriHelper> { UriHelperDefinition(this, it) }
        single<IMaskRendererFactory> { MaskRendererFactoryDefinition(this, it) }
        single<ThemeProvider> { ThemeProviderDefinition(this, it) }
        single<WatermarkProvider> { WatermarkProviderDefinition(this, it) }
        single<AspectRatioProvider> { AspectRatioProviderDefinition(this, it) }
        single<SDKCompatibilityDetector> { SdkCompatibilityDetectorDefinition(this, it) }
        single<MediaFileNameHelper> { MediaFileNameHelperDefinition(this, it) }
        single<AspectsProvider> { AspectsProviderDefinition(this, it) }
        single<InternalSdkAnalytics.InternalAnalyticsEventConverter> {
            AnalyticsEventConverterDefinition(this, it)
        }

        single<AutoCutApiService> { AutoCutApiServiceDefinition(this, it) }
        single<AutoCutDataSource> { AutoCutDataSourceDefinition(this, it) }
        single<AutoCutConfig> { AutoCutConfigDefinition(this, it) }
        // Holds whether the AutoCut configuration is non-empty. Being a single, the value is
        // computed once on first request and then kept for the life of the container.
        single<Boolean> { AutoCutConfigNotEmptyDefinition(this, it) }
        single<AutoCutThemesJsonParser> { AutoCutThemesJsonParserDefinition(this, it) }
        single<AutoCutThemesRepository> { AutoCutThemesRepositoryDefinition(this, it) }
        single<NotificationManager> { NotificationManagerDefinition(this, it) }
        single<StorageProviderFactory> { StorageProviderFactoryDefinition(this, it) }
        single<ObjectToFileManager> { ObjectToFileManagerDefinition(this, it) }
        single<SessionParamsProvider> { SessionParamsProviderDefinition(this, it) }

        // The FFmpeg and FFprobe wrappers each take the Android context, so androidContext must be
        // registered before either is first resolved.
        single<FFmpeg> { FFmpegDefinition(this, it) }
        single<FFprobe> { FFprobeDefinition(this, it) }
        // The rest of the SDK's definitions and the qualified ones other code asks for.
        VeSdkKoinModuleModule1(this)
    }
}
