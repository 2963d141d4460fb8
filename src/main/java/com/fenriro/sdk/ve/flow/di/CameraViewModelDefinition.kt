/*
 * Koin definition that assembles a CameraViewModel. The caller supplies the picture-in-picture
 * params and a Bundle, and every other dependency is resolved from the scope. Several dependencies
 * are looked up by string qualifier, so matching named definitions must be registered. Two scalar
 * settings are read from the EditorConfig definition.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import android.os.Bundle

import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.veui.data.EditorConfig

import org.koin.android.ext.koin.androidApplication

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

import org.koin.core.qualifier.named

/**
 * Marker object with no data, passed as the only parameter when the mediaDataProvider-qualified
 * definition is resolved.
 */
private object MediaDataParams

/**
 * Delegating to a lambda makes the object itself the function type that Koin accepts as a
 * definition.
 */
internal object CameraViewModelDefinition : ((Scope, ParametersHolder) -> CameraViewModel) by {
    /**
     * Parameters are destructured by position: PictureInPictureSourceParams first, then Bundle. A
     * missing or mistyped value throws when the definition runs.
     */
    scope, (pipParams: PictureInPictureSourceParams, bundle: Bundle) ->
    CameraViewModel(
        pictureInPictureParams = pipParams,
        cameraArEffectManager = scope.get(),
        cameraSessionHolder = scope.get(),
        audioPlayer = scope.get(),
        lastResourceProvider = scope.get(),
        cameraConfig = scope.get(),
        confirmationDialogProvider = scope.get(),
        imageToVideoMaker = scope.get(),
        mediaSizeResolver = scope.get(),
        videoDurationProvider = scope.get(),
        hardwareClassProvider = scope.get(),
        musicContentFeatureProvider = scope.get(named("musicTrackProvider")),
        trackDataValidator = scope.get(),
        musicPlaybackParams = scope.get(),
        bundle = bundle,
        timerActionProvider = scope.get(),
        audioTrackHolder = scope.get(),
        timerStateProvider = scope.get(),
        cameraFacingManager = scope.get(),
        hasAddVideoClip = scope.get<EditorConfig>().supportsTrimRecordedVideo,
        checkableThumbsHolder = scope.get(),
        videoMediaDataValidator = scope.get(named("videoDataValidator")),
        app = scope.androidApplication(),
        pipLayoutProvider = scope.get(),
        imageVideoContentFeatureProvider = scope.get(
            named("mediaDataProvider"),
            parameters = { parametersOf(MediaDataParams) }
        ),
        maxMediaSources = scope.get<EditorConfig>().maxMediaSources,
        simpleMediaDataProvider = scope.get(),
        muteMicConfig = scope.get(),
        mediaResolutionProvider = scope.get(),
        mediaDurationExtractor = scope.get(named("videoDurationExtractor")),
        audioDurationExtractor = scope.get(named("audioDurationExtractor")),
        aspectRatioProvider = scope.get(),
        resetDialogProvider = scope.get(),
        recordingModesProvider = scope.get(),
        cameraEngineProvider = scope.get(),
    )
}
