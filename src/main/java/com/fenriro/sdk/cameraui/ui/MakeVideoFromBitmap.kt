/*
 * Turns a captured bitmap into a video, saves the recording through the session helper, and writes
 * a PNG copy of the bitmap beside it. It then posts the result to generatedVideoData and resets
 * the photo state.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider.PhotoState
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.ui.Event
import java.io.FileOutputStream
import java.io.IOException

internal suspend fun CameraViewModel.launchMakeVideoFromBitmap(bitmap: Bitmap) {
    imageToVideoMaker.createFromBitmap(bitmap)?.apply {
        val pipUri = pipSourceParams?.params?.uri
        // A non-null pipSourceParams URI marks the recording as PIP; otherwise it is saved as a
        // camera slideshow.
        val isPip = pipUri != null
        cameraSessionHelper.saveRecording(
            sourceUri, prepareEffectsForSerialization(),
            isPip,
            if (isPip) VideoSourceType.PIP else VideoSourceType.CAMERA_SLIDESHOW,
            true,
            Uri.EMPTY
        )

        try {
            MediaFileNameHelper.convertVideoUriToImageFile(sourceUri, "png").also {
                FileOutputStream(it).use { os ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                }

                (this as? CameraVideoDetails)?.imageSourceUri = it.toUri()
            }

            // Posted only after the PNG write succeeds; an IOException skips this and raises an
            // alert instead.
            generatedVideoData.postValue(Event(this))
        } catch (e: IOException) {
            takePhotoAlertReason.value = Event(e)
        }
    }

    // Also reset when createFromBitmap returns null or an IOException was caught.
    photoCapturingState = PhotoState.Idle
}
