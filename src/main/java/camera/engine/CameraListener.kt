/*
 * Callbacks the camera engine gives the camera screen: errors and open status, frame rates,
 * capture statistics, the first frame, photos, rendered textures, and recording start, progress
 * and result. No method has a default body, so an implementing class must override all of them.
 */
package camera.engine

import android.graphics.Bitmap
import android.util.Size
import java.nio.ByteBuffer

/**
 * Events of the camera engine for its user (the camera screen), delivered on the main thread.
 */
interface CameraListener {
    fun onCameraError(error: Throwable)
    fun onCameraFPSChanged(fps: Int)
    fun onCameraOpenError(errorMessage: String)
    fun onCameraStatus(cameraOpened: Boolean)
    fun onCaptureInfo(averageFps: Int, frameCount: Int)
    fun onDebugMessageInfoAvailable(message: String)
    fun onDrawFPSChanged(fps: Int)
    fun onFirstFrameAcquired()
    fun onPictureTaken(bitmap: Bitmap)
    fun onProcessCameraPhoto(data: ByteBuffer, width: Int, height: Int)
    fun onTextureFrameRendered(textureId: Int, texSize: Size, frameTimestampNs: Long, textureMatrix: FloatArray)
    fun onVideoRecordingChanged(isRecording: Boolean)
    fun onVideoRecordingFinished(info: RecordingResult)
    fun onVideoRecordingInProgress(recordingTime: Int)
}
