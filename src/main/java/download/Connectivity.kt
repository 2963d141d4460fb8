package download

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.MyApplication

/**
 * Whether the device can reach the internet now, for the audio picker's online tracks.
 */
internal object Connectivity {

    fun isConnected(): Boolean {
        val manager = MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
