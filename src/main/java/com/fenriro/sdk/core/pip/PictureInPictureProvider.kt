package com.fenriro.sdk.core.pip

import android.content.Context
import com.fenriro.sdk.core.gl.EglCore

/**
 * Creates the source that plays the picture-in-picture video for the camera.
 */
interface PictureInPictureProvider {

    /**
     * @param egl core of the render thread the source draws for
     */
    fun providePictureInPictureVideoSource(context: Context, egl: EglCore): PictureInPictureSource
}
