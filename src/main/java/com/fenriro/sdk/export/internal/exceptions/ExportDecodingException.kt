package com.fenriro.sdk.export.internal.exceptions

/**
 * Decoding a source clip failed; the export is retried once with the fallback decoder.
 */
class ExportDecodingException(cause: Throwable) : Exception(cause)
