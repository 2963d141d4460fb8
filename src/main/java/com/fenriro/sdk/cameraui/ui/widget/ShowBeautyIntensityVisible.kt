/*
 * Makes the held layout visible when invoked, and calling it again changes nothing.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.widget.LinearLayout
import androidx.core.view.isVisible

internal class ShowBeautyIntensityVisible(
    val layout: LinearLayout
): () -> Unit {

    override fun invoke(){
        layout.isVisible = true
    }
}
