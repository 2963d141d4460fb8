package com.fenriro.sdk.export.data

import java.io.File

interface ExportProgressListener {

    /**
     * Progress of the running export in percent.
     */
    fun onProgressChanged(progress: Int)

    /**
     * The mixed audio of the export was written to [file].
     */
    fun onAudioEncoded(file: File)
}
