package com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import app.di.KoinModules
import com.fenriro.sdk.core.license.FenriroVideoEditor

/**
 * Editor buttons in MainActivity depend on the editor set up here; MainActivity reads it from this
 * instance.
 */
class MyApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    var editor: FenriroVideoEditor? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Set first, so MyApplication.context is available before the editor and modules are set
        // up.
        context = this
        val token = "YOUR_FENRIRO_LICENSE_TOKEN"

        // A null result leaves editor null, so MainActivity disables its editor buttons.
        editor = FenriroVideoEditor.initialize(token)

        // Modules are installed only when the editor could be initialized
        editor?.let {
            val koinModules = KoinModules()
            koinModules.installModules(this)
        }

    }
}
