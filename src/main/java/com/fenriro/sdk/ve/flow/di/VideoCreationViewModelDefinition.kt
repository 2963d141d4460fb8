package com.fenriro.sdk.ve.flow.di

import ah.a_2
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
import kc.p_2
import yg.b_2

/**
 * Builds the view model from scope lookups only; params are never read.
 */
internal object VideoCreationViewModelDefinition : p_2<a_2, xg.a_2, VideoCreationViewModel> {
    override fun invoke(scope: a_2, params: xg.a_2): VideoCreationViewModel {
        // Arguments are positional, so their order must match the constructor's parameter order.
        // Two MediaDataGalleryValidator lookups and two ContentFeatureProvider lookups differ only
        // by their string qualifiers. Swapping same-typed entries still compiles but hands each
        // dependency to the wrong parameter. Each qualifier string, such as "videoDataValidator"
        // or "draftsContentProvider", must match the string used where that dependency is
        // registered.
        return VideoCreationViewModel(
            scope.f(Context::class, null, null),
            scope.f(MediaContentObserver::class, null, null),
            scope.f(EditorConfig::class, null, null),
            scope.f(CoverProvider::class, null, null),
            scope.f(ExportParamsHolder::class, null, null),
            scope.f(ZenteToLauncher::class, null, null),
            scope.f(ExportFlowManager::class, null, null),
            scope.f(EffectsRepository::class, null, null),
            scope.f(EditorSessionHelper::class, null, null),
            scope.f(SDKCompatibilityDetector::class, null, null),
            scope.f(AudioTrackHolder::class, null, null),
            scope.f(MediaDataGalleryValidator::class, b_2.b("videoDataValidator"), null),
            scope.f(MediaDataGalleryValidator::class, b_2.b("imageDataValidator"), null),
            scope.f(PublishManager::class, null, null),
            scope.f(ConfirmationDialogProvider::class, null, null),
            scope.f(LoadingDialogProvider::class, null, null),
            scope.f(DraftManager::class, null, null),
            scope.f(ContentFeatureProvider::class, b_2.b("draftsContentProvider"), null),
            scope.f(SessionManager::class, null, null),
            scope.f(ImageToVideoMaker::class, null, null),
            scope.f(ThumbCollectorsCache::class, null, null),
            scope.f(VideoPlayerProvider::class, null, null),
            scope.f(ExternalDraftInterceptor::class, null, null),
            scope.f(CaptionsApiService::class, null, null),
            scope.f(ExternalSdkAnalyticsDispatcher::class, null, null),
            scope.f(ContentFeatureProvider::class, b_2.b("openFromGalleryMediaDataProvider"), null),
        )
    }
}
