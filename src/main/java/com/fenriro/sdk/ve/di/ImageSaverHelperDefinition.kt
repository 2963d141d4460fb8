/*
 * Supplies an ImageSaverHelper constructed with the ObjectToFileManager resolved from the Koin
 * scope, ignoring the parameters.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageSaverHelperDefinition : Function2<Scope, ParametersHolder, ImageSaverHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = ImageSaverHelper(scope.get<ObjectToFileManager>())
}
