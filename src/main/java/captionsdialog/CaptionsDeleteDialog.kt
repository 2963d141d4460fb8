/*
 * Confirms deleting all captions with a two-button alert. The positive button sets confirmed
 * before calling back. onDismiss runs after any close, including that button's, so the flag keeps
 * a confirmation from also reporting a dismissal.
 */
package captionsdialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.veui.R

/**
 * Asks before all captions are deleted. The answer goes to the parent fragment's [Callback]; closing
 * the dialog without confirming counts as dismissed.
 */
class CaptionsDeleteDialog : DialogFragment() {

    interface Callback {
        fun onCaptionsDeleteConfirmed()
        fun onCaptionsDeleteDismissed()
    }

    private var confirmed = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.captions_delete_captions)
            .setPositiveButton(R.string.captions_delete) { _, _ ->
                confirmed = true
                (parentFragment as? Callback)?.onCaptionsDeleteConfirmed()
            }
            .setNegativeButton(R.string.captions_keep, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Keep, back or a tap outside leave confirmed false. A parent that is not a Callback gets
        // nothing either way.
        if (!confirmed) {
            (parentFragment as? Callback)?.onCaptionsDeleteDismissed()
        }
    }
}
