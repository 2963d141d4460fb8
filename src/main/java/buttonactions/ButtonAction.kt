package buttonactions

import android.os.Parcelable
import androidx.annotation.AttrRes
import androidx.annotation.StringRes

/**
 * An action button of a timeline screen: its icon (a theme attribute), its label and its type,
 * which tells when it is enabled (1 secondary, 2 edit of the selected item, 3 always enabled).
 */
abstract class ButtonAction(
    @AttrRes val iconAttr: Int,
    @StringRes val labelRes: Int,
    val type: Int
) : Parcelable {

    override fun toString(): String = "iconAttr=$iconAttr, labelRes=$labelRes, type=$type"
}
