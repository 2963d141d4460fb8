/*
 * Creates a CameraResetDialogProvider as the ResetDialogProvider, passing it the Context
 * registered in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResetDialogProviderDefinition : Lambda<ResetDialogProvider>(2),
    Function2<Scope, ParametersHolder, ResetDialogProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ResetDialogProvider {
        // Context is resolved by class rather than through androidContext(), so this takes
        // whatever Context binding the scope holds.
        return CameraResetDialogProvider(scope.get(Context::class, null, null))
    }
}
