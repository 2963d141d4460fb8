package com.fenriro.sdk.core.ui

/**
 * Implemented by the host that can ask the user for the gallery (storage) permissions, e.g. a
 * screen asks its activity through its callback.
 */
interface GalleryPermissionRequestHandler {

    fun onGalleryPermissionsRequest()
}

/**
 * Implemented by a screen that waits for the answer to the gallery permissions request.
 */
interface GalleryPermissionRequestConsumer {

    fun onGalleryPermissionsGranted(isGranted: Boolean)
}

/**
 * Implemented by a screen that waits for the answer to the camera permissions request.
 */
interface CameraPermissionRequestConsumer {

    fun onCameraPermissionsGranted(isGranted: Boolean)
}
