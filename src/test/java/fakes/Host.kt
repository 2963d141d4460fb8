package fakes

import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** Runs the main looper until [condition] holds or [timeoutMs] have passed. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Runs the main looper, its clock moving (the screen is laid out, delayed posts run), until
 * [condition] holds or [timeoutMs] have passed; the test fails if it never holds.
 */
fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    } while (!condition() && System.currentTimeMillis() < end)
    assertTrue(condition())
}

/** Room on the device's storage, so its estimates allow a recording or a downloaded effect. */
fun roomOnTheDevice() {
    val app = ApplicationProvider.getApplicationContext<Context>()
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
    ShadowStatFs.registerStats(app.filesDir, 1_000_000, 1_000_000, 1_000_000)
}

/**
 * Each test runs with the app's Koin graph (KoinModules) started, behind the licence check
 * ([behindTheLicence], or [enter] for a feature's own check); both are put back after it.
 */
class AppBehindTheLicence(private val enter: () -> Unit = { behindTheLicence() }) : ExternalResource() {
    override fun before() {
        enter()
        KoinModules().installModules(ApplicationProvider.getApplicationContext<Context>())
    }

    override fun after() {
        stopKoin()
        leaveTheLicence()
    }
}
