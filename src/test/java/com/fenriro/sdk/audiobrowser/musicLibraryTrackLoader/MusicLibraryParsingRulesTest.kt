/*
 * Parses a hand-written music library home page JSON and checks the mappings built on it.
 * deserializeMusicLibraryHome reads the popular tracks, genre playlists and collections. Each
 * track then goes through mapToMusicLibraryTrack and toTrackData. mapToFeaturedData marks the
 * playing track, and MusicLibraryFavoriteTracksMapper marks favourites on the featured list, so it
 * runs after selection.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryFavoriteTracksMapper
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryHomePageData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.mapToMusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules AU2's music library rests on: home page parsing, track mapping, favourites, selection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicLibraryParsingRulesTest {

    /**
     * The second track has an empty subtitle and no image_url, so parsing must accept both.
     */
    private val home = JSONObject(
        """
        {"popular_tracks": [
            {"external_id": "t1", "title": "Sunrise", "subtitle": "Morning", "artist": "A", "album": "B",
             "duration": 125000000000, "url": "https://lib.test/t1.mp3", "image_url": "https://lib.test/t1.jpg"},
            {"external_id": "t2", "title": "Dusk", "subtitle": "", "artist": "C", "album": "D",
             "duration": 60000000000, "url": "https://lib.test/t2.mp3"}],
         "genre_playlists": [{"playlist_id": "g1", "title": "Jazz"}],
         "collections": [{"playlist_id": "c1", "title": "Summer", "image_url": "https://lib.test/c1.jpg"}]}
        """
    )

    @Test
    fun homePageTracksAreRemoteWithDurationsInMilliseconds() {
        val page = home.deserializeMusicLibraryHome()
        val track = page.popularTracks.first().mapToMusicLibraryTrack(isFavorite = false)
        // The JSON duration 125000000000 divided by 1000000 gives 125000 ms.
        assertEquals(125_000L, track.durationMs)
        // The end point equals the whole length, so the track is not trimmed.
        assertEquals(125_000L, track.toMs)
        assertEquals(TrackSource.REMOTE, track.trackSource)
        assertEquals(Uri.parse("https://lib.test/t1.mp3"), track.uri)
        assertEquals("Jazz", page.genrePlaylists.single().title)
        assertEquals("c1", page.collections.single().id)
        // The editor gets the whole track: 0 to its end.
        assertEquals(125_000L, track.toTrackData().durationMs())
    }

    @Test
    fun favouritesAndSelectionMarkTheSameTrack() {
        val tracks = home.deserializeMusicLibraryHome().popularTracks.map { it.mapToMusicLibraryTrack(false) }
        val featured = MusicLibraryHomePageData(tracks, emptyList(), emptyList())
            .mapToFeaturedData(MusicLibraryData.Track(tracks[1], isPlaying = true, isDownloading = false))
        assertEquals(listOf(false, true), featured.popularTracks.map { it.isPlaying })

        // This copy differs from tracks[0] in isFavorite, yet it still marks tracks[0], so
        // matching does not depend on that flag.
        val favourites = listOf(MusicLibraryData.Track(tracks[0].copy(isFavorite = true), false, false))
        val marked = MusicLibraryFavoriteTracksMapper().mapFavoriteTracks(featured.popularTracks, favourites)
        assertTrue(marked[0].trackData.isFavorite)
        // A track missing from the favourites list is left unmarked.
        assertFalse(marked[1].trackData.isFavorite)
    }
}
