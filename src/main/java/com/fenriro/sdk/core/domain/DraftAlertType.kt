/*
 * Each constant bundles the resources of one draft confirmation dialog: the message, the theme
 * attribute for its icon, the description, and the positive and negative button texts, in that
 * order.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.ui.R

/**
 * Confirmation dialogs about drafts.
 */
enum class DraftAlertType(
    override val messageResId: Int,
    override val iconResId: Int,
    override val descriptionResId: Int,
    override val positiveTextResId: Int,
    override val negativeTextResId: Int
) : AlertType {
    /**
     * The icon is an R.attr, not a drawable, so it has to be resolved against the current theme
     * before it can be drawn.
     */
    UPDATE(
        R.string.draft_alert_update,
        R.attr.alert_draft_update_icon_res,
        R.string.draft_alert_update_desc,
        R.string.draft_alert_update_positive,
        R.string.draft_alert_update_negative
    ),
    SAVE(
        R.string.draft_alert_save,
        R.attr.alert_draft_save_icon_res,
        R.string.draft_alert_save_desc,
        R.string.draft_alert_save_positive,
        R.string.draft_alert_save_negative
    ),
    REMOVE(
        R.string.draft_alert_remove,
        R.attr.alert_draft_remove_icon_res,
        R.string.draft_alert_remove_desc,
        R.string.draft_alert_delete_positive,
        R.string.draft_alert_remove_negative
    ),
    RESTORE(
        R.string.draft_alert_restore,
        R.attr.alert_draft_restore_icon_res,
        R.string.draft_alert_restore_desc,
        R.string.draft_alert_restore_positive,
        R.string.draft_alert_restore_negative
    )
}
