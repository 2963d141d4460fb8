/*
 * Asks for a set of runtime permissions as soon as its view is created, reports the result to a
 * host Callback, then closes itself. newInstance stores a non-empty permission array in the
 * arguments, and the lazy property reads it back when the request launches. onAttach picks the
 * Callback and onDetach clears it. The result handler splits the grant map into a denied or
 * granted report. In both cases it then pops the fragment by TAG.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.popFragmentByTag

internal class PermissionsFragment : Fragment(R.layout.fragment_permissions) {

    private var callback: Callback? = null

    /**
     * Throws IllegalStateException on first use if the fragment was built without newInstance, so
     * no arguments are set.
     */
    private val permissionsToRequest: Array<String> by lazy {
        checkNotNull(arguments?.getStringArray(EXTRA_PERMISSIONS_TO_REQUEST)) {
            "Permissions must be set"
        }
    }

    /**
     * Registered in a property initializer so that registration happens before the fragment is
     * created, as the Activity Result API requires.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.containsValue(false)) {
            // Example: {CAMERA=true, RECORD_AUDIO=false} gives ["RECORD_AUDIO"].
            val declinedPermissions =
                permissions.filterValues { wasGranted -> !wasGranted }.keys.toTypedArray()
            callback?.onPermissionDenied(declinedPermissions)
        } else {
            callback?.onPermissionsGranted()
        }
        // Runs even when callback is null, so the fragment still leaves and the result is lost.
        closeFragment()
    }

    private fun closeFragment() {
        requireActivity().supportFragmentManager.popFragmentByTag(TAG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the hosting context when both implement
        // Callback.
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            getContext() is Callback -> getContext() as Callback
            getContext() == null -> {
                Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                null
            }
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    "Can not get ${Callback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so a recreated view asks again.
        requestPermissionLauncher.launch(permissionsToRequest)
    }

    interface Callback {
        fun onPermissionDenied(permission: Array<String>)
        fun onPermissionsGranted()
    }

    companion object {

        const val TAG = "PermissionsFragment"
        private const val EXTRA_PERMISSIONS_TO_REQUEST = "EXTRA_PERMISSIONS_TO_REQUEST"

        fun newInstance(permissionsToRequest: Array<String>) =
            PermissionsFragment().apply {
                // Fails with IllegalStateException before arguments are set when the array is
                // empty.
                check(permissionsToRequest.isNotEmpty()) {
                    "Permissions must not be empty"
                }
                arguments = bundleOf(
                    EXTRA_PERMISSIONS_TO_REQUEST to permissionsToRequest
                )
            }
    }
}
