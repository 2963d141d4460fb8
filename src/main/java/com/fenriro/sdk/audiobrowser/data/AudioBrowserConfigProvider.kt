/*
 * Holds the audio browser's source setting, which callers read and replace.
 */
package com.fenriro.sdk.audiobrowser.data

interface AudioBrowserConfigProvider {
    var config: AudioBrowserConfig
}
