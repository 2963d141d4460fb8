package com.fenriro.sdk.export.data

/**
 * Maps the exception that failed an export to the [ExportError] shown to the user.
 */
interface ExportErrorParser {
    fun parse(t: Throwable): ExportError
}
