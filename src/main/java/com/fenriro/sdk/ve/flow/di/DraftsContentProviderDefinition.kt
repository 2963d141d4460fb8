/*
 * Exposes DraftsContentProvider under the ContentFeatureProvider<Draft, FragmentActivity> type, so
 * consumers inject it through that generic interface.
 */
package com.fenriro.sdk.ve.flow.di

import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.ve.flow.provider.DraftsContentProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DraftsContentProviderDefinition : Lambda<ContentFeatureProvider<Draft, FragmentActivity>>(2),
    Function2<Scope, ParametersHolder, ContentFeatureProvider<Draft, FragmentActivity>> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<Draft, FragmentActivity> {
        // Koin keys definitions on the erased class, so the generic arguments in the declared type
        // play no part in the lookup.
        return DraftsContentProvider()
    }
}
