/*
 * Checks how DefaultExportResultHandler ends the editor activity. With an ExportResult it sets
 * RESULT_OK and a result intent that ExportResultContract parses back to an equal value. Without
 * one it still finishes the activity, and the contract reads the outcome as Inactive. Both tests
 * build a real AppCompatActivity through Robolectric and read the result code and intent from its
 * shadow, the same pair the calling app's contract receives.
 */
package com.fenriro.sdk.ve.flow.export

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.di.ExportResultContract
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportedVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job X4: a successful export reaches the calling app through MainActivity's contract. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultExportResultHandlerTest {

    @Test
    fun successIsReturnedToTheCallerAndTheEditorCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // One exported video with empty audio and preview URIs and a null bundle; equality after
        // the round trip shows every field survives the intent.
        val success = ExportResult.Success(
            videoList = listOf(
                ExportedVideo(
                    sourceUri = Uri.parse("file:///export/20240131_154502_123.mp4"),
                    width = 720,
                    height = 1280,
                    audioReplacement = Uri.EMPTY,
                    interactivePreviewUri = Uri.EMPTY,
                    durationMs = 4000L
                )
            ),
            preview = Uri.parse("file:///export/exported_preview.png"),
            metaUri = Uri.parse("file:///export/exported_meta.txt"),
            exportBundle = null
        )

        DefaultExportResultHandler().doAction(activity, success)

        val shadow = shadowOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // Compares the whole result, so a field lost or changed on its way into the intent fails
        // here.
        assertEquals(success, ExportResultContract().parseResult(shadow.resultCode, shadow.resultIntent))
    }

    @Test
    fun withoutResultTheEditorClosesAndTheCallerSeesNoExport() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // Calling doAction with the activity alone is the no-result path.
        DefaultExportResultHandler().doAction(activity)

        val shadow = shadowOf(activity)
        assertTrue(activity.isFinishing)
        // The result code isn't checked directly here; only the contract's reading of code and
        // intent together is.
        assertEquals(
            ExportResult.Inactive,
            ExportResultContract().parseResult(shadow.resultCode, shadow.resultIntent)
        )
    }
}
