/*
 * When an effect activates, sends any non-empty activation actions to the effect player and
 * reapplies the first checked background thumbnail.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.launchOnEffectActivated() {
    arEffectActionProvider.value?.let {
        it.doOnActivate()
    }?.also { actions ->
        if (actions.isNotEmpty()) {
            arEffectHandler.invokeEffectPlayerMethod(actions)
        }
    }
    galleryThumbs.value?.firstOrNull { it.checked }?.also {
        applySelectedBackground(it.data)
    }
}
