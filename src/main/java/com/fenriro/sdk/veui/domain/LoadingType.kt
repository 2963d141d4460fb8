package com.fenriro.sdk.veui.domain

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * The long tasks the loading screen is shown for, with its title and description.
 */
enum class LoadingType(
    @StringRes val titleResId: Int,
    @StringRes val descriptionResId: Int
) {
    EXPORT(R.string.loading_export_title, R.string.loading_export_description),
    EXPORT_DRAFT(R.string.loading_export_draft_title, R.string.loading_export_draft_description),
    IMPORT(R.string.loading_import_title, R.string.loading_import_description)
}
