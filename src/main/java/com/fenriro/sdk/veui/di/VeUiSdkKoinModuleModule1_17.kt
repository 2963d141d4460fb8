/*
 * Provides the media data feature for a Fragment host as an EmptyMediaContentProvider named
 * mediaDataProvider. Because generics are erased in Koin's class key, that name is what separates
 * it from the FragmentActivity binding.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.EmptyMediaContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_17 : (Scope, ParametersHolder) -> ContentFeatureProvider<List<Uri>, Fragment> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<List<Uri>, Fragment> {
        return EmptyMediaContentProvider()
    }
}
