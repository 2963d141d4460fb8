package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.view.View

/**
 * The view shown where the user taps to set exposure, and its animation.
 */
interface CameraExposureAnimationProvider {
    fun provideView(context: Context): View
    fun animateStartExposure()
    fun animateCancelExposure()
}
