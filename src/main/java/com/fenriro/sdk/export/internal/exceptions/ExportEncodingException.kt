package com.fenriro.sdk.export.internal.exceptions

/**
 * Encoding the output failed; the export is retried with the fallback codec configuration.
 */
class ExportEncodingException(cause: Throwable) : Exception(cause)
