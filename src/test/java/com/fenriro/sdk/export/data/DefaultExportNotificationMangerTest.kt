/*
 * Checks DefaultExportNotificationManger through Robolectric's shadow NotificationManager, which
 * records every notification posted. Start, success and failure must all share one notification,
 * so after each call the test takes the single posted entry. It then reads that entry's channel,
 * its progress extras, its flags and the Intent that a tap would send.
 */
package com.fenriro.sdk.export.data

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job X3: a background export tells its progress and its end in one notification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultExportNotificationMangerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun startThenSuccessReplaceOneNotificationThatOpensTheExport() {
        val manager = DefaultExportNotificationManger(context, notificationManager)
        val shadow = shadowOf(notificationManager)

        manager.showExportStartedNotification()
        // single() fails if the start posted no notification or more than one.
        val started = shadow.allNotifications.single()
        assertEquals("ExportService", started.channelId)
        // The start shows an indeterminate progress bar.
        assertTrue(started.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))

        val success = ExportResult.Success(
            videoList = emptyList(),
            preview = Uri.parse("file:///export/exported_preview.png"),
            metaUri = Uri.parse("file:///export/exported_meta.txt"),
            exportBundle = null
        )
        manager.showSuccessfulExportNotification(success)

        // There is still exactly one entry, so success replaces the started notification instead
        // of adding a second one.
        val done = shadow.allNotifications.single()
        // Auto-cancel removes the notification once it is tapped.
        assertTrue(done.flags and Notification.FLAG_AUTO_CANCEL != 0)
        // The shadow of the PendingIntent gives back the Intent it wraps.
        val opened = shadowOf(done.contentIntent).savedIntent
        assertEquals("${context.packageName}.EXPORTED_VIDEO", opened.action)
        // The whole Success, including its empty list and null bundle, travels as a parcelable
        // extra and must equal the original after parceling.
        assertEquals(success, opened.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS"))
    }

    @Test
    fun failureEndsTheProgress() {
        val manager = DefaultExportNotificationManger(context, notificationManager)

        manager.showExportStartedNotification()
        manager.showFailedExportExportNotification()

        val failed = shadowOf(notificationManager).allNotifications.single()
        // A maximum of 0 together with a determinate bar means no progress bar is left on the
        // failed notification.
        assertEquals(0, failed.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertEquals(false, failed.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
    }
}
