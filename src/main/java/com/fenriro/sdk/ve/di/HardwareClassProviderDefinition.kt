/*
 * Supplies the HardwareClassProvider as a GLHardwareClassProvider with no dependencies; the GL
 * media resolution provider definition resolves it.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.GLHardwareClassProvider
import com.fenriro.sdk.core.HardwareClassProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HardwareClassProviderDefinition :
    Function2<Scope, ParametersHolder, HardwareClassProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder) = GLHardwareClassProvider()
}
