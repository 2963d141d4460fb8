package com.fenriro.sdk.arcloud.ext

import java.io.IOException

/** A downloaded effect archive could not be unpacked into its directory. */
class UnpackFileException : IOException("Cannot unpack effect archive")

/** Thrown by the network interceptor when the device has no connection. */
object ArCloudNetworkUnavailableException : IOException("Network is unavailable")
