package fakes

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds or [timeoutMs] have passed. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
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
