package com.fenriro.sdk.core.ui

import android.view.View
import android.widget.PopupWindow

/**
 * The interface for displaying a popup menu.
 */
interface PopUpDialogProvider {

    /**
     * Shows the popup menu.
     *
     * @return The [PopupWindow] instance showing the menu.
     */
    fun show(
        anchor: View,
        content: View,
        onShown: () -> Unit = {},
        onDismissed: () -> Unit = {}
    ): PopupWindow
}
