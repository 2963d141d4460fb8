package engine

import android.graphics.ImageFormat

/**
 * Frame format choices of the Camera2 engine.
 */
object CameraEngineUtils {

    /**
     * Whether camera frames can be taken as YUV_420_888 images (converted on the CPU).
     */
    @JvmStatic
    fun isYuvSupported(): Boolean = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) > 0

    /**
     * Whether YUV is used whatever format is stored for the device. It is not: the stored choice
     * (RGBA by default) is kept.
     */
    @JvmStatic
    fun isYuvForced(): Boolean = false
}
