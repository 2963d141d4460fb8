// rootScopeQualifier and _createdAtStart are Koin @PublishedApi internals that its inline single/factory DSL expands to.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.ve.di

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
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
import com.fenriro.sdk.manager.FenriroSdkManager
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.GifFramesCache
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFprobe
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry
import org.koin.dsl.onClose

/**
 * Every block follows the same sequence: build the definition, pass it to
 * module.indexPrimaryType, pass it to module.prepareForCreationAtStart only when
 * module._createdAtStart is true, then hand it to KoinDefinition. Singleton entries are wrapped
 * with SingleInstanceFactory and Factory entries with FactoryInstanceFactory. Keep this pairing
 * and order when adding an entry.
 */
internal object VeSdkKoinModuleModule1 : (Module) -> Unit {
    /**
     * Each call only registers entries in the module it is given and returns. No instance is built
     * here. The entries marked for creation at start are handed to the module, and Koin builds
     * them when it loads the module. Because the object has the (Module) -> Unit shape, it can be
     * passed wherever a module declaration lambda is expected.
     */
    override fun invoke(module: Module) {
        // The companion provides rootScopeQualifier, which every entry below uses as its scope
        // qualifier. So all of them belong to the root scope, and every index key built by
        // indexPrimaryType includes that qualifier.
        val scopeRegistry = ScopeRegistry.Companion

        // The BeanDefinition arguments are, in order: the scope qualifier, the primary type, the
        // qualifier, the lambda run on creation, the kind and the secondary types. The qualifier
        // is null here, so the entry is looked up by type alone. The lambda gets the resolving
        // Scope as this and the ParametersHolder as it. With an empty secondary list, only
        // ThemeProvider itself resolves the entry, not any supertype.
        val themeProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, ThemeProvider::class, null, { ThemeProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        // indexPrimaryType stores the factory under a key built from the primary type, the
        // qualifier and the scope qualifier. Entries that share a type therefore need distinct
        // qualifiers so their keys differ, as the DurationExtractor and MediaDataGalleryValidator
        // pairs further down rely on.
        module.indexPrimaryType(themeProviderFactory)
        // _createdAtStart reflects the createdAtStart flag given to the module as a whole. When it
        // is false, this singleton is first built on the first lookup of ThemeProvider. When it is
        // true, Koin builds it while loading modules, so a failure in its definition shows up at
        // load time.
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(themeProviderFactory)
        }
        // KoinDefinition pairs the module with the factory, which is what options such as onClose
        // attach through, as the cache-registry entry further down does.
        KoinDefinition(module, themeProviderFactory)

        val aspectRatioProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AspectRatioProvider::class, null, { AspectRatioProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(aspectRatioProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(aspectRatioProviderFactory)
        }
        KoinDefinition(module, aspectRatioProviderFactory)

        // Unlike its neighbours, this singleton is always queued for creation at start.
        // HardwareClassProvider is built when Koin loads the modules whatever flag the module has,
        // and anything its definition resolves is built at that moment too.
        val hardwareClassProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, HardwareClassProvider::class, null, { HardwareClassProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(hardwareClassProviderFactory)
        // created at start
        module.prepareForCreationAtStart(hardwareClassProviderFactory)
        KoinDefinition(module, hardwareClassProviderFactory)

        // Like the other SingleInstanceFactory entries here, MediaResolutionProvider is built at
        // most once per running Koin instance, and later lookups return the cached object.
        val mediaResolutionProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, MediaResolutionProvider::class, null, { MediaResolutionProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(mediaResolutionProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(mediaResolutionProviderFactory)
        }
        KoinDefinition(module, mediaResolutionProviderFactory)

        // This uses Kind.Factory instead of Kind.Singleton and skips the module._createdAtStart
        // check that every Singleton here goes through. It needs the Android context of the scope.
        val connectionManagerFactory = FactoryInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, ConnectionManager::class, null, { ConnectionManagerDefinition(this, it) }, Kind.Factory, emptyList()))
        // prepareForCreationAtStart accepts only a SingleInstanceFactory, and a
        // FactoryInstanceFactory keeps no instance. So a new ConnectionManager is built on each
        // lookup and Koin holds no reference to it afterwards.
        module.indexPrimaryType(connectionManagerFactory)
        KoinDefinition(module, connectionManagerFactory)

        // The lambda ignores both the scope and the parameters and constructs
        // MediaSizeResolverImpl directly. This entry therefore needs no other definition to be
        // present, and consumers asking for MediaSizeResolver get the implementation without
        // naming its class.
        val mediaSizeResolverFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, MediaSizeResolver::class, null, { MediaSizeResolver.MediaSizeResolverImpl() }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(mediaSizeResolverFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(mediaSizeResolverFactory)
        }
        KoinDefinition(module, mediaSizeResolverFactory)

        // This is a Factory entry like ConnectionManager.
        val videoDecoderFactoryFactory = FactoryInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, VideoDecoderFactory::class, null, { VideoDecoderFactoryDefinition(this, it) }, Kind.Factory, emptyList()))
        // Two consumers resolving VideoDecoderFactory each receive their own instance, and nothing
        // here keeps either of them.
        module.indexPrimaryType(videoDecoderFactoryFactory)
        KoinDefinition(module, videoDecoderFactoryFactory)

        // The effect player manager is built from the size resolver, resolution provider and
        // aspect-ratio provider registered in this module.
        val arEffectPlayerProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AREffectPlayerProvider::class, null, { AREffectPlayerProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        // Registration order inside the module does not limit resolution, since dependencies are
        // looked up only when the instance is built. What matters is that every type the
        // definition resolves is registered in some loaded module by then.
        module.indexPrimaryType(arEffectPlayerProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(arEffectPlayerProviderFactory)
        }
        KoinDefinition(module, arEffectPlayerProviderFactory)

        // The Context comes from outside this file. With Kind.Singleton, the ContentResolver read
        // from it is taken once and cached, so every consumer shares the resolver of that first
        // Context. If no Context is registered, the first lookup fails, or module loading fails
        // when the module is created at start.
        val contentResolverFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, ContentResolver::class, null, { get<Context>().contentResolver }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(contentResolverFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(contentResolverFactory)
        }
        KoinDefinition(module, contentResolverFactory)

        // "notification" is the value of Context.NOTIFICATION_SERVICE. The cast targets a non-null
        // type, so a null result from getSystemService would make the first lookup throw instead
        // of yielding a null NotificationManager.
        val notificationManagerFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, NotificationManager::class, null, { get<Context>().getSystemService("notification") as NotificationManager }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(notificationManagerFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(notificationManagerFactory)
        }
        KoinDefinition(module, notificationManagerFactory)

        val uriHelperFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, UriHelper::class, null, { UriHelperDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(uriHelperFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(uriHelperFactory)
        }
        KoinDefinition(module, uriHelperFactory)

        // The entry is keyed by the interface IMaskRendererFactory. Because the secondary type
        // list is empty, the concrete class produced by MaskRendererFactoryDefinition is not
        // indexed, and consumers must ask for the interface.
        val maskRendererFactoryFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, IMaskRendererFactory::class, null, { MaskRendererFactoryDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(maskRendererFactoryFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(maskRendererFactoryFactory)
        }
        KoinDefinition(module, maskRendererFactoryFactory)

        val watermarkProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, WatermarkProvider::class, null, { WatermarkProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(watermarkProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(watermarkProviderFactory)
        }
        KoinDefinition(module, watermarkProviderFactory)

        // Only the class literal SDKCompatibilityDetector decides the lookup key. The name of the
        // definition function has no effect on how consumers find this entry.
        val compatibilityDetectorFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, SDKCompatibilityDetector::class, null, { SdkCompatibilityDetectorDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(compatibilityDetectorFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(compatibilityDetectorFactory)
        }
        KoinDefinition(module, compatibilityDetectorFactory)

        // MediaFileNameHelper is constructed with no arguments and resolves nothing, so creating
        // it, eagerly or lazily, cannot fail on a missing definition.
        val mediaFileNameHelperFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, MediaFileNameHelper::class, null, { MediaFileNameHelper() }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(mediaFileNameHelperFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(mediaFileNameHelperFactory)
        }
        KoinDefinition(module, mediaFileNameHelperFactory)

        // AutoCutThemesJsonParser opens the AutoCut group of entries that runs down to
        // AutoCutThemesRepository. A failure while building any of them surfaces at the first
        // lookup of the entry that needs it, or at module load when the module is created at
        // start.
        val autoCutThemesJsonParserFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AutoCutThemesJsonParser::class, null, { AutoCutThemesJsonParserDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(autoCutThemesJsonParserFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(autoCutThemesJsonParserFactory)
        }
        KoinDefinition(module, autoCutThemesJsonParserFactory)

        val autoCutApiServiceFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AutoCutApiService::class, null, { AutoCutApiServiceDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(autoCutApiServiceFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(autoCutApiServiceFactory)
        }
        KoinDefinition(module, autoCutApiServiceFactory)

        val autoCutDataSourceFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AutoCutDataSource::class, null, { AutoCutDataSourceDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(autoCutDataSourceFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(autoCutDataSourceFactory)
        }
        KoinDefinition(module, autoCutDataSourceFactory)

        // AutoCutConfig is a singleton, so the one config object built here is the one every
        // consumer of AutoCutConfig receives.
        val autoCutConfigFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AutoCutConfig::class, null, { AutoCutConfigDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(autoCutConfigFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(autoCutConfigFactory)
        }
        KoinDefinition(module, autoCutConfigFactory)

        // named builds a StringQualifier that is compared by its string value. The lookup site
        // must pass exactly "autoCutConfigured", or Koin finds no matching definition.
        val autoCutConfiguredQualifier: StringQualifier = named("autoCutConfigured")
        // The flag is true exactly when the AutoCutConfig is not empty. It is registered with
        // Kind.Singleton, so the check runs once and later changes to the settings are not
        // reflected. It is looked up as Boolean only together with the "autoCutConfigured"
        // qualifier.
        val autoCutConfiguredFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, Boolean::class, autoCutConfiguredQualifier, { AutoCutConfigNotEmptyDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(autoCutConfiguredFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(autoCutConfiguredFactory)
        }
        KoinDefinition(module, autoCutConfiguredFactory)

        // AutoCutThemesRepository needs three resolved dependencies: the ThemeProvider, the
        // AutoCut parser and the data source registered above, each resolved by type.
        val autoCutThemesRepositoryFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AutoCutThemesRepository::class, null, { AutoCutThemesRepositoryDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(autoCutThemesRepositoryFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(autoCutThemesRepositoryFactory)
        }
        KoinDefinition(module, autoCutThemesRepositoryFactory)

        val storageProviderFactoryFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, StorageProviderFactory::class, null, { StorageProviderFactoryDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(storageProviderFactoryFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(storageProviderFactoryFactory)
        }
        KoinDefinition(module, storageProviderFactoryFactory)

        val sessionParamsProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, SessionParamsProvider::class, null, { SessionParamsProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(sessionParamsProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(sessionParamsProviderFactory)
        }
        KoinDefinition(module, sessionParamsProviderFactory)

        val objectToFileManagerFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, ObjectToFileManager::class, null, { ObjectToFileManagerDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(objectToFileManagerFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(objectToFileManagerFactory)
        }
        KoinDefinition(module, objectToFileManagerFactory)

        // AspectsProvider and AspectRatioProvider near the top are different types with different
        // keys, so a lookup of one never returns the other.
        val aspectsProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, AspectsProvider::class, null, { AspectsProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(aspectsProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(aspectsProviderFactory)
        }
        KoinDefinition(module, aspectsProviderFactory)

        // The key is the nested class InternalSdkAnalytics.InternalAnalyticsEventConverter itself.
        // Asking for InternalSdkAnalytics, or for any supertype, does not resolve this entry.
        val analyticsEventConverterFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, InternalSdkAnalytics.InternalAnalyticsEventConverter::class, null, { AnalyticsEventConverterDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(analyticsEventConverterFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(analyticsEventConverterFactory)
        }
        KoinDefinition(module, analyticsEventConverterFactory)

        val ffmpegFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, FFmpeg::class, null, { FFmpegDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(ffmpegFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(ffmpegFactory)
        }
        KoinDefinition(module, ffmpegFactory)

        val ffprobeFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, FFprobe::class, null, { FFprobeDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(ffprobeFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(ffprobeFactory)
        }
        KoinDefinition(module, ffprobeFactory)

        // ImageSaverHelper is a singleton built on the ObjectToFileManager registered above.
        val imageSaverHelperFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, ImageSaverHelper::class, null, { ImageSaverHelperDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(imageSaverHelperFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(imageSaverHelperFactory)
        }
        KoinDefinition(module, imageSaverHelperFactory)

        // GifMaker is a Factory, so every lookup builds a fresh GifMaker instead of
        // sharing one.
        val gifMakerFactory = FactoryInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, GifMaker::class, null, { GifMakerDefinition(this, it) }, Kind.Factory, emptyList()))
        module.indexPrimaryType(gifMakerFactory)
        KoinDefinition(module, gifMakerFactory)

        // VideoDrawParams is a singleton, so every consumer gets the same object, and anything
        // stored on it is seen by all of them for the life of the Koin instance.
        val videoDrawParamsFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, VideoDrawParams::class, null, { VideoDrawParamsDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(videoDrawParamsFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(videoDrawParamsFactory)
        }
        KoinDefinition(module, videoDrawParamsFactory)

        // WatermarkBuilder and the WatermarkProvider registered earlier are separate singletons
        // with separate keys. Each one is built at its own first lookup unless the module is
        // created at start.
        val watermarkBuilderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, WatermarkBuilder::class, null, { WatermarkBuilderDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(watermarkBuilderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(watermarkBuilderFactory)
        }
        KoinDefinition(module, watermarkBuilderFactory)

        // DurationHelper is a Factory, while the qualified DurationExtractor entries below are
        // singletons.
        val durationHelperFactory = FactoryInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, DurationHelper::class, null, { DurationHelperDefinition(this, it) }, Kind.Factory, emptyList()))
        module.indexPrimaryType(durationHelperFactory)
        KoinDefinition(module, durationHelperFactory)

        val videoDurationExtractorQualifier: StringQualifier = named("videoDurationExtractor")
        // The video and audio extractors differ only by the track kind they read (video here,
        // audio below). A lookup must pass "videoDurationExtractor" or "audioDurationExtractor" to
        // pick one.
        val videoDurationExtractorFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, DurationExtractor::class, videoDurationExtractorQualifier, { DurationExtractorTrueDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(videoDurationExtractorFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(videoDurationExtractorFactory)
        }
        KoinDefinition(module, videoDurationExtractorFactory)

        val audioDurationExtractorQualifier: StringQualifier = named("audioDurationExtractor")
        val audioDurationExtractorFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, DurationExtractor::class, audioDurationExtractorQualifier, { DurationExtractorFalseDefinition(this, it) }, Kind.Singleton, emptyList()))
        // The two extractors are keyed as DurationExtractor with "videoDurationExtractor" and
        // DurationExtractor with "audioDurationExtractor". Since the keys differ only in the
        // qualifier, registering the audio entry does not replace the video one. A
        // get<DurationExtractor>() with no qualifier matches neither.
        module.indexPrimaryType(audioDurationExtractorFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(audioDurationExtractorFactory)
        }
        KoinDefinition(module, audioDurationExtractorFactory)

        val videoDataValidatorQualifier: StringQualifier = named("videoDataValidator")
        // The video validator checks that a decoder exists for the file; the image validator below
        // is a different class. Both share the MediaDataGalleryValidator type, so the
        // "videoDataValidator" and "imageDataValidator" qualifiers are what tell them apart.
        val videoDataValidatorFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, MediaDataGalleryValidator::class, videoDataValidatorQualifier, { VideoGalleryResourceValidatorDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(videoDataValidatorFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(videoDataValidatorFactory)
        }
        KoinDefinition(module, videoDataValidatorFactory)

        val imageDataValidatorQualifier: StringQualifier = named("imageDataValidator")
        // The image validator is configured differently from the video validator, even though both
        // have the same type.
        val imageDataValidatorFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, MediaDataGalleryValidator::class, imageDataValidatorQualifier, { ImageGalleryValidatorDefinition(this, it) }, Kind.Singleton, emptyList()))
        // As with the extractors, both validators are indexed only with a qualifier, so resolving
        // MediaDataGalleryValidator without one finds neither entry.
        module.indexPrimaryType(imageDataValidatorFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(imageDataValidatorFactory)
        }
        KoinDefinition(module, imageDataValidatorFactory)

        // The key type is the raw Pair class, since type arguments are erased at runtime. Any Pair
        // lookup with this qualifier therefore reaches this entry, and the qualifier alone keeps
        // it apart from other Pair registrations.
        val cacheRegistryInitializerQualifier: StringQualifier = named("cacheRegistryInitializer")
        // The registered value is the Pair of the Android context and the MemoryTrimCallback that
        // was registered on it, so memory pressure evicts every cache of CacheRegistry. The
        // callback passed to onClose below unregisters it with this pair. This entry also always
        // reaches module.prepareForCreationAtStart rather than depending on module._createdAtStart.
        val cacheRegistryInitializerFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, Pair::class, cacheRegistryInitializerQualifier, { MemoryTrimCallbackDefinition(this, it) }, Kind.Singleton, emptyList()))
        // Because this entry is queued for creation at start, the callback is registered as soon
        // as Koin loads the modules, without any consumer asking for the pair.
        module.indexPrimaryType(cacheRegistryInitializerFactory)
        // created at start
        module.prepareForCreationAtStart(cacheRegistryInitializerFactory)
        // KoinDefinition is the value that onClose receives, and the callback gets the registered
        // pair as registry.
        KoinDefinition(module, cacheRegistryInitializerFactory).onClose { registry -> MemoryTrimCallbackUnregister(registry) }

        // GifFramesCache is a singleton, so one cache instance is shared by every consumer,
        // including the GifDecoderProvider registered next.
        val gifFramesCacheFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, GifFramesCache::class, null, { GifFramesCacheDefinition(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(gifFramesCacheFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(gifFramesCacheFactory)
        }
        KoinDefinition(module, gifFramesCacheFactory)

        // The GifDecoderProvider needs the GifFramesCache above; the gif-decoder initializer below needs
        // this definition to resolve.
        val gifDecoderProviderFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, GifDecoderProvider::class, null, { GifDecoderProviderDefinition(this, it) }, Kind.Singleton, emptyList()))
        // This block checks _createdAtStart, but the eager initializer below resolves
        // GifDecoderProvider while Koin loads modules. In practice, it and whatever its definition
        // resolves are built at load time even when the flag is false.
        module.indexPrimaryType(gifDecoderProviderFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(gifDecoderProviderFactory)
        }
        KoinDefinition(module, gifDecoderProviderFactory)

        // The Unit result of the initializer is cached under this qualifier like any singleton.
        // Resolving it again returns Unit without calling setGifDecoder a second time, so the
        // hand-off happens once per Koin instance.
        val gifDecoderInitializerQualifier: StringQualifier = named("gifDecoderInitializer")
        // Unlike the blocks guarded by module._createdAtStart, this one always reaches module.prepareForCreationAtStart. The value is
        // Unit, so it exists only for the side effect in its lambda. That lambda hands the
        // GifDecoderProvider singleton to FenriroSdkManager, so it must be resolvable when this
        // runs.
        val gifDecoderInitializerFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, Unit::class, gifDecoderInitializerQualifier, { FenriroSdkManager.setGifDecoder(get<GifDecoderProvider>()) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(gifDecoderInitializerFactory)
        // created at start
        module.prepareForCreationAtStart(gifDecoderInitializerFactory)
        KoinDefinition(module, gifDecoderInitializerFactory)

        // Like the initializer above, created at start for its side effect: VideoEffectsHelper's
        // GIF stickers get the GifDecoderProvider singleton.
        val videoEffectsHelperSetupFactory = SingleInstanceFactory(BeanDefinition(scopeRegistry.rootScopeQualifier, Unit::class, named("videoEffectsHelperSetup"), { VideoEffectsHelperSetup(this, it) }, Kind.Singleton, emptyList()))
        module.indexPrimaryType(videoEffectsHelperSetupFactory)
        // created at start
        module.prepareForCreationAtStart(videoEffectsHelperSetupFactory)
        KoinDefinition(module, videoEffectsHelperSetupFactory)
    }
}
