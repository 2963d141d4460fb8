/*
 * Stores the camera facing as a boolean in a private SharedPreferences file, reading and writing
 * it through the core get and put extensions.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import com.fenriro.sdk.core.ext.get
import com.fenriro.sdk.core.ext.put

class CameraPreference(context: Context) {

    private val preferences = context.getSharedPreferences(
        CAMERA_PREFERENCE_FILE_KEY,
        Context.MODE_PRIVATE
    )

    /**
     * CameraFacingManager passes the config's start-front flag here as defValue.
     */
    fun isFacingFront(defValue: Boolean = false): Boolean =
        preferences.get(PREFERENCE_FACING, defValue)

    fun setFacingFront(front: Boolean) {
        preferences.put(PREFERENCE_FACING, front)
    }

    companion object {
        private const val PREFERENCE_FACING = "PREFERENCE_FACING"
        private const val CAMERA_PREFERENCE_FILE_KEY = "CAMERA_PREFERENCE"
    }
}
