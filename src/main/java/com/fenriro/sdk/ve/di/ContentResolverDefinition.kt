/*
 * Exposes the ContentResolver of the Context found in the Koin scope; no parameters are read, and
 * a missing Context definition makes the lookup throw.
 */
package com.fenriro.sdk.ve.di

import android.content.ContentResolver
import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContentResolverDefinition : Function2<Scope, ParametersHolder, ContentResolver> {
    override fun invoke(scope: Scope, params: ParametersHolder): ContentResolver =
        scope.get<Context>().contentResolver
}
