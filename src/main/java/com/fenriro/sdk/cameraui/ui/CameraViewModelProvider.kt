/*
 * Builds the camera view model through Koin on each invoke, using the fragment's Koin scope and
 * the view-model store of a supplied owner.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CameraViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        // The owner lambda runs on every invoke, so the store comes from whatever owner it returns
        // at that moment.
        val viewModelStore = owner().viewModelStore
        // With no extras producer, the fragment's default creation extras are used instead.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        // the key argument is left null, its default
        return resolveViewModel(CameraViewModel::class, viewModelStore, null, extras, qualifier, scope, parameters)
    }
}
