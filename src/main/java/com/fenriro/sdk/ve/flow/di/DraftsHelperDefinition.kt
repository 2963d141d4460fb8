/*
 * Creates the DraftsHelper implementation from the application context and the DraftManager found
 * in scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.session.DraftsHelperImpl
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DraftsHelperDefinition : Lambda<DraftsHelper>(2),
    Function2<Scope, ParametersHolder, DraftsHelper> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DraftsHelper {
        // androidContext() requires the Koin application to have been started with an Android
        // context; otherwise this call throws.
        return DraftsHelperImpl(scope.androidContext(), scope.get(DraftManager::class, null, null))
    }
}
