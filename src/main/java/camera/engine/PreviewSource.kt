package camera.engine

import android.opengl.Matrix
import android.util.Size
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * The camera picture (already rendered into the texture [textureId]) as one source of the
 * picture-in-picture composition. It has no sound and no timeline: every frame is the current
 * camera frame.
 */
class PreviewSource(
    private val textureId: Int,
    private val size: Size
) : PictureInPictureSource {

    private val identityMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    override val audioEncodeParams: AudioEncodeSourceParams? = null

    override val type: PiPParamsSourceType = PiPParamsSourceType.CAMERA

    override fun init() {}

    override fun input(files: List<PictureInPictureSourceParams>) {}

    override fun isReadyToPlay(): Boolean = true

    override fun update(timeUs: Long): PictureInPictureDrawData =
        PictureInPictureDrawData(textureId, false, false, identityMatrix, size.width, size.height)

    override fun onUpdateFinished() {}

    override fun prepareToPlay() {}

    override fun play(sender: AudioDataSender?, offsetUs: Long) {}

    override fun seekTo(offsetUs: Long) {}

    override fun setVolume(volume: Float) {}

    override fun stop() {}

    override fun release() {}
}
