/*
 * Colors each picker swatch from the background in its appearance params. Color resource ids are
 * turned into real colors through the view's context.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.AbstractColorPickerAdapter
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

internal class EditorInteractionAppearanceAdapter(
    appearanceParams: List<InteractionOnVideoAppearanceParams>,
    countOnPage: Int
) : AbstractColorPickerAdapter<InteractionOnVideoAppearanceParams>(appearanceParams, countOnPage) {

    override fun setupPickerAppearance(
        view: CheckableColorView,
        params: InteractionOnVideoAppearanceParams
    ) {
        // The when is exhaustive because Background is sealed, so any new subtype must be handled
        // here.
        when (params.bgType) {
            is Background.Solid -> {
                val color = ContextCompat.getColor(
                    view.context,
                    params.bgType.colorResId
                )
                // A solid background sets one color.
                view.color = color
            }
            is Background.Gradient -> {
                // A gradient sets the colors array, with the start color first and the end color
                // second.
                view.colors = (
                    intArrayOf(
                        ContextCompat.getColor(
                            view.context,
                            params.bgType.startColorResId
                        ),
                        ContextCompat.getColor(
                            view.context,
                            params.bgType.endColorResId
                        )
                    )
                )
            }
        }
    }
}
