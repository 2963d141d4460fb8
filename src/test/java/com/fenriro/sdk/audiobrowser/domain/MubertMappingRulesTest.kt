/*
 * Checks the mappers that turn the music service's API responses into Result values.
 * GetPlayMusicMapper turns the catalogue into a TrackCategory tree. RequestTracksMapper and
 * TrackStatusResultMapper turn generation tasks into statuses and URLs. MubertApiExceptionParser,
 * shared by all three, turns an error code into a TrackLoadingException. Each test builds its
 * response by hand, so no network call is made.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.audiobrowser.data.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.Category
import com.fenriro.sdk.audiobrowser.mubert.Channel
import com.fenriro.sdk.audiobrowser.mubert.Data
import com.fenriro.sdk.audiobrowser.mubert.Error
import com.fenriro.sdk.audiobrowser.mubert.GenerateStatus
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.Group
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackData
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules AU1's Mubert loader rests on: catalogue tree, task mapping and error codes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MubertMappingRulesTest {

    /**
     * One parser instance serves every mapper in these tests.
     */
    private val parser = MubertApiExceptionParser()

    @Test
    fun catalogueTreeKeepsCategoryGroupAndChannelIdsForThePlaylist() {
        // One category (id 1) holds one group (id 2) that holds one channel (id 3), so each level
        // has a single child.
        val response = GetPlayMusicResponse(
            Data(listOf(Category(1, "Genres", "1", listOf(Group("Moods", 2, listOf(Channel(3, "Calm"))))))),
            null
        )
        val tree = (GetPlayMusicMapper(parser, ApplicationProvider.getApplicationContext()).map(response)
                as Result.Data).data
        // The root's only child is the category, and its only child is the group.
        val group = tree.root.children.single().children.single()
        val channel = group.children.single().data
        assertEquals("Moods", group.data.title)
        // The group counts as having subcategories because it holds the channel.
        assertTrue(group.data.hasSubCategories)
        assertEquals(TrackCategory.Type.TRACKS, channel.type)
        // MubertTrackLoader joins these as the playlist "1.2.3".
        assertEquals("1", channel.getParentByType(TrackCategory.Type.CATEGORY)?.id)
        // Both ancestors are found from the channel node, so each tree node keeps a link to its
        // parent.
        assertEquals("2", channel.getParentByType(TrackCategory.Type.GROUPS)?.id)
        assertEquals("3", channel.id)
    }

    @Test
    fun catalogueErrorIsParsed() {
        val result = GetPlayMusicMapper(parser, ApplicationProvider.getApplicationContext())
            .map(GetPlayMusicResponse(null, Error(403, "forbidden")))
        assertTrue((result as Result.Failure).exception is TrackLoadingException.ClientError)
    }

    @Test
    fun tasksMapToStatusesAndDataWinsOverError() {
        val tasks = RequestTrackData(listOf(TrackTask("a", 2, "Done", "https://t/a.mp3"), TrackTask("b", 1, "Processing", "")))
        // The response carries both tasks and a 500 error, yet the mapper returns Data.
        val requested = RequestTracksMapper(parser).map(RequestTrackResponse(tasks, Error(500, "ignored"))) as Result.Data
        // The task with 2 and "Done" maps to DONE, and the one with 1 and "Processing" maps to
        // IN_PROGRESS, in the input order.
        assertEquals(listOf(GenerateStatus.DONE, GenerateStatus.IN_PROGRESS), requested.data.map { it.status })
        val status = TrackStatusResultMapper(parser).map(TrackStatusResponse(tasks, null)) as Result.Data
        // The status mapper keeps each task's URL, so the finished task's mp3 comes through.
        assertEquals("https://t/a.mp3", status.data.first().url)
    }

    @Test
    fun errorCodesAndEmptyResponses() {
        // Without data, 500 maps to Unknown while 401, like 403 above, maps to ClientError.
        assertTrue((RequestTracksMapper(parser).map(RequestTrackResponse(null, Error(500, "down"))) as Result.Failure)
            .exception is TrackLoadingException.Unknown)
        assertTrue((TrackStatusResultMapper(parser).map(TrackStatusResponse(null, Error(401, "no pat"))) as Result.Failure)
            .exception is TrackLoadingException.ClientError)
        // With neither data nor error, the result is still a Failure with Unknown.
        assertTrue((TrackStatusResultMapper(parser).map(TrackStatusResponse(null, null)) as Result.Failure)
            .exception is TrackLoadingException.Unknown)
    }
}
