/*
 * Supplies the SDK compatibility detector as an SDKCompatibilityDetectorImpl, constructed with the
 * HardwareClassProvider from the container. Koin's get throws if no HardwareClassProvider is
 * defined.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SDKCompatibilityDetectorImpl
import org.koin.core.parameter.ParametersHolder

object SdkCompatibilityDetectorDefinition :
    (Scope, ParametersHolder) -> SDKCompatibilityDetector {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SDKCompatibilityDetector =
        SDKCompatibilityDetectorImpl(scope.get<HardwareClassProvider>())
}
