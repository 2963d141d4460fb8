/*
 * Initializes the editor with the token the app ships and expects no editor back. It then asks the
 * license manager for its state and waits for the one answer, which must be false.
 */
package com.fenriro.sdk.core.license

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job A1: the app's start licenses the SDK; with the token it ships, the editor stays off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FenriroVideoEditorTest {

    @Test
    fun startWithoutValidLicenseGivesNoEditorAndAnInvalidState() {
        assertNull(FenriroVideoEditor.initialize("YOUR_FENRIRO_LICENSE_TOKEN"))

        val states = mutableListOf<Boolean>()
        FenriroLicenseManager.getLicenseState { states += it }
        val deadline = System.currentTimeMillis() + 5000
        // Robolectric's main looper runs posted work only when idled. The loop therefore idles it
        // and sleeps until a state arrives or 5 s pass.
        while (states.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Exactly one callback, reporting an invalid license.
        assertEquals(listOf(false), states)
    }
}
