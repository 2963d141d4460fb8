package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.app.Application
import android.net.Uri
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * AU3's page rules: a Soundstripe songs page (as the proxy sends it) is read with the API's Moshi
 * adapters; a song plays the mp3 of its included audio file, and a "next" link means another page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoundstripeTrackLoaderTest {

    private val page = """
        {"data": [
            {"id": "1", "type": "songs", "attributes": {"name": "Sunrise", "description": "Warm", "image": "https://img/1"}},
            {"id": "2", "type": "songs", "attributes": {"name": "No audio"}}],
         "included": [
            {"id": "f1", "type": "audio_files", "attributes": {"song_id": "1", "duration": 12.5,
             "versions": {"mp3": "https://cdn/1.mp3", "wav": null}}}],
         "links": {"self": "https://proxy/v1/songs?page[number]=1", "next": "https://proxy/v1/songs?page[number]=2"}}
    """

    @Test
    fun songsWithAudioBecomeTracksAndNextLinkGivesNextPage() {
        val response = requireNotNull(Moshi.Builder().build().adapter(SoundstripeResponse::class.java).fromJson(page))
        val tracks = SoundstripeTrackLoader.toTracksData(response, pageNumber = 1)
        val track = tracks.tracks.single()
        assertEquals("Sunrise", track.title)
        assertEquals(Uri.parse("https://cdn/1.mp3"), track.uri)
        assertEquals(12_500L, track.durationMs)
        assertEquals(2, tracks.nextPage?.pageNumber)

        assertNull(SoundstripeTrackLoader.toTracksData(response.copy(links = null), 3).nextPage)
    }
}
