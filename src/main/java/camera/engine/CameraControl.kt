package camera.engine

import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import java.io.File

/**
 * The camera engine as the camera screen drives it: preview on a surface, facing, flash, zoom,
 * exposure, recording, photo, AR effects, colour filters and picture-in-picture.
 */
interface CameraControl {

    val effectPlayer: EditorEffectPlayer

    fun setSurfaceView(surfaceView: SurfaceView)
    fun setHardwareClass(newHardwareClass: HardwareClass?)
    fun setFpsMode(fpsMode: CameraListener2)
    fun setDrawSize(size: Size)
    fun setCameraListener(listener: CameraListener)

    /**
     * Whether the camera opens by itself as soon as the preview surface exists.
     */
    fun setCameraActive(active: Boolean)
    fun onStart()
    fun openCamera()
    fun closeCamera()
    fun release()

    fun setFacing(cameraFacing: CameraFacing)
    fun setFlashlightEnabled(enabled: Boolean)

    /**
     * 0 (no zoom) to 1000 (the camera's largest zoom).
     */
    fun setZoom(level: Int)
    fun setExposureAtPoint(x: Float, y: Float, width: Int, height: Int, manual: Boolean)

    fun startVideoRecording(
        folder: File,
        videoFileName: String,
        audioCaptureMode: AudioCaptureMode,
        speed: Float,
        muteAudio: Boolean
    )
    fun stopVideoRecording()

    /**
     * Length already recorded, where the frames of the next clip start.
     */
    fun setRecordedVideoDuration(durationMs: Long)
    fun takeScreenshot()

    fun canApplyArEffects(): Boolean
    fun enableBlur()
    fun loadEffect(filename: String, listener: OnEffectActivatedListener?)
    fun unloadEffect()
    fun setBeautyIntensity(intensity: Float)
    fun isTextSupported(effectUri: Uri): Boolean
    fun setMaskText(effectUri: Uri, value: String, textColor: Int)

    /**
     * Colour filter (LUT) file; null removes it.
     */
    fun setLut(path: String?)
    fun setLutIntensity(intensity: Float)

    fun setPipSourceParams(source: PictureInPictureSourceParams)
    fun setPipComposition(composition: PiPParamsComposition)
    fun setPipPlaybackVolume(volume: Float)
}
