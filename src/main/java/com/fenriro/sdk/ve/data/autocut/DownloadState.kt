/*
 * Closed set of download outcomes: Success and Progress carry a track id, and Error carries an
 * optional message.
 */
package com.fenriro.sdk.ve.data.autocut

import java.io.File

sealed class DownloadState {

    object Started : DownloadState()

    class Success(val trackId: String, val file: File) : DownloadState()

    class Error(val message: String?) : DownloadState()

    class Progress(val trackId: String, val progress: Int) : DownloadState()
}
