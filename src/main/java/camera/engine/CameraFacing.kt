package camera.engine

import android.hardware.camera2.CameraCharacteristics

/**
 * Which camera the engine opens. [lensFacing] is the Camera2 LENS_FACING value it is matched
 * against; NONE matches no camera and means the camera is closed.
 */
enum class CameraFacing(val lensFacing: Int) {
    FRONT(CameraCharacteristics.LENS_FACING_FRONT),
    BACK(CameraCharacteristics.LENS_FACING_BACK),
    NONE(-1);

    /**
     * FRONT and BACK swap; NONE stays NONE.
     */
    fun opposite(): CameraFacing = when (this) {
        FRONT -> BACK
        BACK -> FRONT
        NONE -> NONE
    }
}
