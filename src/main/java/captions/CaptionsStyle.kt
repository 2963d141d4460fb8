package captions

import androidx.annotation.ColorRes
import com.fenriro.sdk.core.ui.JallaLioAlignment

/**
 * A data class to keep captions text styling information.
 *
 * @property alignment text alignment
 * @property typefaceName captions font name
 * @property isTextFillBackground captions background flag. Does background fill text?
 * @property selectedColorRes captions color as a color resource ID
 * @property textStyleId id of the text style
 */
data class CaptionsStyle(
    val alignment: JallaLioAlignment,
    val typefaceName: String,
    val isTextFillBackground: Boolean,
    @ColorRes val selectedColorRes: Int,
    val textStyleId: Long,
)
