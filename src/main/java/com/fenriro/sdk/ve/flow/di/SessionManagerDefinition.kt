/*
 * Wires SessionManager with the camera and editor session helpers, the session params, editor,
 * video trimmer and camera session providers, the Android context and the draft manager, all
 * resolved from one Koin scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionManagerDefinition : Lambda<SessionManager>(2),
    Function2<Scope, ParametersHolder, SessionManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionManager {
        // Arguments are positional and must match SessionManager's constructor order; several
        // provider and helper lookups of similar shape sit side by side, so a swap is easy to
        // miss, and androidContext() needs Koin started with a context.
        return SessionManager(
            scope.get(CameraSessionHelper::class, null, null),
            scope.get(SessionParamsProvider::class, null, null),
            scope.get(EditorSessionProvider::class, null, null),
            scope.get(VideoTrimmerSessionProvider::class, null, null),
            scope.get(CameraSessionProvider::class, null, null),
            scope.get(EditorSessionHelper::class, null, null),
            scope.androidContext(),
            scope.get(DraftManager::class, null, null)
        )
    }
}
