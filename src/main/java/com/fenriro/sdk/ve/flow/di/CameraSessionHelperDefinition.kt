/*
 * Koin definition that assembles the camera's CameraSessionHelper as an
 * InternalCameraSessionHelper from ten dependencies in the scope, among them the editor session
 * helper, draft manager, audio track holder and session serializer.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.InternalCameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CameraSessionHelperDefinition :
    Function2<Scope, ParametersHolder, CameraSessionHelper> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraSessionHelper {
        // Named arguments are evaluated top to bottom, so the first one that is not registered
        // stops creation with a Koin error. durationExtractor is picked by the qualifier
        // "videoDurationExtractor", which must match the name it was registered under. The type
        // for aspectRatioProvider is inferred from the constructor parameter. androidContext()
        // fails if Koin was started without an Android context.
        return InternalCameraSessionHelper(
            editorSessionHelper = scope.get<EditorSessionHelper>(),
            draftManager = scope.get<DraftManager>(),
            mediaFileNameHelper = scope.get<MediaFileNameHelper>(),
            audioTrackHolder = scope.get<AudioTrackHolder>(),
            mediaSizeResolver = scope.get<MediaSizeResolver>(),
            applicationContext = scope.androidContext(),
            mediaResolutionProvider = scope.get<MediaResolutionProvider>(),
            sessionSerializer = scope.get<SessionSerializer>(),
            durationExtractor = scope.get(named("videoDurationExtractor")),
            aspectRatioProvider = scope.get()
        )
    }
}
