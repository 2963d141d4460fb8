package com.fenriro.sdk.core

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20

/**
 * The host has no GPU, so GLES20.glGetString answers nothing and GLHardwareClassProvider (created
 * when Koin starts) finds no renderer. Tests that start Koin name this shadow: GL_RENDERER then
 * names a software renderer, as a device's driver names itself. The rest is Robolectric's own GLES20
 * shadow (names, shaders, complete framebuffers).
 */
@Implements(GLES20::class)
class HostGLES20 : ShadowGLES20() {
    companion object {
        @JvmStatic
        @Implementation
        fun glGetString(name: Int): String? = if (name == GLES20.GL_RENDERER) "Host software renderer" else null
    }
}
