/*
 * Invoking it sets the held layout visible, and repeat calls have no further effect.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.widget.LinearLayout
import androidx.core.view.isVisible

private class ShowEffectsVisible(
    val layout: LinearLayout
) : () -> Unit {

    override fun invoke(){
        layout.isVisible = true
    }
}
