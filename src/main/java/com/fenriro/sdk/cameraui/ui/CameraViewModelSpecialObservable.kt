/*
 * Observable property for the current track that recomputes model.trackDurationMs from the new
 * track's local file after every assignment. A null track gives 0 with no message. A file that
 * cannot be read, or that measures 0 ms, also gives 0 and sets an error toast built from a string
 * resource.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.Event
import java.io.IOException
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class CameraViewModelSpecialObservable(
    initialValue: TrackData?,
    private val model: CameraViewModel,
    private val application: Application
) : ObservableProperty<TrackData?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: TrackData?,
        newValue: TrackData?
    ) {
        var trackDurationMsValue = 0L

        when (newValue) {
            null -> {
                //no op
            }
            else -> {
                try {
                    trackDurationMsValue =
                        model.audioDurationExtractor.extractDurationMilliSec(newValue.localUri.path.toString())
                } catch (e: IOException) {
                } catch (e: IllegalArgumentException) {
                }
                // Both caught exceptions leave the value at 0, so they share this toast with a
                // true 0 ms result.
                if (trackDurationMsValue == 0L) {
                    model.errorToastData.value = Event(Exception(application.getString(R.string.notification_damage_music_file)))
                }
            }
        }

        // Written on every change, including null, so clearing the track resets the duration to 0.
        model.trackDurationMs = trackDurationMsValue
    }
}
