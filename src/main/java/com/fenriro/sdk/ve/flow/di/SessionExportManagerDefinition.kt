package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.flow.session.serializer.FolderSessionExportManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.ve.flow.session.serializer.ZipSessionExportManager
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.JallaLioColorProvider

/**
 * Picks the export manager from the SessionExportManagerType obtained through scope. ZIP and
 * FOLDER receive identical dependencies and differ only in the class built.
 */
internal object SessionExportManagerDefinition : (a_2, xg.a_2) -> SessionExportManager {
    override fun invoke(scope: a_2, parameters: xg.a_2): SessionExportManager {
        // Built before the type check so both branches get the same list. Its order is camera,
        // video trimmer, then editor.
        val sessionProviders = listOf<SessionProvider>(
            scope.f<CameraSessionProvider>(CameraSessionProvider::class, null, null),
            scope.f<VideoTrimmerSessionProvider>(VideoTrimmerSessionProvider::class, null, null),
            scope.f<EditorSessionProvider>(EditorSessionProvider::class, null, null)
        )
        val sessionManagerType = scope.f<SessionExportManagerType>(SessionExportManagerType::class, null, null)

        // This when is used as a value and has no else branch, so a new SessionExportManagerType
        // entry will not compile until it gets a branch here.
        return when (sessionManagerType) {
            SessionExportManagerType.ZIP -> {
                // Keep these arguments in step with the FOLDER branch; a new constructor
                // dependency must be passed in both. squareTemplateSourceProvider receives the
                // result of provide(), called once while this manager is built, not the
                // ArEffectsRepositoryProvider itself.
                ZipSessionExportManager(
                    androidContext = kg.b_2.b(scope),
                    draftManager = scope.f<DraftManager>(DraftManager::class, null, null),
                    cameraSessionHelper = scope.f<CameraSessionHelper>(CameraSessionHelper::class, null, null),
                    editorSessionHelper = scope.f<EditorSessionHelper>(EditorSessionHelper::class, null, null),
                    sessionProviders = sessionProviders,
                    editorEffects = scope.f<EditorEffects>(EditorEffects::class, null, null),
                    mediaLimits = scope.f<MediaSizeResolver>(MediaSizeResolver::class, null, null),
                    mediaResolutionProvider = scope.f<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
                    aspectRatioProvider = scope.f<AspectRatioProvider>(AspectRatioProvider::class, null, null),
                    textColorProvider = scope.f<JallaLioColorProvider>(JallaLioColorProvider::class, null, null),
                    trackDataValidator = scope.f<TrackDataValidator>(TrackDataValidator::class, null, null),
                    videoDataGalleryValidator = scope.f<MediaDataGalleryValidator>(
                        MediaDataGalleryValidator::class,
                        yg.b_2.b("videoDataValidator"),
                        null
                    ),
                    squareTemplateSourceProvider = scope.f<ArEffectsRepositoryProvider>(
                        ArEffectsRepositoryProvider::class,
                        null,
                        null
                    ).provide()
                )
            }
            // Mirrors the ZIP branch argument for argument. Only the validator obtained with
            // "videoDataValidator" is passed here, not an image validator.
            SessionExportManagerType.FOLDER -> {
                FolderSessionExportManager(
                    androidContext = kg.b_2.b(scope),
                    draftManager = scope.f<DraftManager>(DraftManager::class, null, null),
                    cameraSessionHelper = scope.f<CameraSessionHelper>(CameraSessionHelper::class, null, null),
                    editorSessionHelper = scope.f<EditorSessionHelper>(EditorSessionHelper::class, null, null),
                    sessionProviders = sessionProviders,
                    editorEffects = scope.f<EditorEffects>(EditorEffects::class, null, null),
                    mediaLimits = scope.f<MediaSizeResolver>(MediaSizeResolver::class, null, null),
                    mediaResolutionProvider = scope.f<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
                    aspectRatioProvider = scope.f<AspectRatioProvider>(AspectRatioProvider::class, null, null),
                    textColorProvider = scope.f<JallaLioColorProvider>(JallaLioColorProvider::class, null, null),
                    trackDataValidator = scope.f<TrackDataValidator>(TrackDataValidator::class, null, null),
                    videoDataGalleryValidator = scope.f<MediaDataGalleryValidator>(
                        MediaDataGalleryValidator::class,
                        yg.b_2.b("videoDataValidator"),
                        null
                    ),
                    squareTemplateSourceProvider = scope.f<ArEffectsRepositoryProvider>(
                        ArEffectsRepositoryProvider::class,
                        null,
                        null
                    ).provide()
                )
            }
        }
    }
}
