/*
 * Creates an AndroidVibrationManager from the Android context of the resolving scope and exposes
 * it as the VibrationManager binding; a new instance is built on each invocation.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.VibrationManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VibrationManagerFactory : (Scope, ParametersHolder) -> VibrationManager {
    override fun invoke(scope: Scope, params: ParametersHolder): VibrationManager = AndroidVibrationManager(scope.androidContext())
}
