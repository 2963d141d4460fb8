/*
 * Creates a CameraSessionSerializer as the SessionSerializer binding, handing it the
 * EditorSessionHelper resolved from the same scope; resolution fails if that helper is not
 * declared.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.veui.data.CameraSessionSerializer
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionSerializerFactory : (Scope, ParametersHolder) -> SessionSerializer {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        CameraSessionSerializer(scope.get<EditorSessionHelper>())
}
