/*
 * Bundles the five resources each editor confirmation dialog needs into one constant and exposes
 * them through the AlertType properties. Code holding an AlertType can therefore read the title,
 * icon, description and both button labels without knowing this enum. Constructor arguments come
 * in that order: message, icon attribute, description, positive text, negative text.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.veui.R

/**
 * Confirmation dialogs of the editor and of its screens (captions, auto cut, the flow's export and
 * import); the icon is a theme attribute.
 */
enum class EditorAlertType(
    override val messageResId: Int,
    override val iconResId: Int,
    override val descriptionResId: Int,
    override val positiveTextResId: Int,
    override val negativeTextResId: Int
) : AlertType {
    /**
     * Each icon argument is an R.attr id, so it yields a drawable only after it is resolved
     * against a theme, unlike the four string ids.
     */
    RESET_ALL(
        R.string.editor_alert_reset_all,
        R.attr.alert_editor_reset_all,
        R.string.editor_alert_reset_all_desc,
        R.string.editor_alert_reset_all_positive,
        R.string.editor_alert_reset_all_negative
    ),
    RESET_EFFECTS(
        R.string.editor_alert_reset_effects,
        R.attr.alert_editor_reset_effects,
        R.string.editor_alert_reset_effects_desc,
        R.string.editor_alert_reset_effects_positive,
        R.string.editor_alert_reset_effects_negative
    ),
    ADJUST_CLIPS(
        R.string.editor_alert_adjust_clips,
        R.attr.alert_editor_adjust_clips,
        R.string.editor_alert_adjust_clips_desc,
        R.string.editor_alert_adjust_clips_positive,
        R.string.editor_alert_adjust_clips_negative
    ),
    DISCARD_AUTO_CUT(
        R.string.editor_alert_discard_auto_cut,
        R.attr.alert_editor_discard_auto_cut,
        R.string.editor_alert_discard_auto_cut_disc,
        R.string.editor_alert_discard_auto_cut_positive,
        R.string.editor_alert_discard_auto_cut_negative
    ),
    /**
     * Shares its icon attribute with DISCARD_AUTO_CUT but takes all of its texts from the auto cut
     * error strings.
     */
    TRY_AGAIN_AUTO_CUT(
        R.string.autocut_error_title,
        R.attr.alert_editor_discard_auto_cut,
        R.string.auto_cut_something_went_wrong_try_again,
        R.string.auto_cut_try_again,
        R.string.auto_cut_cancel
    ),
    /**
     * Its description string is shared with DELETE_ALL_CAPTIONS, so changing that string changes
     * both dialogs.
     */
    CREATE_NEW_CAPTIONS(
        R.string.editor_alert_create_new_captions,
        R.attr.alert_editor_create_new_captions,
        R.string.editor_alert_previous_will_be_deleted,
        R.string.editor_alert_create,
        R.string.editor_cancel
    ),
    /**
     * Reuses the reset-effects icon attribute, as DELETE_ALL_CAPTIONS does, and shares
     * captions_keep with it as the negative label.
     */
    DISCARD_CAPTIONS(
        R.string.captions_discard_captions,
        R.attr.alert_editor_reset_effects,
        R.string.captions_discard_captions_desc,
        R.string.captions_discard,
        R.string.captions_keep
    ),
    DELETE_ALL_CAPTIONS(
        R.string.captions_delete_captions,
        R.attr.alert_editor_reset_effects,
        R.string.editor_alert_previous_will_be_deleted,
        R.string.captions_delete,
        R.string.captions_keep
    ),
    EXPORT_INTERRUPTED(
        R.string.editor_alert_export_interrupted,
        R.attr.alert_editor_export_interrupted,
        R.string.editor_alert_export_interrupted_desc,
        R.string.editor_alert_export_interrupted_positive,
        R.string.editor_alert_export_interrupted_negative
    ),
    IMPORT_FAILED(
        R.string.editor_alert_import_failed,
        R.attr.alert_editor_import_failed,
        R.string.editor_alert_import_failed_desc,
        R.string.editor_alert_import_failed_positive,
        R.string.editor_alert_import_failed_negative
    )
}
