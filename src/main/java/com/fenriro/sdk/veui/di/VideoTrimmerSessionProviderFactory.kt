package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The session params provider is passed as sessionParamsProvider. Both dependencies must be registered in
 * the resolving scope.
 */
internal val VideoTrimmerSessionProviderFactory = { scope: Scope, _: ParametersHolder ->
    VideoTrimmerSessionProvider(
        sessionParamsProvider = scope.get<SessionParamsProvider>(),
        aspectsProvider = scope.get<AspectsProvider>()
    )
}
