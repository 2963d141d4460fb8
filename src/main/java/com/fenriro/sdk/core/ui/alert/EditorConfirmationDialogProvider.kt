/*
 * Shows a confirmation alert whose texts and icon come from an AlertType's resource ids, through
 * the given fragment manager. Any alert already attached under the shared tag is removed first.
 * The dialog is built only if the weakly held context is still alive. Its three callbacks are then
 * attached and it is shown under that same tag. If the context is gone, nothing new is shown, but
 * the old alert is still removed.
 */
package com.fenriro.sdk.core.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import java.lang.ref.WeakReference

class EditorConfirmationDialogProvider : ConfirmationDialogProvider {

    override fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        canceledOnTouchOutside: Boolean,
        doOnPositive: () -> Unit,
        doOnNegative: () -> Unit,
        doOnBack: () -> Unit
    ) {
        // Remove an alert that may still be attached before showing a new one
        fragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.also { alert ->
            fragmentManager.beginTransaction().remove(alert).commit()
        }

        // When the context has been collected, run yields null, so the also block is skipped and
        // no callbacks are attached.
        contextRef.get()?.run {
            EditorAlertDialogFragment.Builder()
                .setTitleData(
                    AlertDialogTitleData(
                        getString(alertType.messageResId),
                        getResIdFromThemeAttribute(this, alertType.iconResId)
                    )
                )
                .setDescription(getString(alertType.descriptionResId))
                .setPositiveButtonText(getString(alertType.positiveTextResId))
                .setNegativeButtonText(getString(alertType.negativeTextResId))
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .build()
        }?.also { dialog ->
            dialog.doOnPositive = doOnPositive
            dialog.doOnNegative = doOnNegative
            dialog.doOnBack = doOnBack
            // The tag matches the lookup above, so the next call finds and removes this dialog
            // before showing its own.
            dialog.show(fragmentManager, "EditorAlertDialogFragment")
        }
    }
}
