/*
 * Supplies the gallery feature for a FragmentActivity host as an
 * EmptyOpenFromGalleryMediaContentProvider. Lookups must use the name
 * openFromGalleryMediaDataProvider, because the type key alone also matches the Fragment binding.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.EmptyOpenFromGalleryMediaContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_18 : (Scope, ParametersHolder) -> ContentFeatureProvider<List<Uri>, FragmentActivity> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<List<Uri>, FragmentActivity> {
        return EmptyOpenFromGalleryMediaContentProvider()
    }
}
