package camera.engine

import android.os.Handler
import android.os.Looper
import java.io.File
import java.nio.ByteBuffer

/**
 * Hands events of the render and encoder threads to a [CameraEventListener] on the main thread,
 * where the camera screen's state lives.
 */
class EventSender(private val listener: CameraEventListener) {

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun post(event: CameraEventListener.() -> Unit) {
        mainHandler.post { listener.event() }
    }

    fun sendPreviewFrame(textureId: Int, width: Int, height: Int, timestamp: Long, matrix: FloatArray) {
        // The texture is only valid on the render thread, so this one is delivered right away.
        listener.onTextureRendered(textureId, width, height, timestamp, matrix)
    }

    fun sendRecordingProgress(durationMs: Int) = post { onRecordingProgress(durationMs) }

    fun sendProcessedImage(image: ByteBuffer, width: Int, height: Int) = post { onPhotoProcessed(image, width, height) }

    fun sendFps(fps: Int) = post { onDrawFPSChanged(fps) }

    fun sendRecordingResult(result: RecordingResult) = post { onRecordingFinished(result) }

    /**
     * A recording stopped before its first frame: finished with nothing recorded.
     */
    fun sendRecordingCancelled() = post { onRecordingFinished(RecordingResult(File(""), null, 0L, false)) }

    fun sendError(error: Exception) = post { onCameraFailure(error) }
}
