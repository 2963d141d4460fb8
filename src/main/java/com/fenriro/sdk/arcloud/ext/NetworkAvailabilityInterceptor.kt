/*
 * OkHttp interceptor that checks the active network before each request. It asks the exception
 * provider to throw when there is no active network, the network has no capabilities, or none of
 * the Wi-Fi, cellular, Ethernet or Bluetooth transports is present. The request continues down the
 * chain only after these checks.
 */
package com.fenriro.sdk.arcloud.ext

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import okhttp3.Interceptor
import okhttp3.Response

class NetworkAvailabilityInterceptor(
    private val connectivityManager: ConnectivityManager,
    private val exceptionProvider: NetworkExceptionProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val network = connectivityManager.activeNetwork
        if (network == null) {
            exceptionProvider.throwException()
        } else {
            val caps = connectivityManager.getNetworkCapabilities(network)
            if (caps == null) {
                exceptionProvider.throwException()
            } else {
                // Only the transport type decides here; no other capability of the network is
                // examined.
                if (!(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                            )
                ) {
                    exceptionProvider.throwException()
                }
            }
        }
        return chain.proceed(chain.request())
    }
}
