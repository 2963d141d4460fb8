package com.fenriro.sdk.gallery.di

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.s_2
import bh.b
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
import ef.y0_2
import kg.b

/**
 * Gallery bindings. Singletons are shared; factory entries build a new instance on every request.
 */
class GalleryKoinModule {
    val module = b {
        // Singletons are indexed and, when the module is created at start, prepared eagerly
        val galleryMediaLoaderDefinition: ah.a_2.(xg.a_2) -> GalleryMediaLoader = {
            GalleryMediaContentLoader(
                f<Application>(Application::class, null, null).applicationContext,
                minVideoSourceDuration = f<Long>(Long::class, yg.b("minVideoSourceDuration"), null),
                validationWrapper = f<MediaDataGalleryValidationWrapper>(
                    MediaDataGalleryValidationWrapper::class,
                    null,
                    null
                )
            )
        }
        val galleryMediaLoaderFactory = ug.e_2(
            sg.a_2(
                zg.c_2.e.a(),
                GalleryMediaLoader::class,
                null,
                galleryMediaLoaderDefinition,
                sg.d_2.Singleton,
                emptyList()
            )
        )
        f(galleryMediaLoaderFactory)
        if (e()) {
            g(galleryMediaLoaderFactory)
        }
        sg.e_2(this, galleryMediaLoaderFactory)

        // No separate loader is built here. The GalleryMediaLoader singleton is cast, so both
        // types resolve to the same object. The cast throws if the bound GalleryMediaLoader does
        // not also implement EditorMediaContentLoader.
        val editorMediaContentLoaderDefinition: ah.a_2.(xg.a_2) -> EditorMediaContentLoader = {
            f<GalleryMediaLoader>(GalleryMediaLoader::class, null, null) as EditorMediaContentLoader
        }
        val editorMediaContentLoaderFactory = ug.e_2(
            sg.a_2(
                zg.c_2.e.a(),
                EditorMediaContentLoader::class,
                null,
                editorMediaContentLoaderDefinition,
                sg.d_2.Singleton,
                emptyList()
            )
        )
        f(editorMediaContentLoaderFactory)
        if (e()) {
            g(editorMediaContentLoaderFactory)
        }
        sg.e_2(this, editorMediaContentLoaderFactory)

        // A single PreviewHandler is shared by GalleryPagerViewModel, GalleryViewModel and
        // PreviewViewModel. It is the one object they all receive, so it must stay a singleton for
        // them to see the same state.
        val previewHandlerDefinition: ah.a_2.(xg.a_2) -> PreviewHandler = {
            PreviewHandler()
        }
        val previewHandlerFactory = ug.e_2(
            sg.a_2(
                zg.c_2.e.a(),
                PreviewHandler::class,
                null,
                previewHandlerDefinition,
                sg.d_2.Singleton,
                emptyList()
            )
        )
        f(previewHandlerFactory)
        if (e()) {
            g(previewHandlerFactory)
        }
        sg.e_2(this, previewHandlerFactory)

        // This is a factory, not a singleton, so each request gets a fresh view model. Only its
        // injected singletons are shared. It also needs a Boolean qualified "autoCutConfigured".
        val galleryPagerViewModelDefinition: ah.a_2.(xg.a_2) -> GalleryPagerViewModel = {
            GalleryPagerViewModel(
                f<GalleryMediaLoader>(GalleryMediaLoader::class, null, null),
                f<PreviewHandler>(PreviewHandler::class, null, null),
                f<MediaDataGalleryValidationWrapper>(MediaDataGalleryValidationWrapper::class, null, null),
                f<FeatureDurationConfigProvider>(FeatureDurationConfigProvider::class, null, null),
                f<Boolean>(Boolean::class, yg.b("autoCutConfigured"), null)
            )
        }
        val galleryPagerViewModelFactory = ug.a_2(
            sg.a_2(
                zg.c_2.e.a(),
                GalleryPagerViewModel::class,
                null,
                galleryPagerViewModelDefinition,
                instance.Factory,
                emptyList()
            )
        )
        f(galleryPagerViewModelFactory)
        sg.e_2(this, galleryPagerViewModelFactory)

        // The two MediaDataGalleryValidator arguments differ only by qualifier. Swapping
        // "imageDataValidator" and "videoDataValidator" would still compile but apply the wrong
        // rules.
        val galleryViewModelDefinition: ah.a_2.(xg.a_2) -> GalleryViewModel = {
            GalleryViewModel(
                b(),
                f<GalleryMediaLoader>(GalleryMediaLoader::class, null, null),
                f<SimpleMediaDataProvider>(SimpleMediaDataProvider::class, null, null),
                y0_2.a(),
                f<MediaDataGalleryValidator>(MediaDataGalleryValidator::class, yg.b("imageDataValidator"), null),
                f<MediaDataGalleryValidator>(MediaDataGalleryValidator::class, yg.b("videoDataValidator"), null),
                f<VibrationManager>(VibrationManager::class, null, null),
                f<PreviewHandler>(PreviewHandler::class, null, null)
            )
        }
        val galleryViewModelFactory = ug.a_2(
            sg.a_2(
                zg.c_2.e.a(),
                GalleryViewModel::class,
                null,
                galleryViewModelDefinition,
                instance.Factory,
                emptyList()
            )
        )
        f(galleryViewModelFactory)
        sg.e_2(this, galleryViewModelFactory)

        // Both ContentFeatureProvider entries are keyed by the same class. The generic arguments
        // are not part of the key, so only these distinct qualifiers keep the two bindings apart.
        val mediaDataProviderQualifier = yg.b("mediaDataProvider")
        // Takes an optional Boolean as parameter 0. If it is absent or null, trimming defaults to
        // enabled (true).
        val mediaDataProviderDefinition: ah.a_2.(xg.a_2) -> ContentFeatureProvider<List<Uri>, Fragment> = { params ->
            val isVideoTrimmingEnabled = params.b<Boolean?>(0, Boolean::class)
            GalleryMediaContentProvider(isVideoTrimmingEnabled ?: true)
        }
        val mediaDataProviderFactory = ug.a_2(
            sg.a_2(
                zg.c_2.e.a(),
                ContentFeatureProvider::class,
                mediaDataProviderQualifier,
                mediaDataProviderDefinition,
                instance.Factory,
                emptyList()
            )
        )
        f(mediaDataProviderFactory)
        sg.e_2(this, mediaDataProviderFactory)

        val openFromGalleryQualifier = yg.b("openFromGalleryMediaDataProvider")
        val openFromGalleryDefinition: ah.a_2.(xg.a_2) -> ContentFeatureProvider<List<Uri>, s_2> = {
            OpenFromGalleryMediaContentProvider()
        }
        val openFromGalleryFactory = ug.a_2(
            sg.a_2(
                zg.c_2.e.a(),
                ContentFeatureProvider::class,
                openFromGalleryQualifier,
                openFromGalleryDefinition,
                instance.Factory,
                emptyList()
            )
        )
        f(openFromGalleryFactory)
        sg.e_2(this, openFromGalleryFactory)

        // This is a factory, so every PreviewViewModel gets its own player instance rather than a
        // shared one.
        val previewVideoPlayerDefinition: ah.a_2.(xg.a_2) -> PreviewVideoPlayer = {
            ExoPreviewVideoPlayer(f<Context>(Context::class, null, null))
        }
        val previewVideoPlayerFactory = ug.a_2(
            sg.a_2(
                zg.c_2.e.a(),
                PreviewVideoPlayer::class,
                null,
                previewVideoPlayerDefinition,
                instance.Factory,
                emptyList()
            )
        )
        f(previewVideoPlayerFactory)
        sg.e_2(this, previewVideoPlayerFactory)

        val previewViewModelDefinition: ah.a_2.(xg.a_2) -> PreviewViewModel = {
            PreviewViewModel(
                f<PreviewVideoPlayer>(PreviewVideoPlayer::class, null, null),
                f<PreviewHandler>(PreviewHandler::class, null, null)
            )
        }
        val previewViewModelFactory = ug.a_2(
            sg.a_2(
                zg.c_2.e.a(),
                PreviewViewModel::class,
                null,
                previewViewModelDefinition,
                instance.Factory,
                emptyList()
            )
        )
        f(previewViewModelFactory)
        sg.e_2(this, previewViewModelFactory)
    }
}
