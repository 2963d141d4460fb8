package com.fenriro.sdk.export.data

import android.net.Uri

/**
 * The cover image of an export.
 */
data class ExportedPreview(val imageUri: Uri)
