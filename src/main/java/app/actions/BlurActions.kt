package app.actions

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import app.resource.StringResources
import buttonactions.ButtonAction
import com.fenriro.sdk.veui.R
import kotlinx.parcelize.Parcelize

/**
 * Buttons of the blur editor: add a round or a square blur area (type 1), delete the selected one
 * (type 2, enabled while an area is selected).
 */
sealed class BlurActions(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : ButtonAction(iconAttrResId, nameResId, category) {

    @Parcelize
    class BlurCircle : BlurActions(R.attr.blur_editor_icon_circle, StringResources.blurCircle, 1)

    @Parcelize
    class BlurSquare : BlurActions(R.attr.blur_editor_icon_square, StringResources.blurSquare, 1)

    @Parcelize
    class BlurDelete : BlurActions(R.attr.blur_editor_icon_delete, StringResources.delete, 2)
}
