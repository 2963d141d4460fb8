package com.fenriro.sdk.export.data

/**
 * Used when there is no session to clear: the export keeps everything.
 */
class EmptyExportSessionHelper : ExportSessionHelper {
    override fun cleanSessionData() = Unit
}
