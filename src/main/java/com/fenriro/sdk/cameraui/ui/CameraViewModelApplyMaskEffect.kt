/*
 * Applies a mask AR effect by handing it straight to the effect handler.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

internal fun CameraViewModel.launchApplyMaskEffect(arEffect: ArEffect) {
    arEffectHandler.applyMaskEffect(arEffect)
}
