package com.fenriro.sdk.core.data

import android.os.Build
import android.os.FileObserver
import java.io.File

/**
 * Creates [FileObserver]s that pass their events to a lambda.
 */
object FileObserverFactory {

    /**
     * @param path file or directory to watch
     * @param eventMask FileObserver event flags, e.g. CLOSE_WRITE or DELETE
     * @param listener gets the event and the path of the changed file, relative to [path]
     * @return the observer, not yet watching: call startWatching
     */
    fun createInstance(
        path: File,
        eventMask: Int,
        listener: (event: Int, path: String?) -> Unit
    ): FileObserver =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            object : FileObserver(path, eventMask) {
                override fun onEvent(event: Int, path: String?) = listener(event, path)
            }
        } else {
            @Suppress("DEPRECATION")
            object : FileObserver(path.path, eventMask) {
                override fun onEvent(event: Int, path: String?) = listener(event, path)
            }
        }
}
