package com.fenriro.sdk.ve.data

import android.graphics.Bitmap
import android.net.Uri
import java.util.UUID

/**
 * Saves pictures made by the editor as files.
 */
class ImageSaverHelper(private val objectToFileManager: ObjectToFileManager) {

    /**
     * Writes the cover of an exported video as a new PNG file, so covers of earlier exports stay.
     *
     * @return the file's uri, or null if it could not be written
     */
    fun saveCoverPicture(bitmap: Bitmap): Uri? =
        objectToFileManager.writeBitmapToFile(
            fileName = "$COVER_FILE_PREFIX${UUID.randomUUID()}",
            bitmap = bitmap,
            compressFormat = Bitmap.CompressFormat.PNG,
            quality = COVER_QUALITY,
            skipIfExist = false
        )

    private companion object {
        const val COVER_FILE_PREFIX = "cover_"
        const val COVER_QUALITY = 100
    }
}
