/*
 * Shows short toasts from a Context or a Fragment, and checks whether one runtime permission is
 * granted.
 */
package util

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Short toasts and the permission check of the app's audio picker.
 */
object ToastUtil {

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(fragment: Fragment, message: String) {
        // requireContext throws IllegalStateException if the fragment is not attached, so call
        // this only while it is.
        showToast(fragment.requireContext(), message)
    }

    /**
     * Any result other than PERMISSION_GRANTED gives false.
     */
    fun checkPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
