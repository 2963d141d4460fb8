package camera.engine

/**
 * Gives the camera engine, made on first use and kept until [clear].
 */
interface CameraEngineProvider {
    fun provide(): CameraControl
    fun clear()
}
