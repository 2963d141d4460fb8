package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.app.Application
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.stubs.soundstripe.SoundstripeStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * AU3: the loader lists the proxy's popular songs and finds one by a word of its title, each played
 * from its audio file's mp3, through the proxy's stand-in (SoundstripeStandIn, named by fenriro.soundstripeUrl).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoundstripeTrackLoaderTest {

    private val proxy = SoundstripeStandIn.start()
    private val proxyUrl = System.setProperty(SoundstripeApiService.SOUNDSTRIPE_URL_PROPERTY, proxy.baseUrl)

    @After
    fun stopProxy() {
        System.setProperty(SoundstripeApiService.SOUNDSTRIPE_URL_PROPERTY, proxyUrl)
        FenriroLicenseManager.release()
        proxy.close()
    }

    @Test
    fun popularSongsAreListedAndSearchFindsOneByATitleWord() = runBlocking {
        FenriroLicenseManager.token = "sdk-token" // the app's SDK token, which the API's auth header carries
        val loader = SoundstripeTrackLoader(SoundstripeApiService { it.proceed(it.request()) })
        val popular = (loader.loadHomePage(pageNumber = 1) as Result.Data).data
        assertEquals(listOf("Morning Light", "Night Drive", "Summer Rain"), popular.tracks.map { it.title })
        assertEquals(null, popular.nextPage)
        val found = (loader.searchTracks("rain", pageNumber = 1) as Result.Data).data.tracks.single()
        assertEquals("Summer Rain" to proxy.baseUrl + "files/3.mp3", found.title to found.sourceUrl)
    }
}
