package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.veui.ext.startApplicationSettings

/**
 * Opens application settings when camera permissions are requested.
 */
internal class CameraPermissionSettingsAction(
    private val activity: VideoCreationActivity
) : Function0<Unit> {

    /**
     * The result of the settings screen is not observed here.
     */
    override operator fun invoke() {
        activity.startApplicationSettings()
    }
}
