/*
 * Koin definition that builds VideoCreationViewModel by resolving all twenty-six constructor
 * arguments from the given scope. Every lookup goes through scope.get with a class, an optional
 * qualifier and no parameters, so the params argument is never read. The arguments are positional,
 * so their order must match the constructor's parameter order exactly. Swapping two entries of the
 * same type, such as the two MediaDataGalleryValidator lookups, would still compile but would
 * silently exchange their roles.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ZenteToLauncher
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Implemented as a Function2 object so it fits where Koin expects a definition of the form (Scope,
 * ParametersHolder) -> T.
 */
internal object VideoCreationViewModelDefinition : Function2<Scope, ParametersHolder, VideoCreationViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): VideoCreationViewModel {
        // Unqualified lookups take the single definition Koin has for that type.
        // MediaDataGalleryValidator is requested under videoDataValidator and imageDataValidator,
        // and ContentFeatureProvider under draftsContentProvider and
        // openFromGalleryMediaDataProvider, so both types need named() to pick the right binding.
        // If any dependency has no matching definition, scope.get throws here and no view model is
        // created.
        return VideoCreationViewModel(
            scope.get(Context::class, null, null),
            scope.get(MediaContentObserver::class, null, null),
            scope.get(EditorConfig::class, null, null),
            scope.get(CoverProvider::class, null, null),
            scope.get(ExportParamsHolder::class, null, null),
            scope.get(ZenteToLauncher::class, null, null),
            scope.get(ExportFlowManager::class, null, null),
            scope.get(EffectsRepository::class, null, null),
            scope.get(EditorSessionHelper::class, null, null),
            scope.get(SDKCompatibilityDetector::class, null, null),
            scope.get(AudioTrackHolder::class, null, null),
            scope.get(MediaDataGalleryValidator::class, named("videoDataValidator"), null),
            scope.get(MediaDataGalleryValidator::class, named("imageDataValidator"), null),
            scope.get(PublishManager::class, null, null),
            scope.get(ConfirmationDialogProvider::class, null, null),
            scope.get(LoadingDialogProvider::class, null, null),
            scope.get(DraftManager::class, null, null),
            scope.get(ContentFeatureProvider::class, named("draftsContentProvider"), null),
            scope.get(SessionManager::class, null, null),
            scope.get(ImageToVideoMaker::class, null, null),
            scope.get(ThumbCollectorsCache::class, null, null),
            scope.get(VideoPlayerProvider::class, null, null),
            scope.get(ExternalDraftInterceptor::class, null, null),
            scope.get(CaptionsApiService::class, null, null),
            scope.get(ExternalSdkAnalyticsDispatcher::class, null, null),
            scope.get(ContentFeatureProvider::class, named("openFromGalleryMediaDataProvider"), null),
        )
    }
}
