/*
 * Defines the object-editor buttons, each a parcelable ButtonAction that carries an icon
 * attribute, a name string and a category. Sticker, Text and RecreateCaptions use category 1;
 * Delete, Edit and Style use category 2.
 */
package objecteditor2

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import app.resource.StringResources
import buttonactions.ButtonAction
import com.fenriro.sdk.veui.R
import kotlinx.parcelize.Parcelize

/**
 * Sealed, so the six nested classes are the only actions; none holds state, so instances differ
 * only by class.
 */
internal sealed class ObjectAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : ButtonAction(iconAttrResId, nameResId, category) {

    @Parcelize
    class StickerAction : ObjectAction(
        iconAttrResId = R.attr.object_editor_icon_sticker,
        nameResId = StringResources.objectEditorSticker,
        category = 1
    )

    @Parcelize
    class TextAction : ObjectAction(
        iconAttrResId = R.attr.object_editor_icon_text,
        nameResId = StringResources.objectEditorText,
        category = 1
    )

    @Parcelize
    class DeleteAction : ObjectAction(
        iconAttrResId = R.attr.object_editor_icon_delete,
        nameResId = StringResources.objectEditorDelete,
        category = 2
    )

    @Parcelize
    class EditAction : ObjectAction(
        iconAttrResId = R.attr.object_editor_icon_edit,
        nameResId = StringResources.objectEditorEdit,
        category = 2
    )

    @Parcelize
    class RecreateCaptionsAction : ObjectAction(
        iconAttrResId = R.attr.object_editor_icon_recreate_captions,
        nameResId = StringResources.objectEditorRecreateCaptions,
        category = 1
    )

    @Parcelize
    class StyleAction : ObjectAction(
        iconAttrResId = R.attr.object_editor_icon_style,
        nameResId = StringResources.objectEditorStyle,
        category = 2
    )

}
