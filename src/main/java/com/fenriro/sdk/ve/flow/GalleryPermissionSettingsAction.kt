package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.veui.ext.startApplicationSettings

/**
 * Opens application settings when gallery permissions are requested.
 */
internal class GalleryPermissionSettingsAction(
    private val activity: VideoCreationActivity
) : Function0<Unit> {

    /**
     * Nothing here checks whether gallery access was granted on return.
     */
    override operator fun invoke() {
        activity.startApplicationSettings()
    }
}
