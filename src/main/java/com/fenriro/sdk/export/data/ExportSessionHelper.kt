package com.fenriro.sdk.export.data

/**
 * Clears the editing session once an export that should end it has succeeded.
 */
interface ExportSessionHelper {
    fun cleanSessionData()
}
