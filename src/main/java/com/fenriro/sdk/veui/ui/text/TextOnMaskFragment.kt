/*
 * A text screen variant that turns off appearance parameters and, when the text is processed,
 * passes it with its foreground color to the injected mask handler.
 */
package com.fenriro.sdk.veui.ui.text

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.data.TextOnMaskHandler
import org.koin.android.ext.android.inject

class TextOnMaskFragment : AbstractTextFragment() {
    companion object {
        const val TAG = "TextOnMaskFragment"

        @JvmStatic
        fun newInstance() = TextOnMaskFragment()
    }

    /**
     * Resolved from Koin lazily, on its first use in processText.
     */
    private val textOnMaskHandler: TextOnMaskHandler by inject()

    override val supportsAppearanceParams: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun processText() {
        val text = text
        // Converts the color resource to a color value; if the fragment has no context, 0 is sent
        // instead.
        val textColor = context?.let { ContextCompat.getColor(it, currentForegroundTextColorRes) } ?: 0
        textOnMaskHandler.applyText(text, textColor)
    }

    /**
     * Done, or back, closes the screen over the camera; processText has handed the text to the mask handler.
     */
    override fun onDone() = closeTextFragment()
}
