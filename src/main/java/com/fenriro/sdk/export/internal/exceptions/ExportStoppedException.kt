package com.fenriro.sdk.export.internal.exceptions

/**
 * The export was stopped on request before it finished.
 */
class ExportStoppedException : Exception("Export was stopped")
