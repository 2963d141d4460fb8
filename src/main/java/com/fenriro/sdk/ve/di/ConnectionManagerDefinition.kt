/*
 * Supplies the ConnectionManager as an InternetConnectionManager bound to the Android context
 * registered with Koin.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.ve.data.InternetConnectionManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConnectionManagerDefinition :
    Function2<Scope, ParametersHolder, ConnectionManager> {
    /**
     * androidContext fails when Koin was started without an Android context.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ) = InternetConnectionManager(scope.androidContext())
}
