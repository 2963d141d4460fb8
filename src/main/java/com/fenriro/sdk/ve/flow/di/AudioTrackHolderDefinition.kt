/*
 * Koin definition that builds the AudioTrackHolder as a CameraAudioTrackHolder, wired to the
 * SessionSerializer resolved from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CameraAudioTrackHolder
import com.fenriro.sdk.core.data.SessionSerializer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioTrackHolderDefinition :
    Function2<Scope, ParametersHolder, AudioTrackHolder> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AudioTrackHolder {
        // Resolving SessionSerializer happens at creation time and throws if the scope has no
        // definition for that type.
        return CameraAudioTrackHolder(
            sessionSerializer = scope.get<SessionSerializer>()
        )
    }
}
