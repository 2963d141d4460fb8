/*
 * Keeps the selected camera audio track in SessionSerializer and mirrors it into LiveData for
 * observers. The audioTrack getter rebuilds TrackData from the stored params on each read. The
 * setter writes params back and then publishes the value, and construction seeds the LiveData from
 * what is already stored.
 */
package com.fenriro.sdk.core.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams

internal class CameraAudioTrackHolder(
    private val sessionSerializer: SessionSerializer
) : AudioTrackHolder {

    private val _audioTrackData = MutableLiveData<TrackData?>()

    init {
        // Goes through the getter, so observers start from the persisted track.
        setTrackImpl(audioTrack)
    }

    override var audioTrack: TrackData?
        get() {
            val params = sessionSerializer.deserializeCameraTrack()
            return params?.let {
                TrackData(it.id, it.title, it.localUri, it.artist, it.fromMs, it.toMs)
            }
        }
        set(value) {
            // Keep the stored params while the track stays the same, otherwise store the new one
            val params = sessionSerializer.deserializeCameraTrack().takeIf {
                // A null value fails this check and falls through to null, which clears storage.
                value != null && value.id == it?.id
            } ?: value?.run {
                SerializableCameraTrackParams(
                    id,
                    localUri,
                    title,
                    artist,
                    fromMs,
                    toMs
                )
            }
            sessionSerializer.serializeCameraTrack(params)
            setTrackImpl(value)
        }

    private fun setTrackImpl(value: TrackData?) {
        // setValue is only allowed on the main thread; other threads use postValue, which delivers
        // later.
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            _audioTrackData.value = value
        } else {
            _audioTrackData.postValue(value)
        }
    }

    override val audioTrackData: LiveData<TrackData?>
        get() = _audioTrackData

}
