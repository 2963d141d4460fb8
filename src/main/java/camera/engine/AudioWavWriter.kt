package camera.engine

import android.os.ParcelUuid
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.media.WavWriter
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Collects the PCM samples of the given audio sources while a clip records and writes them as a
 * WAV file at [path] when it ends. Samples of other sources are dropped.
 */
class AudioWavWriter(
    private val path: String,
    sources: List<AudioEncodeSourceParams>
) : AudioDataSender {

    private val sourceIds: Set<ParcelUuid> = sources.map { it.id }.toSet()
    private val pcm = ByteArrayOutputStream()

    override fun sendAudioData(sourceId: ParcelUuid, data: AudioSamplesHolder) {
        try {
            if (sourceId in sourceIds) {
                val buffer = data.buffer.duplicate()
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                synchronized(pcm) { pcm.write(bytes) }
            }
        } finally {
            data.release()
        }
    }

    /**
     * Writes the file; false if it could not be written.
     */
    fun finish(): Boolean {
        val bytes = synchronized(pcm) { pcm.toByteArray() }
        return WavWriter.makeWav(
            File(path),
            bytes,
            RecordingParams.getChannelCount(),
            RecordingParams.getAudioSampleRate()
        )
    }
}
