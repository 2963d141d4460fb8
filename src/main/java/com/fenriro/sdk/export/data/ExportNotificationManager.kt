package com.fenriro.sdk.export.data

/**
 * Each call maps one export stage to a user-visible notification.
 */
interface ExportNotificationManager {
    // Show notification when export task started
    fun showExportStartedNotification()

    // Show notification if export task failed
    fun showFailedExportExportNotification()

    // Show notification if export task succeed
    fun showSuccessfulExportNotification(result: ExportResult.Success)
}
