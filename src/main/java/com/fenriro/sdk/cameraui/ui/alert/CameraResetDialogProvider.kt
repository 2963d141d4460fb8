/*
 * Shows a confirmation dialog for a reset alert, first removing any dialog an earlier call left
 * under the same fragment tag. Every visible string and the icon come from resource ids held by
 * the given ResetAlertType, and the caller's four actions are attached to the built fragment
 * before it is shown.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import com.fenriro.sdk.core.ui.alert.AlertDialogTitleData

class CameraResetDialogProvider(
    private val context: Context
) : ResetDialogProvider {

    override fun show(
        fragmentManager: FragmentManager,
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean,
        doOnStartOver: () -> Unit,
        doOnReset: () -> Unit,
        doOnCancel: () -> Unit,
        doOnBack: () -> Unit
    ) {
        // Remove a previously shown dialog before showing a new one
        fragmentManager.findFragmentByTag("CameraResetDialogFragment")?.let {
            fragmentManager.beginTransaction().remove(it).commit()
        }
        CameraResetDialogFragment.Builder()
            .setTitleData(
                AlertDialogTitleData(
                    context.getString(alertType.messageResId),
                    context.getResIdFromThemeAttribute(alertType.iconResId)
                )
            )
            .setDescription(context.getString(alertType.descriptionResId))
            .setStartOverButtonText(context.getString(alertType.startOverTextResId))
            .setResetButtonText(context.getString(alertType.resetTextResId))
            .setCancelButtonText(context.getString(alertType.cancelTextResId))
            .setCanceledOnTouchOutside(canceledOnTouchOutside)
            .build()
            .apply {
                // The callbacks are set as properties on the built fragment, before show, rather
                // than through the builder.
                this.doOnStartOver = doOnStartOver
                this.doOnReset = doOnReset
                this.doOnCancel = doOnCancel
                this.doOnBack = doOnBack
            }.show(fragmentManager, "CameraResetDialogFragment")
    }
}
