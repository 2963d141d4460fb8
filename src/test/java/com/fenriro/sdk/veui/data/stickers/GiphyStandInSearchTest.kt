/*
 * Starts GiphyStandIn and puts its baseUrl into the system property named by GiphyApiService, then
 * builds GiphyStickerLoader on that service's sticker API. The test searches for "heart" and
 * downloads the file of the one sticker found. The property is set before the service is built,
 * and after each test it is cleared and the server closed.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.stubs.giphy.GiphyStandIn
import com.fenriro.sdk.veui.data.EditorConfig
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/**
 * E6 sticker search: the app's Giphy client, pointed at the stand-in on this machine by the
 * fenriro.giphyUrl property, searches the stickers and downloads the one it found.
 */
class GiphyStandInSearchTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var standIn: GiphyStandIn
    private lateinit var loader: GiphyStickerLoader

    @Before
    fun startStandIn() {
        standIn = GiphyStandIn.start()
        System.setProperty(GiphyApiService.GIPHY_URL_PROPERTY, standIn.baseUrl)
        // The interceptor passes each request on unchanged.
        val service = GiphyApiService(Interceptor { it.proceed(it.request()) }, StickerKeyProvider(EditorConfig()))
        // "r" is the rating the loader sends with each request.
        loader = GiphyStickerLoader(service.giphyStickerApi, "r")
    }

    @After
    fun stopStandIn() {
        System.clearProperty(GiphyApiService.GIPHY_URL_PROPERTY)
        standIn.close()
    }

    @Test
    fun searchFindsTheStickerAndItsFileDownloads() = runBlocking {
        val bundle = loader.loadStickers("heart", 0)

        assertEquals(listOf("Red heart love"), bundle.stickers.map { it.title })
        // Pagination comes from the service's response and reports one result in total.
        assertEquals(1, bundle.pagination?.totalCount)

        val file = File(folder.root, "sticker.gif")
        loader.loadStickerFile(file, bundle.stickers.single().fullUrl)
        // Only the first six bytes, the GIF89a header, are compared with the expected value.
        assertTrue(String(file.readBytes().copyOf(6)) == "GIF89a")
    }
}
