/*
 * Defines the contract of on-video interaction views: params and role properties, a readiness
 * listener, starting and finishing edits, and validation reporting success or an error message.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

internal interface InteractionOnVideoCallback {
    var params : InteractionParams
    var userRole : InteractionRole
    fun setOnInteractionReadyListener(listener: OnInteractionReadyListener)
    /**
     * The empty default lets implementers ignore appearance parameters.
     */
    fun setAppearanceParams(params : InteractionOnVideoAppearanceParams) {

    }
    fun startEdit()
    fun finishEdit()
    fun validate(doOnSuccess : () -> Unit, doOnFailure : (String) -> Unit)
}
