/*
 * Shows export progress to the user as one notification that each stage replaces: started, failed
 * or succeeded. The constructor creates the notification channel on API 26 and above. Each show
 * method starts from a shared base builder on that channel and posts under the same fixed id, so a
 * later stage overwrites an earlier one. The success notification passes the export result to an
 * activity through a pending intent.
 */
package com.fenriro.sdk.export.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fenriro.sdk.export.R

class DefaultExportNotificationManger(
    private val context: Context,
    private val notificationManager: NotificationManager
) : ExportNotificationManager {

    companion object {
        private const val EXPORT_ID_NOTIFICATION = 1
        private const val PROGRESS_MAX = 100
        private const val PROGRESS_INIT = 0
        private const val CHANNEL_ID = "ExportService"
        private const val CHANNEL_NAME = "ExportServiceChannelId"
    }

    /**
     * Notifications posted to a channel only appear on API 26 and above once the channel exists.
     * Creating the channel again with an existing id does not duplicate it.
     */
    init {
        // Export notification channel setup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createBaseNotification(content: String) =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_export_notification)
            .setContentTitle(content)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setShowWhen(false)

    override fun showExportStartedNotification() {
        val started = context.getString(R.string.export_notification_started)
        // An indeterminate bar is shown while the export runs, and its max and current values are
        // ignored in that mode.
        val notification = createBaseNotification(started)
            .setProgress(PROGRESS_MAX, PROGRESS_INIT, true)
            .build()
        notificationManager.notify(EXPORT_ID_NOTIFICATION, notification)
    }

    override fun showFailedExportExportNotification() {
        val failed = context.getString(R.string.export_notification_fail)
        // A max of zero with indeterminate off removes the progress bar left by the started
        // notification.
        val notification = createBaseNotification(failed)
            .setProgress(PROGRESS_INIT, PROGRESS_INIT, false)
            .build()
        notificationManager.notify(EXPORT_ID_NOTIFICATION, notification)
    }

    override fun showSuccessfulExportNotification(result: ExportResult.Success) {
        val resultIntent = Intent(context.getString(R.string.export_action_name, context.packageName))
            .putExtra("EXTRA_EXPORTED_SUCCESS", result)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )

        // With request code 2 and FLAG_UPDATE_CURRENT, a later success reuses the existing pending
        // intent and replaces its extras with the new result.
        val pending = PendingIntent.getActivity(
            context,
            2,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val done = context.getString(R.string.export_notification_success)
        val notification = createBaseNotification(done)
            .setProgress(PROGRESS_INIT, PROGRESS_INIT, false)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        // Uses the same id as the started notification, so this replaces it. Auto-cancel dismisses
        // it when the user taps it.
        notificationManager.notify(EXPORT_ID_NOTIFICATION, notification)
    }

}
