/*
 * Helpers for recorded camera files: a check that a file holds no bytes, and a Uri extension that
 * builds camera video details. The details hold the extracted duration, a PNG preview Uri and the
 * recording flags the caller passes in.
 */
package com.fenriro.sdk.cameraui.ext

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import java.io.File
import java.io.IOException

/**
 * Returns true when the file contains no data
 */
val checkFileEmpty: (File) -> Boolean = { f: File -> f.length() <= 0L }

/**
 *  Convert to [VideoDetails] object and extract media params
 */
fun Uri.buildCameraVideoRecord(
    context: Context,
    extractor: DurationExtractor,
    type: VideoSourceType,
    containsAudio: Boolean,
    isPipApplied: Boolean,
    additionalAudioSourceUri: Uri
): VideoDetails? {
    return try {
        // The preview file is computed from this Uri. It is attached only if it already exists on
        // disk; otherwise imageSourceUri is null.
        val previewConverted = MediaFileNameHelper.convertVideoUriToImageFile(this, "png")
        // Speed is fixed at Speed.X1 here.
        CameraVideoDetails(
            durationMs = extractor.extractDurationMilliSec(context, this),
            speed = Speed.X1.value,
            sourceUri = this,
            type = type,
            imageSourceUri = previewConverted.takeIf(File::exists)?.let { Uri.fromFile(it) },
            pipApplied = isPipApplied,
            additionalAudioSourceUri = additionalAudioSourceUri,
            containsAudio = containsAudio
        )
    } catch (ex: IllegalArgumentException) {
        // Both extraction failures are logged and turned into null instead of being thrown, so
        // callers must handle a missing record.
        Log.w("DurationExtractor", "Cannot select track in MediaExtractor: $this")
        null
    } catch (ex: IOException) {
        Log.w("DurationExtractor", "Cannot extract duration of file: $this")
        null
    }
}
