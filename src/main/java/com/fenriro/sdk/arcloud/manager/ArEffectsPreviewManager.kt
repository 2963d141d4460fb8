/*
 * Builds a preview path by appending "preview.png" to the given directory.
 */
package com.fenriro.sdk.arcloud.manager

class ArEffectsPreviewManager {

    fun createPreviewPath(parentDir: String) = "$parentDir/$PREVIEW_FILE_NAME"

    companion object {
        const val PREVIEW_FILE_NAME = "preview.png"
    }

}
