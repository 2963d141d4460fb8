/*
 * Tracks whether the device has working internet and publishes it as a StateFlow of
 * ConnectionState. Once listening starts, each network that reports the internet capability is
 * first recorded as available. It then moves to the valid set only after an HTTP probe on an IO
 * coroutine succeeds. Losing a network removes it from both sets. After each change the state
 * becomes CONNECTED if any valid network remains, else DISCONNECTED, and it stays UNDEFINED until
 * the first such change. Both sets share the lock on validNetworks because system callbacks and
 * probe coroutines run on different threads.
 */
package com.fenriro.sdk.ve.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.HashSet
import java.util.concurrent.TimeUnit

class InternetConnectionManager(private val context: Context) : ConnectionManager {

    /**
     * Shared probe: true only for a successful HTTP response, false for any IOException, which
     * covers timeouts, unreachable hosts and non-success codes.
     */
    object DoesNetworkHaveInternet {

        /**
         * One client is reused for every probe, and its callTimeout caps a whole probe at
         * CONNECT_TIMEOUT, 1500 ms.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .callTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .build()

        fun execute(): Boolean = try {
            Request.Builder()
                .url(System.getProperty(PROBE_URL_PROPERTY, PROBE_URL))
                .build()
                .let { client.newCall(it).execute() }
                .use { resp ->
                    if (!resp.isSuccessful) {
                        // Throwing sends non-success codes into the same catch, so they also yield
                        // false; use closes the response either way.
                        throw IOException("Unexpected code $resp")
                    }
                    true
                }
        } catch (e: IOException) {
            false
        }
    }

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val _hasConnection = MutableStateFlow(ConnectionState.UNDEFINED)
    override val hasConnection: StateFlow<ConnectionState>
        get() = _hasConnection

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Networks whose probe succeeded; the CONNECTED/DISCONNECTED decision reads only this set, and
     * it is also the lock object for both sets.
     */
    internal val validNetworks = HashSet<Network>()

    /**
     * Networks reported with the internet capability, whether or not their probe has finished; a
     * probe that finishes after onLost finds its network gone here.
     */
    private val availableNetworks = HashSet<Network>()

    internal fun checkValidNetworks() {
        // Example: with two valid networks, losing one leaves size 1, so the state stays
        // CONNECTED; losing the second gives DISCONNECTED.
        _hasConnection.value = if (validNetworks.size > 0) {
            ConnectionState.CONNECTED
        } else {
            ConnectionState.DISCONNECTED
        }
    }

    private fun createNetworkCallback() = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val networkCapabilities: NetworkCapabilities? =
                connectivityManager?.getNetworkCapabilities(network)

            val hasNetworkConnection: Boolean =
                networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

            // Without the capability, or with null capabilities (for example when
            // connectivityManager is null), the network is ignored and the state is untouched.
            if (hasNetworkConnection) {
                synchronized(validNetworks) { availableNetworks.add(network) }
                // Verify real internet access off the main thread
                CoroutineScope(Dispatchers.IO).launch {
                    val hasInternetConnection = DoesNetworkHaveInternet.execute()
                    // A failed probe changes nothing, and the network stays in availableNetworks
                    // without becoming valid.
                    if (hasInternetConnection) {
                        synchronized(validNetworks) {
                            // Keeps a network lost during its probe from being marked valid
                            // afterwards.
                            if (availableNetworks.contains(network)) {
                                validNetworks.add(network)
                                checkValidNetworks()
                            }
                        }
                    }
                }
            }
        }

        override fun onLost(network: Network) {
            synchronized(validNetworks) {
                availableNetworks.remove(network)
                validNetworks.remove(network)
                checkValidNetworks()
            }
        }
    }

    override fun startListenConnectionChanges() {
        // A fresh callback each time, so the one stored is the one stopListenConnectionChanges
        // unregisters.
        networkCallback = createNetworkCallback()
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
            .let {
                // When connectivityManager is null nothing is registered and hasConnection stays
                // UNDEFINED.
                networkCallback?.let { networkCallback ->
                    connectivityManager?.registerNetworkCallback(it, networkCallback)
                }
            }
    }

    override fun stopListenConnectionChanges() {
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        // The network sets and the last published state are kept after stopping.
        networkCallback = null
    }

    companion object {
        /**
         * Milliseconds, applied to the connect, read, write and whole-call timeouts.
         */
        private const val CONNECT_TIMEOUT = 1500L

        /** The probed address: Google DNS, unless this system property names another (runs and tests name this machine). */
        const val PROBE_URL_PROPERTY = "fenriro.internetProbeUrl"
        private const val PROBE_URL = "https://8.8.8.8"
        private const val TAG = "ConnectionManager"
    }
}
