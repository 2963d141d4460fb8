/*
 * Resolves a VideoTrimmerViewModel through Koin's resolveViewModel on each invoke, keeping it in
 * the ViewModelStore of whatever owner ownerProducer returns, so that owner decides how the
 * instance is shared.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ViewModelLazyProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        val viewModelStore = ownerProducer().viewModelStore
        // Explicit extras win; without an extrasProducer the fragment's default creation extras
        // are used.
        val defaultViewModelCreationExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val koinScope = fragment.getKoinScope()
        // The null third argument is the key, so Koin's default key applies.
        return resolveViewModel(
            VideoTrimmerViewModel::class,
            viewModelStore,
            null,
            defaultViewModelCreationExtras,
            qualifier,
            koinScope,
            parameters
        )
    }
}
