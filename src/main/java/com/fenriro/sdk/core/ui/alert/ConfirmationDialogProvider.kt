package com.fenriro.sdk.core.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import java.lang.ref.WeakReference

/**
 * Shows a confirmation dialog for an [AlertType]: its title, icon, description and button texts
 * come from the type, the actions from the caller.
 */
interface ConfirmationDialogProvider {

    /**
     * @param contextRef context to resolve the texts and icon with; if it is gone, nothing shows
     * @param fragmentManager manager the dialog is shown in
     * @param canceledOnTouchOutside whether a touch outside the dialog dismisses it
     * @param doOnPositive run after the positive button is tapped
     * @param doOnNegative run after the negative button is tapped
     * @param doOnBack run after the dialog is closed with Back
     */
    fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        canceledOnTouchOutside: Boolean = true,
        doOnPositive: () -> Unit = {},
        doOnNegative: () -> Unit = {},
        doOnBack: () -> Unit = {}
    )
}
