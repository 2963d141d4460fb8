/*
 * Writes two recordings with the serializer's own helpers, then appends three hand-built entries
 * in an older, shorter form. The whole object goes through a JSON string and is read back as a
 * list. The checks cover the defaults given to missing fields, the mapping of type strings, the
 * dropping of an entry with no uri, and that effects are collected from every entry.
 */
package com.fenriro.sdk.core.domain

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer.CameraRecordings
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Session file: camera recordings come back as written; older entries get the defaults, entries without a file are dropped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreSessionJsonSerializerTest {

    @Test
    fun recordingsSurviveTheSessionFileAndOldEntriesGetDefaults() {
        // The arguments are positional: file, effects, two flags, source type and music URI.
        val pip = SerializableCameraRecording(
            "rec1.mp4", listOf("Beauty", "Lut"), true, VideoSourceType.PIP, false, Uri.parse("file:///music/a.m4a")
        )
        val photo = SerializableCameraRecording("rec2.mp4", emptyList(), false, VideoSourceType.CAMERA_SLIDESHOW, true, Uri.EMPTY)
        val array = CameraRecordings.createCameraRecordingsJsonArray(pip)
        CameraRecordings.addCameraRecordingToJsonArray(array, photo)
        // These entries have only uri and type. "slideshow" maps to SLIDESHOW, and the
        // unrecognised "hologram" comes back as CAMERA. The other fields default to no effects,
        // false, true and Uri.EMPTY.
        array.put(JSONObject().put("uri", "old.mp4").put("type", "slideshow"))
        array.put(JSONObject().put("uri", "older.mp4").put("type", "hologram"))
        // This entry has no uri, so deserializeList drops it, but its "Rain" effect still shows up
        // in getCameraEffects.
        array.put(JSONObject().put("effects", JSONArray(listOf("Rain"))))
        // The object is re-parsed from text so values are read back as they would be from a saved
        // file, not as the objects that were put in.
        val root = JSONObject(JSONObject().put(CameraRecordings.KEY, array).toString())

        assertEquals(
            listOf(
                pip,
                photo,
                SerializableCameraRecording("old.mp4", emptyList(), false, VideoSourceType.SLIDESHOW, true, Uri.EMPTY),
                SerializableCameraRecording("older.mp4", emptyList(), false, VideoSourceType.CAMERA, true, Uri.EMPTY)
            ),
            CameraRecordings.deserializeList(root)
        )
        // Effects are gathered in entry order across the whole array, duplicates kept as found.
        assertEquals(listOf("Beauty", "Lut", "Rain"), CameraRecordings.getCameraEffects(root.getJSONArray(CameraRecordings.KEY)))
    }
}
