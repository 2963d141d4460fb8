package com.fenriro.sdk.audiobrowser.data

/**
 * Sources the audio browser offers: device tracks only, remote tracks only, or both.
 */
enum class AudioBrowserConfig {
    LOCAL,
    REMOTE,
    REMOTE_LOCAL
}
