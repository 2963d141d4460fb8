/*
 * Builds a Koin ParametersHolder holding the single Boolean value true, creating a new holder on
 * every invoke.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object ParametersHolderDefinition : Function0<ParametersHolder> {
    override fun invoke(): ParametersHolder = parametersOf(true)
}
