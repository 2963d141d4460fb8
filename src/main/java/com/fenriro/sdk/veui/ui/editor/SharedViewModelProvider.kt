/*
 * Builds EditorViewModel in the store of a supplied owner, such as the activity from
 * SharedActivityProvider, so fragments using the same owner get one shared instance, while Koin
 * supplies dependencies from the fragment's scope.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [EditorViewModel] from the view model store of the given owner
 * @see sharedViewModel
 */
private class SharedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    /**
     * The owner is invoked on each call, and explicit extras win; otherwise the fragment's default
     * creation extras are used.
     */
    override operator fun invoke(): ViewModel = resolveViewModel(
        EditorViewModel::class,
        owner().viewModelStore,
        extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
        qualifier = qualifier,
        scope = fragment.getKoinScope(),
        parameters = parameters
    )
}
