/*
 * Starts a local JDK HttpServer on a free port, where /ok answers 200 and /down answers 503.
 * InternetConnectionManager is pointed at it through a JVM system property. The first test
 * registers a shadow network that has the internet capability and fires onAvailable through the
 * manager's own callback. It waits for CONNECTED, then fires onLost and unregisters. The second
 * test calls the probe object directly against both paths.
 */
package com.fenriro.sdk.ve.data

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.data.ConnectionState
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress

/** O4: the connection state follows a probe of this machine (the probe address is a setting). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InternetConnectionManagerTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which probe() reads back from server.address;
        // a backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of -1 sends headers with no body, and close() ends the exchange.
            createContext("/ok") { it.sendResponseHeaders(200, -1); it.close() }
            createContext("/down") { it.sendResponseHeaders(503, -1); it.close() }
            start()
        }
    }

    @After
    fun stop() {
        server.stop(0)
        // System properties are JVM-wide, so clearing this one keeps a probe address from carrying
        // over into the next test.
        System.clearProperty(InternetConnectionManager.PROBE_URL_PROPERTY)
    }

    private fun probe(path: String) {
        // The URL must be set before the manager or the probe reads it.
        System.setProperty(
            InternetConnectionManager.PROBE_URL_PROPERTY,
            "http://127.0.0.1:${server.address.port}$path"
        )
    }

    @Test
    fun networkCountsOnlyOnceTheProbeAnswersAndIsDroppedWhenLost() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(7)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // The internet capability lets the network be considered at all; the probe still has to
        // answer.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)

        probe("/ok")
        val manager = InternetConnectionManager(context)
        manager.startListenConnectionChanges()
        // single() also asserts that startListenConnectionChanges registered exactly one callback.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        callback.onAvailable(network)
        // Polls because CONNECTED may arrive after onAvailable returns. If 5 s pass first, the
        // assert on the next line reports the failure.
        waitFor { manager.hasConnection.value == ConnectionState.CONNECTED }
        assertEquals(ConnectionState.CONNECTED, manager.hasConnection.value)

        callback.onLost(network)
        // Losing the network is expected to take effect at once, without waiting.
        assertEquals(ConnectionState.DISCONNECTED, manager.hasConnection.value)
        manager.stopListenConnectionChanges()
        // Stopping must unregister the callback it registered.
        assertEquals(0, shadowOf(connectivity).networkCallbacks.size)
    }

    @Test
    fun failedProbeLeavesTheNetworkUncounted() {
        probe("/down")
        // 503 from /down must count as no internet, and 200 from /ok as internet.
        assertEquals(false, InternetConnectionManager.DoesNetworkHaveInternet.execute())
        probe("/ok")
        assertEquals(true, InternetConnectionManager.DoesNetworkHaveInternet.execute())
    }

    /**
     * Checks every 20 ms for up to 5000 ms and returns quietly on timeout, leaving the failure to
     * the caller's assert.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}
