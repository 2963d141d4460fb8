/*
 * Koin definition that chooses how editing sessions are exported: it reads a
 * SessionExportManagerType from the scope and builds either a ZipSessionExportManager or a
 * FolderSessionExportManager. Both branches receive the same dependencies, including one shared
 * list of camera, trimmer and editor session providers and an AR effects repository obtained by
 * calling provide on its provider. Every dependency is resolved from the scope on each invocation,
 * so any missing binding fails the whole construction. Because the argument lists are written out
 * twice, a change to one branch needs the same change in the other to keep the managers built
 * alike.
 */
package com.fenriro.sdk.ve.flow.di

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
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SessionExportManagerDefinition : (Scope, ParametersHolder) -> SessionExportManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionExportManager {
        // Built once before the branch and handed to whichever manager is chosen; the list keeps
        // the order camera, trimmer, editor, and typing it as SessionProvider<*> lets providers of
        // different session types sit in one list.
        val sessionProviders = listOf<SessionProvider<*>>(
            scope.get<CameraSessionProvider>(CameraSessionProvider::class, null, null),
            scope.get<VideoTrimmerSessionProvider>(VideoTrimmerSessionProvider::class, null, null),
            scope.get<EditorSessionProvider>(EditorSessionProvider::class, null, null)
        )
        // The export format comes from a scope binding rather than from the passed parameters, so
        // switching between ZIP and FOLDER depends on what the module registers for
        // SessionExportManagerType.
        val sessionManagerType = scope.get<SessionExportManagerType>(SessionExportManagerType::class, null, null)

        // The when is used as an expression with no else branch, so it must cover every
        // SessionExportManagerType case; adding a new case requires a new branch here.
        return when (sessionManagerType) {
            SessionExportManagerType.ZIP -> {
                // The context comes from androidContext, which needs the Koin application to have
                // been started with an Android context, and videoValidator uses the
                // videoDataValidator qualifier. arEffectsRepository receives the result of
                // provide, not the provider itself.
                ZipSessionExportManager(
                    context = scope.androidContext(),
                    draftManager = scope.get<DraftManager>(DraftManager::class, null, null),
                    cameraSessionHelper = scope.get<CameraSessionHelper>(CameraSessionHelper::class, null, null),
                    editorSessionHelper = scope.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
                    sessionProviders = sessionProviders,
                    editorEffects = scope.get<EditorEffects>(EditorEffects::class, null, null),
                    mediaSizeResolver = scope.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
                    mediaResolutionProvider = scope.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
                    aspectRatioProvider = scope.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
                    colorProvider = scope.get<JallaLioColorProvider>(JallaLioColorProvider::class, null, null),
                    trackValidator = scope.get<TrackDataValidator>(TrackDataValidator::class, null, null),
                    videoValidator = scope.get<MediaDataGalleryValidator>(
                        MediaDataGalleryValidator::class,
                        named("videoDataValidator"),
                        null
                    ),
                    arEffectsRepository = scope.get<ArEffectsRepositoryProvider>(
                        ArEffectsRepositoryProvider::class,
                        null,
                        null
                    ).provide()
                )
            }
            SessionExportManagerType.FOLDER -> {
                // Same arguments and lookups as the ZIP branch; only the constructed class
                // differs.
                FolderSessionExportManager(
                    context = scope.androidContext(),
                    draftManager = scope.get<DraftManager>(DraftManager::class, null, null),
                    cameraSessionHelper = scope.get<CameraSessionHelper>(CameraSessionHelper::class, null, null),
                    editorSessionHelper = scope.get<EditorSessionHelper>(EditorSessionHelper::class, null, null),
                    sessionProviders = sessionProviders,
                    editorEffects = scope.get<EditorEffects>(EditorEffects::class, null, null),
                    mediaSizeResolver = scope.get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
                    mediaResolutionProvider = scope.get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null),
                    aspectRatioProvider = scope.get<AspectRatioProvider>(AspectRatioProvider::class, null, null),
                    colorProvider = scope.get<JallaLioColorProvider>(JallaLioColorProvider::class, null, null),
                    trackValidator = scope.get<TrackDataValidator>(TrackDataValidator::class, null, null),
                    videoValidator = scope.get<MediaDataGalleryValidator>(
                        MediaDataGalleryValidator::class,
                        named("videoDataValidator"),
                        null
                    ),
                    arEffectsRepository = scope.get<ArEffectsRepositoryProvider>(
                        ArEffectsRepositoryProvider::class,
                        null,
                        null
                    ).provide()
                )
            }
        }
    }
}
