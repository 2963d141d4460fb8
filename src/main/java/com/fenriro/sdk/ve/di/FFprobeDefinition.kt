/*
 * Creates the FFprobe wrapper from Koin's Android context. The object is internal, so only code in
 * the same Kotlin module can reference it.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.processing.FFprobe
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object FFprobeDefinition :
    (Scope, ParametersHolder) -> FFprobe {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FFprobe =
        FFprobe(scope.androidContext())
}
