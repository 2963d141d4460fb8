/*
 * Watches the external MediaStore files URI and its descendant URIs, and passes each change on to
 * the given listener. Registering attaches the one inner observer to the content resolver.
 * Unregistering detaches it and then notifies the listener once more. Self notifications are
 * delivered too, so changes made through this app's own resolver also reach the listener.
 */
package com.fenriro.sdk.ve.flow.mediacontent

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import com.fenriro.sdk.core.data.MediaContentChangeListener

class EditorMediaContentObserver(
    private val context: Context,
    private val listener: MediaContentChangeListener) : MediaContentObserver {

    companion object {
        private val MEDIA_DATA_URI: Uri = MediaStore.Files.getContentUri("external")
    }

    /**
     * The no-argument Handler() binds to the calling thread's Looper, so this class must be built
     * on a thread with a looper, and onChange runs on that thread.
     */
    private val mediaDataContentObserver = MediaDataContentObserver(Handler())

    inner class MediaDataContentObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            listener.onMediaContentChanged()
        }

        override fun deliverSelfNotifications(): Boolean = true
    }

    override fun registerContentObservers() {
        context.contentResolver.registerContentObserver(
            MEDIA_DATA_URI,
            true,
            mediaDataContentObserver
        )
    }

    override fun unregisterContentObservers() {
        context.contentResolver.unregisterContentObserver(mediaDataContentObserver)
        listener.onMediaContentChanged()
    }
}
