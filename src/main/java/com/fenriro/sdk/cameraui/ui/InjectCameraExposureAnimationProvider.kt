package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider

class InjectCameraExposureAnimationProvider(
    private val thisInject: ComponentCallbacks,
    private val qualifier: yg.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any {
    /**
     * Nothing is looked up until invoke; callers must cast the Any result to
     * CameraExposureAnimationProvider.
     */
    override fun invoke(): Any = jg.a_2.a(thisInject).f(CameraExposureAnimationProvider::class, qualifier, parameters)
}
