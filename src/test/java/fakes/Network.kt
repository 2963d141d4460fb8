package fakes

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.ve.data.InternetConnectionManager
import java.io.Closeable
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The device goes online: each network callback the app has registered hears of a network with
 * internet, and the app's probe (InternetConnectionManager) finds this machine answering. Closing
 * it stops the probe's server and points the probe back where it was.
 */
fun goOnline(context: Context): Closeable {
    val probe = loopbackServer().apply {
        createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        start()
    }
    val before = System.setProperty(
        InternetConnectionManager.PROBE_URL_PROPERTY, "http://${probe.address.address.hostAddress}:${probe.address.port}/"
    )
    val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    val network = ShadowNetwork.newInstance(1)
    connectivity.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    })
    connectivity.networkCallbacks.forEach { it.onAvailable(network) }
    return Closeable {
        probe.stop(0)
        if (before == null) System.clearProperty(InternetConnectionManager.PROBE_URL_PROPERTY)
        else System.setProperty(InternetConnectionManager.PROBE_URL_PROPERTY, before)
    }
}
