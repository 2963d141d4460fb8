package com.fenriro.sdk.ve.di

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.DefaultAREffectPlayerProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.HardwareClassProviderImpl
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.BaseCacheCleanerWorker
import com.fenriro.sdk.core.data.CacheCleanerWorker
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProviderImpl
import com.fenriro.sdk.manager.FenriroSdkManager
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutApiServiceImpl
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepositoryImpl
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkProviderImpl
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.GifFramesCache
import com.fenriro.sdk.ve.media.GifFramesCacheImpl
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFprobe
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.processing.GifMakerDefaultImpl
import com.fenriro.sdk.ve.processing.MobileFFmpegCustomImpl
import com.fenriro.sdk.ve.processing.MobileFFprobeCustomImpl
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.render.MaskRendererFactory

/**
 * Every block follows the same sequence: build the definition, pass it to module.f, pass it to
 * module.g only when module.e() is true, then hand it to sg.e_2. Singleton entries are wrapped
 * with ug.e_2 and Factory entries with ug.a_2. Keep this pairing and order when adding an entry.
 */
internal object VeSdkKoinModuleModule1 : (wg.a_2) -> Unit {
    override fun invoke(module: wg.a_2) {
        val scopeRegistry = zg.c_2.e

        val themeProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), ThemeProvider::class, null, { ThemeProvider() }, sg.d_2.Singleton, emptyList()))
        module.f(themeProviderFactory)
        if (module.e()) {
            module.g(themeProviderFactory)
        }
        sg.e_2(module, themeProviderFactory)

        val aspectRatioProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AspectRatioProvider::class, null, { AspectRatioProvider(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(aspectRatioProviderFactory)
        if (module.e()) {
            module.g(aspectRatioProviderFactory)
        }
        sg.e_2(module, aspectRatioProviderFactory)

        val hardwareClassProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), HardwareClassProvider::class, null, { HardwareClassProviderImpl(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(hardwareClassProviderFactory)
        // created at start
        module.g(hardwareClassProviderFactory)
        sg.e_2(module, hardwareClassProviderFactory)

        val mediaResolutionProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), MediaResolutionProvider::class, null, { MediaResolutionProvider(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(mediaResolutionProviderFactory)
        if (module.e()) {
            module.g(mediaResolutionProviderFactory)
        }
        sg.e_2(module, mediaResolutionProviderFactory)

        // This uses instance.Factory instead of sg.d_2.Singleton and skips the module.e() check
        // that every Singleton here goes through. The second argument is resolved by the "IO"
        // qualifier, which must match a definition registered under that exact string.
        val connectionManagerFactory = ug.a_2(sg.a_2(scopeRegistry.a(), ConnectionManager::class, null, { ConnectionManager(get(), get(yg.b_2.b("IO"))) }, instance.Factory, emptyList()))
        module.f(connectionManagerFactory)
        sg.e_2(module, connectionManagerFactory)

        val mediaSizeResolverFactory = ug.e_2(sg.a_2(scopeRegistry.a(), MediaSizeResolver::class, null, { MediaSizeResolver.MediaSizeResolverImpl() }, sg.d_2.Singleton, emptyList()))
        module.f(mediaSizeResolverFactory)
        if (module.e()) {
            module.g(mediaSizeResolverFactory)
        }
        sg.e_2(module, mediaSizeResolverFactory)

        // This is a Factory entry like ConnectionManager, but its dependency is resolved by the
        // "Default" qualifier rather than "IO".
        val videoDecoderFactoryFactory = ug.a_2(sg.a_2(scopeRegistry.a(), VideoDecoderFactory::class, null, { VideoDecoderFactory(get(yg.b_2.b("Default"))) }, instance.Factory, emptyList()))
        module.f(videoDecoderFactoryFactory)
        sg.e_2(module, videoDecoderFactoryFactory)

        // DefaultAREffectPlayerProvider is referenced without a constructor call, so every
        // resolution returns that same object.
        val arEffectPlayerProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AREffectPlayerProvider::class, null, { DefaultAREffectPlayerProvider }, sg.d_2.Singleton, emptyList()))
        module.f(arEffectPlayerProviderFactory)
        if (module.e()) {
            module.g(arEffectPlayerProviderFactory)
        }
        sg.e_2(module, arEffectPlayerProviderFactory)

        // This depends on a Context definition. The resolver is read from it once and then kept as
        // a singleton.
        val contentResolverFactory = ug.e_2(sg.a_2(scopeRegistry.a(), ContentResolver::class, null, { get<Context>().contentResolver }, sg.d_2.Singleton, emptyList()))
        module.f(contentResolverFactory)
        if (module.e()) {
            module.g(contentResolverFactory)
        }
        sg.e_2(module, contentResolverFactory)

        // "notification" is the Android system service name for NotificationManager. If
        // getSystemService returns null, the cast to the non-null type throws when the singleton
        // is first created.
        val notificationManagerFactory = ug.e_2(sg.a_2(scopeRegistry.a(), NotificationManager::class, null, { get<Context>().getSystemService("notification") as NotificationManager }, sg.d_2.Singleton, emptyList()))
        module.f(notificationManagerFactory)
        if (module.e()) {
            module.g(notificationManagerFactory)
        }
        sg.e_2(module, notificationManagerFactory)

        val uriHelperFactory = ug.e_2(sg.a_2(scopeRegistry.a(), UriHelper::class, null, { UriHelper(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(uriHelperFactory)
        if (module.e()) {
            module.g(uriHelperFactory)
        }
        sg.e_2(module, uriHelperFactory)

        val maskRendererFactoryFactory = ug.e_2(sg.a_2(scopeRegistry.a(), IMaskRendererFactory::class, null, { MaskRendererFactory(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(maskRendererFactoryFactory)
        if (module.e()) {
            module.g(maskRendererFactoryFactory)
        }
        sg.e_2(module, maskRendererFactoryFactory)

        val watermarkProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), WatermarkProvider::class, null, { WatermarkProviderImpl(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(watermarkProviderFactory)
        if (module.e()) {
            module.g(watermarkProviderFactory)
        }
        sg.e_2(module, watermarkProviderFactory)

        val compatibilityDetectorFactory = ug.e_2(sg.a_2(scopeRegistry.a(), SDKCompatibilityDetector::class, null, { SDKCompatibilityDetector(get(), get()) }, sg.d_2.Singleton, emptyList()))
        module.f(compatibilityDetectorFactory)
        if (module.e()) {
            module.g(compatibilityDetectorFactory)
        }
        sg.e_2(module, compatibilityDetectorFactory)

        val mediaFileNameHelperFactory = ug.e_2(sg.a_2(scopeRegistry.a(), MediaFileNameHelper::class, null, { MediaFileNameHelper() }, sg.d_2.Singleton, emptyList()))
        module.f(mediaFileNameHelperFactory)
        if (module.e()) {
            module.g(mediaFileNameHelperFactory)
        }
        sg.e_2(module, mediaFileNameHelperFactory)

        val autoCutThemesJsonParserFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AutoCutThemesJsonParser::class, null, { AutoCutThemesJsonParser(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(autoCutThemesJsonParserFactory)
        if (module.e()) {
            module.g(autoCutThemesJsonParserFactory)
        }
        sg.e_2(module, autoCutThemesJsonParserFactory)

        val autoCutApiServiceFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AutoCutApiService::class, null, { AutoCutApiServiceImpl(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(autoCutApiServiceFactory)
        if (module.e()) {
            module.g(autoCutApiServiceFactory)
        }
        sg.e_2(module, autoCutApiServiceFactory)

        val autoCutDataSourceFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AutoCutDataSource::class, null, { AutoCutDataSource(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(autoCutDataSourceFactory)
        if (module.e()) {
            module.g(autoCutDataSourceFactory)
        }
        sg.e_2(module, autoCutDataSourceFactory)

        val autoCutConfigFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AutoCutConfig::class, null, { AutoCutConfig() }, sg.d_2.Singleton, emptyList()))
        module.f(autoCutConfigFactory)
        if (module.e()) {
            module.g(autoCutConfigFactory)
        }
        sg.e_2(module, autoCutConfigFactory)

        val autoCutConfiguredQualifier: yg.c_2 = yg.b_2.b("autoCutConfigured")
        // The flag is true exactly when getThemesSettings returns non-null. It is registered with
        // sg.d_2.Singleton, so the check runs once and later changes to the settings are not
        // reflected. It is looked up as Boolean only together with the "autoCutConfigured"
        // qualifier.
        val autoCutConfiguredFactory = ug.e_2(sg.a_2(scopeRegistry.a(), Boolean::class, autoCutConfiguredQualifier, { get<AutoCutDataSource>().getThemesSettings(get()) != null }, sg.d_2.Singleton, emptyList()))
        module.f(autoCutConfiguredFactory)
        if (module.e()) {
            module.g(autoCutConfiguredFactory)
        }
        sg.e_2(module, autoCutConfiguredFactory)

        // AutoCutThemesRepositoryImpl needs four resolved dependencies. The AutoCut parser,
        // service, data source and config registered above are the likely providers, but each type
        // must resolve uniquely by type.
        val autoCutThemesRepositoryFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AutoCutThemesRepository::class, null, { AutoCutThemesRepositoryImpl(get(), get(), get(), get()) }, sg.d_2.Singleton, emptyList()))
        module.f(autoCutThemesRepositoryFactory)
        if (module.e()) {
            module.g(autoCutThemesRepositoryFactory)
        }
        sg.e_2(module, autoCutThemesRepositoryFactory)

        val storageProviderFactoryFactory = ug.e_2(sg.a_2(scopeRegistry.a(), StorageProviderFactory::class, null, { StorageProviderFactory(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(storageProviderFactoryFactory)
        if (module.e()) {
            module.g(storageProviderFactoryFactory)
        }
        sg.e_2(module, storageProviderFactoryFactory)

        val sessionParamsProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), SessionParamsProvider::class, null, { SessionParamsProvider(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(sessionParamsProviderFactory)
        if (module.e()) {
            module.g(sessionParamsProviderFactory)
        }
        sg.e_2(module, sessionParamsProviderFactory)

        val objectToFileManagerFactory = ug.e_2(sg.a_2(scopeRegistry.a(), ObjectToFileManager::class, null, { ObjectToFileManager() }, sg.d_2.Singleton, emptyList()))
        module.f(objectToFileManagerFactory)
        if (module.e()) {
            module.g(objectToFileManagerFactory)
        }
        sg.e_2(module, objectToFileManagerFactory)

        val aspectsProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), AspectsProvider::class, null, { AspectsProvider() }, sg.d_2.Singleton, emptyList()))
        module.f(aspectsProviderFactory)
        if (module.e()) {
            module.g(aspectsProviderFactory)
        }
        sg.e_2(module, aspectsProviderFactory)

        val analyticsEventConverterFactory = ug.e_2(sg.a_2(scopeRegistry.a(), InternalSdkAnalytics.InternalAnalyticsEventConverter::class, null, { InternalSdkAnalytics.InternalAnalyticsEventConverter() }, sg.d_2.Singleton, emptyList()))
        module.f(analyticsEventConverterFactory)
        if (module.e()) {
            module.g(analyticsEventConverterFactory)
        }
        sg.e_2(module, analyticsEventConverterFactory)

        val ffmpegFactory = ug.e_2(sg.a_2(scopeRegistry.a(), FFmpeg::class, null, { MobileFFmpegCustomImpl(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(ffmpegFactory)
        if (module.e()) {
            module.g(ffmpegFactory)
        }
        sg.e_2(module, ffmpegFactory)

        val ffprobeFactory = ug.e_2(sg.a_2(scopeRegistry.a(), FFprobe::class, null, { MobileFFprobeCustomImpl(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(ffprobeFactory)
        if (module.e()) {
            module.g(ffprobeFactory)
        }
        sg.e_2(module, ffprobeFactory)

        // ImageSaverHelper is a singleton, yet it also takes the "IO"-qualified dependency. Only
        // ConnectionManager, DurationHelper and the duration extractors share that qualifier.
        val imageSaverHelperFactory = ug.e_2(sg.a_2(scopeRegistry.a(), ImageSaverHelper::class, null, { ImageSaverHelper(get(), get(yg.b_2.b("IO"))) }, sg.d_2.Singleton, emptyList()))
        module.f(imageSaverHelperFactory)
        if (module.e()) {
            module.g(imageSaverHelperFactory)
        }
        sg.e_2(module, imageSaverHelperFactory)

        // GifMaker is a Factory, so every lookup builds a fresh GifMakerDefaultImpl instead of
        // sharing one.
        val gifMakerFactory = ug.a_2(sg.a_2(scopeRegistry.a(), GifMaker::class, null, { GifMakerDefaultImpl(get()) }, instance.Factory, emptyList()))
        module.f(gifMakerFactory)
        sg.e_2(module, gifMakerFactory)

        val videoDrawParamsFactory = ug.e_2(sg.a_2(scopeRegistry.a(), VideoDrawParams::class, null, { VideoDrawParams() }, sg.d_2.Singleton, emptyList()))
        module.f(videoDrawParamsFactory)
        if (module.e()) {
            module.g(videoDrawParamsFactory)
        }
        sg.e_2(module, videoDrawParamsFactory)

        val watermarkBuilderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), WatermarkBuilder::class, null, { WatermarkBuilder(get(), get(), get()) }, sg.d_2.Singleton, emptyList()))
        module.f(watermarkBuilderFactory)
        if (module.e()) {
            module.g(watermarkBuilderFactory)
        }
        sg.e_2(module, watermarkBuilderFactory)

        // DurationHelper is a Factory, while the qualified DurationExtractor entries below are
        // singletons, even though both take the "IO" dependency.
        val durationHelperFactory = ug.a_2(sg.a_2(scopeRegistry.a(), DurationHelper::class, null, { DurationHelper(get(), get(yg.b_2.b("IO"))) }, instance.Factory, emptyList()))
        module.f(durationHelperFactory)
        sg.e_2(module, durationHelperFactory)

        val videoDurationExtractorQualifier: yg.c_2 = yg.b_2.b("videoDurationExtractor")
        // The video and audio extractors are built with identical arguments and differ only by
        // qualifier. A lookup must pass "videoDurationExtractor" or "audioDurationExtractor" to
        // pick one. The third argument is always null here.
        val videoDurationExtractorFactory = ug.e_2(sg.a_2(scopeRegistry.a(), DurationExtractor::class, videoDurationExtractorQualifier, { DurationExtractor(get(), get(), null, get(yg.b_2.b("IO"))) }, sg.d_2.Singleton, emptyList()))
        module.f(videoDurationExtractorFactory)
        if (module.e()) {
            module.g(videoDurationExtractorFactory)
        }
        sg.e_2(module, videoDurationExtractorFactory)

        val audioDurationExtractorQualifier: yg.c_2 = yg.b_2.b("audioDurationExtractor")
        val audioDurationExtractorFactory = ug.e_2(sg.a_2(scopeRegistry.a(), DurationExtractor::class, audioDurationExtractorQualifier, { DurationExtractor(get(), get(), null, get(yg.b_2.b("IO"))) }, sg.d_2.Singleton, emptyList()))
        module.f(audioDurationExtractorFactory)
        if (module.e()) {
            module.g(audioDurationExtractorFactory)
        }
        sg.e_2(module, audioDurationExtractorFactory)

        val videoDataValidatorQualifier: yg.c_2 = yg.b_2.b("videoDataValidator")
        // Only the video validator receives this four-extension set; the image validator below is
        // built without it. Both share the MediaDataGalleryValidator type, so the
        // "videoDataValidator" and "imageDataValidator" qualifiers are what tell them apart.
        val videoDataValidatorFactory = ug.e_2(sg.a_2(scopeRegistry.a(), MediaDataGalleryValidator::class, videoDataValidatorQualifier, { MediaDataGalleryValidator(get(), setOf("wmv", "flv", "3gp", "mkv")) }, sg.d_2.Singleton, emptyList()))
        module.f(videoDataValidatorFactory)
        if (module.e()) {
            module.g(videoDataValidatorFactory)
        }
        sg.e_2(module, videoDataValidatorFactory)

        val imageDataValidatorQualifier: yg.c_2 = yg.b_2.b("imageDataValidator")
        // Because no extension set is passed here, the image validator is configured differently
        // from the video validator, even though both have the same type.
        val imageDataValidatorFactory = ug.e_2(sg.a_2(scopeRegistry.a(), MediaDataGalleryValidator::class, imageDataValidatorQualifier, { MediaDataGalleryValidator(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(imageDataValidatorFactory)
        if (module.e()) {
            module.g(imageDataValidatorFactory)
        }
        sg.e_2(module, imageDataValidatorFactory)

        val cacheRegistryInitializerQualifier: yg.c_2 = yg.b_2.b("cacheRegistryInitializer")
        // The registered value is a Pair holding CacheCleanerWorker's class twice. Its purpose is
        // the callback passed to bh.a_2.b below, which gives this pair to
        // BaseCacheCleanerWorker.setWorker. This entry also always reaches module.g rather than
        // depending on module.e().
        val cacheRegistryInitializerFactory = ug.e_2(sg.a_2(scopeRegistry.a(), Pair::class, cacheRegistryInitializerQualifier, { CacheCleanerWorker::class to CacheCleanerWorker::class }, sg.d_2.Singleton, emptyList()))
        module.f(cacheRegistryInitializerFactory)
        // created at start
        module.g(cacheRegistryInitializerFactory)
        // sg.e_2 returns the value that bh.a_2.b receives, and the callback gets the registered
        // pair as registry.
        bh.a_2.b(sg.e_2(module, cacheRegistryInitializerFactory), { registry -> BaseCacheCleanerWorker.setWorker(registry) })

        val gifFramesCacheFactory = ug.e_2(sg.a_2(scopeRegistry.a(), GifFramesCache::class, null, { GifFramesCacheImpl(get()) }, sg.d_2.Singleton, emptyList()))
        module.f(gifFramesCacheFactory)
        if (module.e()) {
            module.g(gifFramesCacheFactory)
        }
        sg.e_2(module, gifFramesCacheFactory)

        // GifDecoderProviderImpl takes three dependencies; the gif-decoder initializer below needs
        // this definition to resolve.
        val gifDecoderProviderFactory = ug.e_2(sg.a_2(scopeRegistry.a(), GifDecoderProvider::class, null, { GifDecoderProviderImpl(get(), get(), get()) }, sg.d_2.Singleton, emptyList()))
        module.f(gifDecoderProviderFactory)
        if (module.e()) {
            module.g(gifDecoderProviderFactory)
        }
        sg.e_2(module, gifDecoderProviderFactory)

        val gifDecoderInitializerQualifier: yg.c_2 = yg.b_2.b("gifDecoderInitializer")
        // Unlike the blocks guarded by module.e(), this one always reaches module.g. The value is
        // Unit, so it exists only for the side effect in its lambda. That lambda hands the
        // GifDecoderProvider singleton to FenriroSdkManager, so it must be resolvable when this
        // runs.
        val gifDecoderInitializerFactory = ug.e_2(sg.a_2(scopeRegistry.a(), Unit::class, gifDecoderInitializerQualifier, { FenriroSdkManager.setGifDecoder(get<GifDecoderProvider>()) }, sg.d_2.Singleton, emptyList()))
        module.f(gifDecoderInitializerFactory)
        // created at start
        module.g(gifDecoderInitializerFactory)
        sg.e_2(module, gifDecoderInitializerFactory)
    }
}
