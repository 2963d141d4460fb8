package com.fenriro.sdk.veui.ui.loading

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType

/**
 * Loading screen contract driven by show, publishProgress and hide.
 */
internal interface LoadingDialogProvider {

    /**
     * Show loading screen
     * @param doOnCancel - is a lambda which is executed when the user cancels loading. The default value does nothing.
     */
    fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit = {},
    )

    fun hide(fragmentManager: FragmentManager)

    fun publishProgress(progress: Int)
}
