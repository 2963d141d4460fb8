package camera.engine

/**
 * The frame rate mode the camera is opened with: FIXED asks for 30 fps, ADAPTIVE for the widest
 * range the camera offers.
 */
enum class CameraListener2 {
    FIXED,
    ADAPTIVE;

    companion object {
        @JvmStatic
        fun createDefault(): CameraListener2 = FIXED
    }
}
