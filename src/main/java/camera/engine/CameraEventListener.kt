package camera.engine

import java.nio.ByteBuffer

/**
 * Events of the render thread about rendering, photos and recording (camera device events go to
 * the render listener of the camera stack).
 */
interface CameraEventListener {
    fun onPreviewReady()
    fun onCameraFailure(error: Exception)
    fun onEffectLoaded(effectName: String)
    fun onPhotoProcessed(data: ByteBuffer, width: Int, height: Int)
    fun onRecordingProgress(duration: Int)
    fun onRecordingFinished(result: RecordingResult?)
    fun onTextureRendered(textureId: Int, textureWidth: Int, textureHeight: Int, timestamp: Long, matrix: FloatArray)
    fun onDrawFPSChanged(fps: Int)
}
