/*
 * Checks the intent that SharingContract builds from a SharingData. The action and the video URI
 * pass through unchanged, and the type is always video/mp4. Read permission on the URI is the only
 * flag. The app-id extra is added only when SharingData carries an appId.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job X5: sharing the exported video hands it to the target app as readable video/mp4. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharingContractTest {

    /**
     * One content URI shared by both tests, so each can compare the intent's data with it by
     * equality.
     */
    private val video = Uri.parse("content://app.provider/export/20240131_154502_123.mp4")

    @Test
    fun reelsShareCarriesTheVideoAndTheFacebookAppId() {
        val intent = SharingContract().createIntent(
            ApplicationProvider.getApplicationContext(),
            SharingData(action = "com.facebook.reels.SHARE_TO_REEL", dataUri = video, appId = "1234")
        )

        assertEquals("com.facebook.reels.SHARE_TO_REEL", intent.action)
        assertEquals(video, intent.data)
        assertEquals("video/mp4", intent.type)
        // Because assertEquals compares all the flags, FLAG_GRANT_READ_URI_PERMISSION must be the
        // only one set. Adding any other flag in the contract fails this line.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        assertEquals("1234", intent.getStringExtra("com.facebook.platform.extra.APPLICATION_ID"))
    }

    @Test
    fun withoutAppIdNoFacebookExtraIsSent() {
        val intent = SharingContract().createIntent(
            ApplicationProvider.getApplicationContext(),
            SharingData(action = "com.facebook.stories.ADD_TO_STORY", dataUri = video)
        )

        // hasExtra is false even for an extra with an empty value, so leaving appId at its default
        // must leave the key out entirely.
        assertFalse(intent.hasExtra("com.facebook.platform.extra.APPLICATION_ID"))
    }
}
