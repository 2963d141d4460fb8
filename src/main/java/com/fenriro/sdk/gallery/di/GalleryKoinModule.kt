// rootScopeQualifier and _createdAtStart are Koin @PublishedApi internals that its inline single/factory DSL expands to.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.gallery.di

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.domain.ExoPreviewVideoPlayer
import com.fenriro.sdk.gallery.domain.GalleryMediaContentLoader
import com.fenriro.sdk.gallery.domain.GalleryMediaContentProvider
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.domain.OpenFromGalleryMediaContentProvider
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import com.fenriro.sdk.gallery.ui.preview.PreviewViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Registers the gallery feature's objects with Koin by building each definition by hand, in the
 * same steps the single and factory DSL would take: a definition lambda, a BeanDefinition in the
 * root scope, an instance factory, then indexing under its type and optional qualifier.
 * GalleryMediaLoader, EditorMediaContentLoader and PreviewHandler are singletons, so
 * GalleryPagerViewModel, GalleryViewModel and PreviewViewModel all share one PreviewHandler, and
 * the two gallery view models share one loader. Every other entry is a factory that builds a new
 * object on each lookup. Lambdas run only when an instance is requested, so the other modules must
 * by then provide Application, Context, the validators, VibrationManager, SimpleMediaDataProvider,
 * FeatureDurationConfigProvider and the named Long and Boolean values, or that lookup fails.
 */
class GalleryKoinModule {
    /**
     * The module lambda runs once, when this property is initialized, so each GalleryKoinModule
     * instance holds one Module with all nine definitions.
     */
    val module = module {
        // Singletons are indexed and, when the module is created at start, prepared eagerly
        val galleryMediaLoaderDefinition: Scope.(ParametersHolder) -> GalleryMediaLoader = {
            GalleryMediaContentLoader(
                get<Application>(Application::class, null, null).applicationContext,
                minVideoSourceDuration = get<Long>(Long::class, named("minVideoSourceDuration"), null),
                validationWrapper = get<MediaDataGalleryValidationWrapper>(
                    MediaDataGalleryValidationWrapper::class,
                    null,
                    null
                )
            )
        }
        // The secondary types list is empty, so this singleton resolves only as GalleryMediaLoader
        // and never as GalleryMediaContentLoader. SingleInstanceFactory keeps the first instance
        // it creates for the rest of the Koin application's life.
        val galleryMediaLoaderFactory = SingleInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                GalleryMediaLoader::class,
                null,
                galleryMediaLoaderDefinition,
                Kind.Singleton,
                emptyList()
            )
        )
        // Indexing stores the factory under a key made from the class, qualifier and scope.
        // Without this call the definition exists but no lookup can find it.
        indexPrimaryType(galleryMediaLoaderFactory)
        if (_createdAtStart) {
            prepareForCreationAtStart(galleryMediaLoaderFactory)
        }
        // The returned KoinDefinition is dropped, so no extra bound types or options are attached
        // to this entry.
        KoinDefinition(this, galleryMediaLoaderFactory)

        // No separate loader is built here: the GalleryMediaLoader singleton's editor loader is
        // used, so both read one gallery. The cast throws if the bound GalleryMediaLoader is not
        // a GalleryMediaContentLoader.
        val editorMediaContentLoaderDefinition: Scope.(ParametersHolder) -> EditorMediaContentLoader = {
            (get<GalleryMediaLoader>(GalleryMediaLoader::class, null, null) as GalleryMediaContentLoader).editorMediaContentLoader
        }
        // As a singleton, this keeps the editor loader of the first GalleryMediaLoader resolved,
        // and every later request returns that same object.
        val editorMediaContentLoaderFactory = SingleInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                EditorMediaContentLoader::class,
                null,
                editorMediaContentLoaderDefinition,
                Kind.Singleton,
                emptyList()
            )
        )
        indexPrimaryType(editorMediaContentLoaderFactory)
        if (_createdAtStart) {
            prepareForCreationAtStart(editorMediaContentLoaderFactory)
        }
        KoinDefinition(this, editorMediaContentLoaderFactory)

        val previewHandlerDefinition: Scope.(ParametersHolder) -> PreviewHandler = {
            PreviewHandler()
        }
        // One PreviewHandler is shared by the gallery, pager and preview view models, so any state
        // it holds is seen by all three.
        val previewHandlerFactory = SingleInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                PreviewHandler::class,
                null,
                previewHandlerDefinition,
                Kind.Singleton,
                emptyList()
            )
        )
        indexPrimaryType(previewHandlerFactory)
        if (_createdAtStart) {
            prepareForCreationAtStart(previewHandlerFactory)
        }
        KoinDefinition(this, previewHandlerFactory)

        val galleryPagerViewModelDefinition: Scope.(ParametersHolder) -> GalleryPagerViewModel = {
            GalleryPagerViewModel(
                get<GalleryMediaLoader>(GalleryMediaLoader::class, null, null),
                get<PreviewHandler>(PreviewHandler::class, null, null),
                get<MediaDataGalleryValidationWrapper>(MediaDataGalleryValidationWrapper::class, null, null),
                get<FeatureDurationConfigProvider>(FeatureDurationConfigProvider::class, null, null),
                get<Boolean>(Boolean::class, named("autoCutConfigured"), null)
            )
        }
        // Each lookup builds a new GalleryPagerViewModel. The named Boolean "autoCutConfigured"
        // must be defined elsewhere, or Koin throws when this runs.
        val galleryPagerViewModelFactory = FactoryInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                GalleryPagerViewModel::class,
                null,
                galleryPagerViewModelDefinition,
                Kind.Factory,
                emptyList()
            )
        )
        indexPrimaryType(galleryPagerViewModelFactory)
        KoinDefinition(this, galleryPagerViewModelFactory)

        // androidContext() only works if the Koin application was started with an Android context.
        // The two validators share one type and are told apart only by their qualifiers, so each
        // qualifier must be defined.
        val galleryViewModelDefinition: Scope.(ParametersHolder) -> GalleryViewModel = {
            GalleryViewModel(
                androidContext(),
                get<GalleryMediaLoader>(GalleryMediaLoader::class, null, null),
                get<SimpleMediaDataProvider>(SimpleMediaDataProvider::class, null, null),
                Dispatchers.Default,
                get<MediaDataGalleryValidator>(MediaDataGalleryValidator::class, named("imageDataValidator"), null),
                get<MediaDataGalleryValidator>(MediaDataGalleryValidator::class, named("videoDataValidator"), null),
                get<VibrationManager>(VibrationManager::class, null, null),
                get<PreviewHandler>(PreviewHandler::class, null, null)
            )
        }
        // Dispatchers.Default is passed directly rather than resolved, so swapping the dispatcher
        // for a test means changing this lambda.
        val galleryViewModelFactory = FactoryInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                GalleryViewModel::class,
                null,
                galleryViewModelDefinition,
                Kind.Factory,
                emptyList()
            )
        )
        indexPrimaryType(galleryViewModelFactory)
        KoinDefinition(this, galleryViewModelFactory)

        // This entry and the open-from-gallery entry share the raw ContentFeatureProvider class,
        // so only the qualifier keeps their keys apart, and an unqualified lookup finds neither.
        val mediaDataProviderQualifier = named("mediaDataProvider")
        // Takes an optional Boolean parameter (the camera passes only its marker). If it is absent
        // or null, trimming defaults to enabled (true).
        val mediaDataProviderDefinition: Scope.(ParametersHolder) -> ContentFeatureProvider<List<Uri>, Fragment> = { params ->
            val isVideoTrimmingEnabled = params.getOrNull<Boolean>()
            GalleryMediaContentProvider(isVideoTrimmingEnabled ?: true)
        }
        // Example: get with named("mediaDataProvider") and parametersOf(false) builds a provider
        // with trimming off, while a get with no parameters gives getOrNull null and so a provider
        // built with true.
        val mediaDataProviderFactory = FactoryInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                ContentFeatureProvider::class,
                mediaDataProviderQualifier,
                mediaDataProviderDefinition,
                Kind.Factory,
                emptyList()
            )
        )
        indexPrimaryType(mediaDataProviderFactory)
        KoinDefinition(this, mediaDataProviderFactory)

        // This provider's host type is FragmentActivity, while the "mediaDataProvider" entry's
        // host type is Fragment. The generic argument is erased in the key, so a caller must pick
        // the right qualifier for the host it holds.
        val openFromGalleryQualifier = named("openFromGalleryMediaDataProvider")
        val openFromGalleryDefinition: Scope.(ParametersHolder) -> ContentFeatureProvider<List<Uri>, FragmentActivity> = {
            OpenFromGalleryMediaContentProvider()
        }
        // It takes no parameters and holds no injected dependencies, so each lookup only yields a
        // fresh OpenFromGalleryMediaContentProvider.
        val openFromGalleryFactory = FactoryInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                ContentFeatureProvider::class,
                openFromGalleryQualifier,
                openFromGalleryDefinition,
                Kind.Factory,
                emptyList()
            )
        )
        indexPrimaryType(openFromGalleryFactory)
        KoinDefinition(this, openFromGalleryFactory)

        // The player is built from a Context resolved through Koin, whereas the gallery loader
        // uses the Application's application context. As a factory, each lookup creates a separate
        // ExoPreviewVideoPlayer.
        val previewVideoPlayerDefinition: Scope.(ParametersHolder) -> PreviewVideoPlayer = {
            ExoPreviewVideoPlayer(get<Context>(Context::class, null, null))
        }
        val previewVideoPlayerFactory = FactoryInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                PreviewVideoPlayer::class,
                null,
                previewVideoPlayerDefinition,
                Kind.Factory,
                emptyList()
            )
        )
        indexPrimaryType(previewVideoPlayerFactory)
        KoinDefinition(this, previewVideoPlayerFactory)

        // Each PreviewViewModel gets its own new player but the shared PreviewHandler, so players
        // are not shared across previews while handler state is.
        val previewViewModelDefinition: Scope.(ParametersHolder) -> PreviewViewModel = {
            PreviewViewModel(
                get<PreviewVideoPlayer>(PreviewVideoPlayer::class, null, null),
                get<PreviewHandler>(PreviewHandler::class, null, null)
            )
        }
        val previewViewModelFactory = FactoryInstanceFactory(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                PreviewViewModel::class,
                null,
                previewViewModelDefinition,
                Kind.Factory,
                emptyList()
            )
        )
        indexPrimaryType(previewViewModelFactory)
        KoinDefinition(this, previewViewModelFactory)
    }
}
