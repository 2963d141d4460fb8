package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * C1 (and C9, which is reached from the camera): the camera entry of the video creation flow is
 * behind the licence check. The licence stand-in refuses, so the flow closes instead of opening
 * the camera.
 */
@RunWith(RobolectricTestRunner::class)
class CameraEntryGateTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun cameraEntryClosesWithoutALicence() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        ActivityScenario.launch<VideoCreationActivity>(VideoCreationActivity.startFromCamera(app)).use { scenario ->
            scenario.onActivity { activity ->
                assertTrue(activity.isFinishing)
            }
        }
    }
}
