package com.fenriro.sdk.core.exception

import java.io.IOException

/**
 * Thrown by network calls of the video editor when there is no internet connection. It is an
 * [IOException], so it passes through OkHttp interceptors and calls like other network failures.
 */
class VideoEditorNetworkUnavailableException : IOException("Network is not available")
