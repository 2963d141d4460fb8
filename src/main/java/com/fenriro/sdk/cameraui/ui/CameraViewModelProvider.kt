package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

class CameraViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: yg.a_2?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> o0.a_2)?,
    private val parameters: (() -> Any?)?,
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        // owner is called on every invoke, so the store comes from the current owner.
        val viewModelStore = owner().viewModelStore
        // The fragment's default extras apply only when no extrasProducer was supplied.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = jg.a_2.a(fragment)
        // mask 4: the key argument takes its default
        return ng.a_2.c(CameraViewModel::class, viewModelStore, null, extras, qualifier, scope, parameters, 4, null)
    }
}
