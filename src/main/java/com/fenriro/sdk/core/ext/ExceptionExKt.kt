/*
 * Treats an exception as a network-unavailable failure when it is one of four types; the is checks
 * also match their subclasses.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import java.net.ConnectException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

fun Exception.isNetworkUnavailableError(): Boolean {
    return this is VideoEditorNetworkUnavailableException
            || this is SSLException
            || this is UnknownHostException
            || this is ConnectException
}
