package com.fenriro.sdk.veui.ui.sharing

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.export.data.ExportResult

/**
 * Receives the app's export action (packageName + ".EXPORTED_VIDEO", sent by MainActivity and by
 * the notification of a finished background export) and shows the finished export of
 * "EXTRA_EXPORTED_SUCCESS" in a [VideoSharingFragment]; the fragment's [SharingActionHandler]
 * closes it.
 */
class VideoSharingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the fragment it had.
        if (savedInstanceState == null) {
            val result = intent.getParcelableExtra<ExportResult.Success>(EXTRA_EXPORTED_SUCCESS)
            // No Facebook app id is configured; the fragment shares without one.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoSharingFragment.newInstance(result, ""), VideoSharingFragment.TAG)
                .commit()
        }
    }

    private companion object {
        const val EXTRA_EXPORTED_SUCCESS = "EXTRA_EXPORTED_SUCCESS"
    }
}
