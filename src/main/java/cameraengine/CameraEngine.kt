package cameraengine

import android.content.Context
import camera.engine.CameraControl
import camera.engine.CameraEngineProvider
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider

/**
 * The camera engine of the flow: the Camera2 stack ([CameraSdkManager]), made on first use and
 * dropped, with its effect player, on [clear].
 */
class CameraEngine(
    private val applicationContext: Context,
    private val arEffectPlayerProvider: AREffectPlayerProvider,
    private val pictureInPictureProvider: PictureInPictureProvider
) : CameraEngineProvider {

    private var cameraControl: CameraControl? = null

    @Synchronized
    override fun provide(): CameraControl =
        cameraControl ?: CameraSdkManager.create(
            applicationContext,
            arEffectPlayerProvider,
            pictureInPictureProvider
        ).also { cameraControl = it }

    @Synchronized
    override fun clear() {
        if (cameraControl != null) {
            cameraControl = null
            arEffectPlayerProvider.clearCameraEffectPlayer()
        }
    }
}
