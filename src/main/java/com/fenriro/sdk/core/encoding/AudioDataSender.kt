package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Takes the PCM audio of one source for encoding. Samples are in the recording format
 * ([com.fenriro.sdk.core.media.RecordingParams]) and stamped on the recording's time line.
 */
fun interface AudioDataSender {

    /**
     * @param sourceId id of the [AudioEncodeSourceParams] the samples belong to
     * @param data the samples; the receiver releases the holder once it has used them
     */
    fun sendAudioData(sourceId: ParcelUuid, data: AudioSamplesHolder)
}
