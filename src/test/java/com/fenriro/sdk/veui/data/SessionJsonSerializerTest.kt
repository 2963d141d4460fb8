/*
 * Round-trips session state through SessionJsonSerializer in a single JSON file that many writers
 * share. Small factories build fully populated parameter objects, and each test writes them in
 * sequence, then reads every section back and compares by equality. The first test relies on
 * successive writes to one file not erasing each other's sections. Other tests edit the raw JSON
 * by hand to show which damage drops only a single list entry and which discards a whole video
 * session, and they cover the fallbacks for aspect and captions language.
 */
package com.fenriro.sdk.veui.data

import android.app.Application
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import java.io.File
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The session params file: what the editor, trimmer and camera write comes back unchanged; bad entries fall out one by one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionJsonSerializerTest {

    /**
     * Each test gets a new folder, so every session.json starts out as a new empty file.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * All object effects share these coordinates, so round-trip equality also covers the six float
     * fields.
     */
    private val coordinates = ObjectEffectCoordinatesParams(
        x = 10f, y = 20f, width = 300f, height = 150f, scale = 1.5f, rotation = 45f
    )

    /**
     * The high bits are zero and the low bits are n, so different n give distinct ids and the same
     * n gives an equal id; for example, text(1) built twice compares equal.
     */
    private fun uuid(n: Long) = ParcelUuid(UUID(0L, n))

    /**
     * Text effect whose UUID and Uri depend on n; it fills every appearance field and leaves the
     * nullable link null, so the null value also has to survive the round trip.
     */
    private fun text(n: Long) = SerializableObjectEffectParams.Text(
        uuid(n), coordinates, 1000L, 2000L, 0, 111L, Uri.parse("file:///s/text$n.png"),
        JallaLioAppearanceParams(
            text = "Hello", link = null, alignmentType = 1, textFontSize = 24f,
            textSegments = intArrayOf(0, 2), foregroundColorRes = 7, backgroundColorRes = 8,
            typefaceIndex = 2, isTextFillBackground = true, textFontName = "Roboto",
            isCaptionEffect = false, textStyleId = 3L
        )
    )

    /**
     * Music effect with a nullable artist and equalizer; music(5, null, null) checks that both
     * come back as null.
     */
    private fun music(n: Long, artist: String?, equalizer: String?) = SerializableMusicEffectParams(
        uuid(n), Uri.parse("file:///a/src$n.m4a"), Uri.parse("file:///a/play$n.m4a"), equalizer,
        5000L, 300L, 0L, 0.75f, 0, "Song $n", 60000L, MusicEffectType.TRACK, 5000L,
        Uri.parse("file:///a/init$n.m4a"), artist, FadeEffect(100L, 200L), "https://cover", "https://track", "sub"
    )

    /**
     * Timed effect with an empty extra string, used in the visual list, in the auto-cut effects
     * and inside a theme.
     */
    private val visual = SerializableTimedEffectParams("VhsDrawable", 0L, 1000L, 1, "")
    /**
     * Timed effect whose extra string carries a mask Uri, so a non-empty value is also stored and
     * read.
     */
    private val mask = SerializableTimedEffectParams("MaskDrawable", 500L, 1500L, 4, "file:///m/mask1")

    /**
     * Video source whose Uris derive from name; the second test corrupts its rotation field in the
     * raw JSON.
     */
    private fun source(name: String) = SerializableVideoParams.SerializableVideoSourceParams(
        Uri.parse("file:///v/$name.mp4"), 100L, 4000L, 5000L, Rotation.ROTATION_90, VideoSourceType.CAMERA,
        true, Uri.parse("file:///v/$name-audio.m4a"), true
    )

    @Test
    fun sessionParamsComeBackAsWritten() {
        val file = folder.newFile("session.json")
        val effects = SessionJsonSerializer.SerializedEditorEffects(
            color = SerializableColorParams("Mono"),
            videoVolume = 0.5f,
            additionalSourceVolume = 0.25f,
            musicEffects = listOf(music(4, "Artist", "equalizer=f=100"), music(5, null, null)),
            objectEffects = listOf(
                text(1),
                SerializableObjectEffectParams.Sticker(
                    uuid(2), coordinates, 0L, 500L, 1, 222L, Uri.parse("file:///s/cat.gif"), "cat", true, "https://hi/cat.gif"
                ),
                SerializableObjectEffectParams.Blur(
                    uuid(3), coordinates, 200L, 800L, 2, 333L, "Blur", 1, "Circle", Uri.parse("file:///s/mask.png"), 40
                )
            ),
            visualEffects = listOf(visual, mask),
            autoCutEffects = SerializableAutoCutEffectsParams(listOf(visual))
        )
        val themes = SerializableAutoCutThemeParams(
            1,
            listOf(
                SerializableAutoCutTheme("t1", "One", "A", "https://t/1", "https://c/1", "s1", 30000L, listOf(visual)),
                SerializableAutoCutTheme("t2", "Two", "B", "https://t/2", "https://c/2", "s2", 45000L, emptyList())
            )
        )
        // The trimmer session keeps one transition name per source, and an empty name counts as
        // one.
        val trimmer = SerializableVideoParams(listOf(source("a"), source("b")), listOf("FadeTransition", ""))
        // The editor session is given no transitions, matching what it reads back in the second
        // test.
        val editor = SerializableVideoParams(listOf(source("c")), emptyList())
        val track = SerializableCameraTrackParams(UUID(1L, 2L), Uri.parse("file:///a/track.m4a"), "Track", null, 1500L, 9000L)

        // Editor effects are passed through a lambda that supplies the value to write.
        SessionJsonSerializer.serializeEditorEffects(file) { effects }
        SessionJsonSerializer.serializeAutoCutThemes(file, themes)
        // The trimmer and editor sessions sit under separate "trimmer" and "editor" keys, so both
        // can be read back from the shared file.
        SessionJsonSerializer.serializeTrimmerSession(file, trimmer)
        SessionJsonSerializer.serializeEditorSession(file, editor)
        // The serialize overload is chosen by the argument's type, here a camera track and below a
        // captions language.
        SessionJsonSerializer.serialize(file, track)
        SessionJsonSerializer.serializeEntryPoint(file, "DRAFTS")
        SessionJsonSerializer.serialize(file, CaptionsLanguage.SPANISH)

        // Every section must equal what was written; ENGLISH is only the fallback, so the stored
        // SPANISH wins.
        assertEquals(effects, SessionJsonSerializer.deserializeEditorEffects(file))
        assertEquals(themes, SessionJsonSerializer.deserializeAutoCutThemes(file))
        assertEquals(trimmer, SessionJsonSerializer.deserializeTrimmerSession(file))
        assertEquals(editor, SessionJsonSerializer.deserializeEditorSession(file))
        assertEquals(track, SessionJsonSerializer.deserializeCameraTrack(file))
        assertEquals("DRAFTS", SessionJsonSerializer.deserializeEntryPoint(file))
        assertEquals(CaptionsLanguage.SPANISH, SessionJsonSerializer.deserializeCaptionsLanguage(file, CaptionsLanguage.ENGLISH))
    }

    @Test
    fun aBadEntryIsDroppedAloneWhileABadSourceDropsTheWholeVideoSession() {
        val file = folder.newFile("session.json")
        SessionJsonSerializer.serializeTimedEffects(file, listOf(visual, mask))
        SessionJsonSerializer.serializeMusicEffects(file, listOf(music(4, "Artist", null), music(5, "Artist", null)))
        SessionJsonSerializer.serializeTrimmerSession(file, SerializableVideoParams(listOf(source("a"), source("b")), listOf("x")))
        // Damage three entries by hand: the first timed effect loses additional_info, the second
        // music effect loses fade_out_duration, and the second trimmer source gets ROTATION_45 as
        // its rotation.
        val json = JSONObject(file.readText())
        json.getJSONArray("timedEffectsOnVideo").getJSONObject(0).remove("additional_info")
        json.getJSONArray("musicOnVideo").getJSONObject(1).remove("fade_out_duration")
        json.getJSONObject("trimmer").getJSONArray("sources").getJSONObject(1).put("rotation", "ROTATION_45")
        file.writeText(json.toString())

        // Only the damaged entries are lost: the visual list keeps just mask, and the music list
        // keeps just music(4).
        assertEquals(listOf(mask), SessionJsonSerializer.deserializeEditorEffects(file).visualEffects)
        assertEquals(listOf(music(4, "Artist", null)), SessionJsonSerializer.deserializeMusicEffects(file))
        // A single unreadable source makes the whole trimmer session null instead of a shorter
        // list of sources.
        assertNull(SessionJsonSerializer.deserializeTrimmerSession(file))

        // The editor's sources are written without transitions; the trimmer's need them.
        SessionJsonSerializer.serializeEditorSession(file, SerializableVideoParams(listOf(source("c")), listOf("FadeTransition")))
        // FadeTransition was passed, yet the editor section reads back with an empty transitions
        // list.
        assertEquals(emptyList<String>(), SessionJsonSerializer.deserializeEditorSession(file)?.transitions)
        val withoutTransitions = JSONObject(file.readText())
        // Copying the editor section under the trimmer key gives trimmer JSON without transitions,
        // which the trimmer reader turns into null.
        withoutTransitions.put("trimmer", withoutTransitions.getJSONObject("editor"))
        file.writeText(withoutTransitions.toString())
        assertNull(SessionJsonSerializer.deserializeTrimmerSession(file))
    }

    @Test
    fun objectEffectsAreReplacedByUuidOrAppendedAndANullColorKeepsTheStoredOne() {
        val file = folder.newFile("session.json")
        val first = text(1)
        // serializeObjectEffect matches entries by UUID: moved shares uuid(1) with first, so it
        // replaces the entry at index 0 instead of being added after text(2).
        SessionJsonSerializer.serializeObjectEffect(file, first)
        SessionJsonSerializer.serializeObjectEffect(file, text(2))
        val moved = first.copy(startOnTimelineMs = 7000L)
        SessionJsonSerializer.serializeObjectEffect(file, moved)
        assertEquals(listOf(moved, text(2)), SessionJsonSerializer.deserializeTypedEffects(file))

        // Effects with colour Mono and empty effect lists, written first as the stored state.
        val stored = SessionJsonSerializer.SerializedEditorEffects(
            SerializableColorParams("Mono"), 1f, 1f, emptyList(), emptyList(), emptyList(), SerializableAutoCutEffectsParams()
        )
        SessionJsonSerializer.serializeEditorEffects(file) { stored }
        // The second write passes a null colour; the read gives Mono from the first write together
        // with the new volume 0.5.
        SessionJsonSerializer.serializeEditorEffects(file) { stored.copy(color = null, videoVolume = 0.5f) }
        assertEquals(stored.copy(videoVolume = 0.5f), SessionJsonSerializer.deserializeEditorEffects(file))
    }

    @Test
    fun aspectAndCaptionsLanguageFallBack() {
        val file = folder.newFile("session.json")
        // A preset aspect and an Original carrying a 1.25 ratio both read back as written.
        SessionJsonSerializer.serialize(file, EditorAspectSettings._9_16)
        assertEquals(EditorAspectSettings._9_16, SessionJsonSerializer.deserializeAspect(file))
        SessionJsonSerializer.serialize(file, EditorAspectSettings.Original(AspectRatio(1.25)))
        assertEquals(EditorAspectSettings.Original(AspectRatio(1.25)), SessionJsonSerializer.deserializeAspect(file))
        // The cast selects the AspectSettings overload for a null argument, and the following read
        // then gives null.
        SessionJsonSerializer.serialize(file, null as com.fenriro.sdk.ve.data.aspect.AspectSettings?)
        assertNull(SessionJsonSerializer.deserializeAspect(file))

        // No captions language has been stored yet, so the default passed in, MANDARIN, is
        // returned.
        assertEquals(CaptionsLanguage.MANDARIN, SessionJsonSerializer.deserializeCaptionsLanguage(file, CaptionsLanguage.MANDARIN))
        // An unknown stored name does not fall back to the default passed in but to ENGLISH.
        file.writeText(JSONObject(file.readText()).put("captionsMetadata", JSONObject().put("captions_language", "KLINGON")).toString())
        assertEquals(CaptionsLanguage.ENGLISH, SessionJsonSerializer.deserializeCaptionsLanguage(file, CaptionsLanguage.MANDARIN))
        // A file that does not exist reads as a null editor session instead of throwing.
        assertNull(SessionJsonSerializer.deserializeEditorSession(File(folder.root, "missing.json")))
    }
}
