package com.fenriro.sdk.export.internal.exceptions

/**
 * The export cannot go on, e.g. a source of an unsupported type.
 */
class ExportProcessException(message: String) : Exception(message)
