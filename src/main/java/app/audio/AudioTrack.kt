/*
 * Holds one track's metadata and picks where to play it from: a local track's url as is, otherwise
 * a copy in the app cache directory if one exists, otherwise the remote url.
 */
package app.audio

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.MyApplication
import java.io.File

data class AudioTrack(
    val title: String = "",
    val duration: String = "",
    val url: String = "",
    val attribution: String = "",
    val isLocal: Boolean = false
) {
    fun isCached(): Boolean {
        if (isLocal) {
            return true
        }
        val context = MyApplication.context
        // The cache name is the text after the last slash, so a url ending in /x/song.mp3 maps to
        // song.mp3 in cacheDir.
        val fileName = url.substringAfterLast("/")
        val cacheFile = File(context.cacheDir, fileName)
        return cacheFile.exists()
    }

    val mediaSource: String get() {
        if (isLocal) {
            return url
        }
        if (isCached()) {
            val context = MyApplication.context
            val fileName = url.substringAfterLast("/")
            val cacheFile = File(context.cacheDir, fileName)
            return cacheFile.path  //  Return the local file path
        } else {
            return url // Return the URL
        }
    }

}
