/*
 * Stores pieces of an editing session as named keys in one JSON file and reads them back. Every
 * write follows the same read-modify-write cycle: take the one shared semaphore, build a
 * JSONObject from the file, change one or more keys, then rewrite the whole file pretty-printed.
 * Every read takes the same semaphore only long enough to parse the file. Encoding and decoding of
 * values is handed to JsonParamFieldNames, SerializableObjectEffect and CoreSessionJsonSerializer,
 * so this object only decides which key a value lives under and whether stored entries are
 * appended to, replaced or removed. Because the single permit is not reentrant, code running
 * inside a write block must not call another method here that takes it.
 */
package com.fenriro.sdk.veui.data

import android.util.Log
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.ui.ext.tryToWriteBytes
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.Semaphore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object SessionJsonSerializer {

    /**
     * One permit is shared by every file this object touches, so reads and writes to different
     * session files also wait on each other. A java.util.concurrent.Semaphore does not track its
     * owner, so a thread that already holds the permit blocks if it tries to acquire it again.
     */
    private val jsonFileSemaphore = Semaphore(1)

    /**
     * Parses the whole file while holding the permit. A missing or zero-length file gives an empty
     * object, and malformed JSON is logged and also gives an empty object, so callers cannot tell
     * an absent file from an unreadable one. Only JSONException is caught; an I/O error from
     * readText leaves the method once finally has released the permit.
     */
    private fun syncConvertToJsonObject(file: File): JSONObject {
        return try {
            jsonFileSemaphore.acquire()
            if (file.exists() && file.length() > 0) {
                val fileData = file.readText()
                JSONObject(fileData)
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            Log.w(TAG, e)

            JSONObject()
        } finally {
            jsonFileSemaphore.release()
        }
    }

    /**
     * Runs block on the object built from dest while holding the permit, so the read, the change
     * and the write inside block form one critical section. Any Exception from building the object
     * or from block is logged and dropped, so a failed step just leaves the file unwritten and
     * callers get no signal.
     */
    private fun invokeSynchronized(dest: File, block: (JSONObject) -> Unit) {
        try {
            jsonFileSemaphore.acquire()
            val t = dest.convertToJsonObject()
            block(t)
        } catch (e: Exception) {
            Log.w(TAG, e)
        } finally {
            jsonFileSemaphore.release()
        }
    }

    /**
     * Generic single-key write that sets key to data and rewrites the file. Since putValue passes
     * the value to JSONObject.put, a null data removes key from the file instead of storing null.
     */
    private fun syncSerialize(dest: File, key: String, data: Any?) {
        invokeSynchronized(dest) {
            putValue(it, key, data)
            writeIntoFile(dest, it)
        }
    }

    /**
     * Truncates the file and writes in place through RandomAccessFile, so a failure after
     * setLength(0) can leave the file empty or partly written, and the next read of an empty file
     * returns an empty object. In this object it is called only inside invokeSynchronized blocks,
     * which keeps it from interleaving with other writers here.
     */
    internal fun writeIntoFile(file: File, jsonObject: JSONObject) {
        try {
            // Get the stream
            RandomAccessFile(file, "rw").use {
                // Clear the contents of the file before writing
                it.setLength(0L)
                // toString(2) indents by two spaces. Readers parse with JSONObject, so the layout
                // only affects how the file looks.
                val bytes = jsonObject.toString(2).toByteArray(Charsets.UTF_8)
                // Write
                it.tryToWriteBytes(bytes)
            }
        } catch (e: IOException) {
            // I/O failures are ignored
            return
        }
    }

    /**
     * Appends one recording to the "cameraRecordings" array, creating the array when the key is
     * absent, and stores the result back under the same key.
     */
    fun serialize(dest: File, cameraRecording: SerializableCameraRecording) {
        invokeSynchronized(dest) {
            val jsonArray = it.optJSONArray("cameraRecordings").let { recordings ->
                if (recordings != null) {
                    CoreSessionJsonSerializer.CameraRecordings.addCameraRecordingToJsonArray(
                        recordings,
                        cameraRecording
                    )
                } else {
                    CoreSessionJsonSerializer.CameraRecordings.createCameraRecordingsJsonArray(
                        cameraRecording
                    )
                }
            }
            putValue(it, "cameraRecordings", jsonArray)
            writeIntoFile(dest, it)
        }
    }

    /**
     * Each recording gets its own lock, parse and full rewrite, so n recordings cost n file
     * rewrites, and other writers may run between them.
     */
    fun serializeCameraRecordings(dest: File, recordings: List<SerializableCameraRecording>) {
        recordings.forEach { serialize(dest, it) }
    }

    /**
     * Passing null to put removes "cameraRecordings", so a later deserializeCameraRecordings sees
     * no key.
     */
    fun clearCameraRecordings(dest: File) {
        invokeSynchronized(dest) {
            putValue(it, "cameraRecordings", null)
            writeIntoFile(dest, it)
        }
    }

    /**
     * The permit is released as soon as parsing ends, so decoding the recordings runs outside the
     * critical section.
     */
    fun deserializeCameraRecordings(dest: File): List<SerializableCameraRecording> {
        return syncConvertToJsonObject(dest).let {
            CoreSessionJsonSerializer.CameraRecordings.deserializeList(it)
        }
    }

    /**
     * Returns an empty list when the file has no "cameraRecordings" array, and the core helper is
     * not called.
     */
    fun deserializeCameraEffects(source: File): List<String> {
        return syncConvertToJsonObject(source).optJSONArray("cameraRecordings")?.let { array ->
            CoreSessionJsonSerializer.CameraRecordings.getCameraEffects(array)
        } ?: emptyList()
    }

    /**
     * The file is left untouched when no "cameraRecordings" array exists. Otherwise the array is
     * rebuilt without the entries matching uri and the file is rewritten.
     */
    fun removeCameraRecording(dest: File, uri: String) {
        invokeSynchronized(dest) {
            val recordings = it.optJSONArray("cameraRecordings")
            if (recordings != null) {
                val updatedRecordings =
                    CoreSessionJsonSerializer.CameraRecordings.removeCameraRecordingFromJsonArray(
                        recordings, uri
                    )
                putValue(it, "cameraRecordings", updatedRecordings)
                writeIntoFile(dest, it)
            }
        }
    }

    /**
     * A null trackData deletes "cameraTrack" and rewrites the file only when the key was present,
     * so clearing an already clear track does no I/O. A non-null value overwrites the key.
     */
    fun serialize(dest: File, trackData: SerializableCameraTrackParams?) {
        invokeSynchronized(dest) {
            if (trackData == null) {
                if (it.has("cameraTrack")) {
                    it.remove("cameraTrack")
                    writeIntoFile(dest, it)
                }
            } else {
                val jsonObject = JsonParamFieldNames.CameraTrack.createCameraTrackObject(trackData)
                putValue(it, "cameraTrack", jsonObject)
                writeIntoFile(dest, it)
            }
        }
    }

    fun deserializeCameraTrack(source: File): SerializableCameraTrackParams? {
        return syncConvertToJsonObject(source).optJSONObject("cameraTrack")?.let { jsonObject ->
            JsonParamFieldNames.CameraTrack.extractCameraTrackFromJson(jsonObject)
        }
    }

    fun deserializeAspect(source: File): AspectSettings? {
        return syncConvertToJsonObject(source).optJSONObject("aspect")?.let { jsonAspect ->
            JsonParamFieldNames.Aspect.extractAspectFromJson(jsonAspect)
        }
    }

    /**
     * Null handling is left to createAspectJsonObject. Whatever it returns goes through put, where
     * a null result removes "aspect".
     */
    fun serialize(dest: File, settings: AspectSettings?) {
        syncSerialize(
            dest,
            "aspect",
            JsonParamFieldNames.Aspect.createAspectJsonObject(settings)
        )
    }

    fun serializeEntryPoint(dest: File, entryPoint: String) {
        syncSerialize(
            dest,
            "entryPoint",
            JsonParamFieldNames.EntryPoint.createEntryPointJsonObject(entryPoint)
        )
    }

    fun deserializeEntryPoint(source: File): String? {
        return syncConvertToJsonObject(source).optJSONObject("entryPoint")
            ?.let { jsonEntryPoint ->
                JsonParamFieldNames.EntryPoint.extractEntryPointFromJson(jsonEntryPoint)
            }
    }

    /**
     * Reads the file once and assembles every editor effect from it. Missing arrays decode as
     * empty lists, missing volume objects fall back to 1f, and a missing "autocut" object gives a
     * default SerializableAutoCutEffectsParams. Text, sticker and blur effects are merged into
     * objectEffects in that order, and serializeEditorEffects splits them back by type.
     */
    fun deserializeEditorEffects(source: File): SerializedEditorEffects {
        val json = syncConvertToJsonObject(source)
        val color = json.optJSONObject("colorOnVideo")
        val additionalVolume = json.optJSONObject("additionalVolume")
        val volume = json.optJSONObject("volume")
        val text =
            (json.optJSONArray("jallaLio") ?: JSONArray()).let {
                SerializableObjectEffect.Text.extractTextEffects(
                    it
                )
            }
        val stickers =
            (json.optJSONArray("gifOnVideo") ?: JSONArray()).let {
                SerializableObjectEffect.Sticker.extractStickerEffects(
                    it
                )
            }
        val blurs =
            (json.optJSONArray("pixelateOnVideo") ?: JSONArray()).let {
                SerializableObjectEffect.Blur.extractBlurEffects(
                    it
                )
            }
        val music =
            (json.optJSONArray("musicOnVideo") ?: JSONArray()).let {
                SerializableObjectEffect.Music.extractMusicEffects(
                    it
                )
            }
        val timedEffects =
            (json.optJSONArray("timedEffectsOnVideo") ?: JSONArray()).let {
                SerializableObjectEffect.TimedEffect.extractTimedEffects(
                    it
                )
            }
        val autocutEffects =
            json.optJSONObject("autocut")?.let { SerializableObjectEffect.AutoCut.extractAutoCutEffects(it) }
                ?: SerializableAutoCutEffectsParams()

        return SerializedEditorEffects(
            color?.let { JsonParamFieldNames.Color.extractColorFromJson(it) },
            volume?.let { JsonParamFieldNames.VideoVolume.extractFromJson(it) } ?: 1f,
            additionalVolume?.let { JsonParamFieldNames.AdditionalSourceVolume.extractFromJson(it) } ?: 1f,
            music,
            text + stickers + blurs,
            timedEffects,
            autocutEffects
        )
    }

    /**
     * Rewrites key name with only the elements of objectEffects that are of type T. The new array
     * always replaces the stored one, so a list with no T elements leaves that key as an empty
     * array. T must be reified so filterIsInstance can check the runtime type.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> putTypedEffect(
        json: JSONObject,
        objectEffects: Iterable<SerializableEffectParams>,
        name: String,
        fromObject: (T) -> JSONObject,
    ) {
        val jsonArray = JSONArray()
        val effects = objectEffects.filterIsInstance<T>()
        effects.forEach { jsonArray.put(fromObject(it)) }
        json.put(name, jsonArray)
    }

    /**
     * dataBuilder is invoked inside the critical section, so it must not call any method of this
     * object that takes the semaphore, or the thread blocks on its own permit. A null color leaves
     * any stored "colorOnVideo" unchanged, while volumes, music, object effects, timed effects and
     * autocut are all overwritten.
     */
    fun serializeEditorEffects(dest: File, dataBuilder: () -> SerializedEditorEffects) {
        invokeSynchronized(dest) { json ->
            val ed = dataBuilder()

            ed.color?.let {
                putValue(json, "colorOnVideo", JsonParamFieldNames.Color.createColorJsonObject(it))
            }

            putValue(
                json,
                "volume",
                JsonParamFieldNames.VideoVolume.createJsonObject(ed.videoVolume)
            )
            putValue(
                json,
                "additionalVolume",
                JsonParamFieldNames.AdditionalSourceVolume.createJsonObject(ed.additionalSourceVolume)
            )

            val jsonMusicArray = JSONArray()
            ed.musicEffects.forEach {
                jsonMusicArray.put(SerializableObjectEffect.Music.createMusicEffectJsonObject(it))
            }
            json.put("musicOnVideo", jsonMusicArray)

            // Each putTypedEffect call filters the same list. For example, objectEffects of [Text,
            // Blur, Text] stores two entries under "jallaLio", none under "gifOnVideo" and one
            // under "pixelateOnVideo".
            putTypedEffect(
                json,
                ed.objectEffects,
                "jallaLio",
                SerializableObjectEffect.Text::createTextEffectJsonObject
            )
            putTypedEffect(
                json,
                ed.objectEffects,
                "gifOnVideo",
                SerializableObjectEffect.Sticker::createStickerEffectJsonObject
            )
            putTypedEffect(
                json,
                ed.objectEffects,
                "pixelateOnVideo",
                SerializableObjectEffect.Blur::createBlurEffectJsonObject
            )

            val jsonVisualEffects = JSONArray()
            ed.visualEffects.forEach {
                jsonVisualEffects.put(SerializableObjectEffect.TimedEffect.createTimedEffectJsonObject(it))
            }
            json.put("timedEffectsOnVideo", jsonVisualEffects)

            putValue(
                json,
                "autocut",
                SerializableObjectEffect.AutoCut.createAutoCutEffectsJsonObject(ed.autoCutEffects)
            )

            writeIntoFile(dest, json)
        }
    }

    /**
     * Afterwards deserializeEditorEffects reports both volumes as 1f, because the objects are gone
     * and its defaults apply.
     */
    fun clearVolumes(dest: File) {
        invokeSynchronized(dest) { jsonObj ->
            jsonObj.remove("volume")
            jsonObj.remove("additionalVolume")

            writeIntoFile(dest, jsonObj)
        }
    }

    fun serializeEditorSession(dest: File, editorParams: SerializableVideoParams) {
        syncSerialize(
            dest,
            "editor",
            JsonParamFieldNames.Editor.createEditorSessionJsonObject(editorParams)
        )
    }

    /**
     * Overwrites only "volume". serializeEditorEffects writes the same key, so whichever call runs
     * last decides the stored value.
     */
    fun serialize(dest: File, videoVolume: Float) {
        syncSerialize(dest, "volume", JsonParamFieldNames.VideoVolume.createJsonObject(videoVolume))
    }

    fun serializeAdditionalSourceVolume(dest: File, additionalSourceVolume: Float) {
        syncSerialize(
            dest,
            "additionalVolume",
            JsonParamFieldNames.AdditionalSourceVolume.createJsonObject(additionalSourceVolume)
        )
    }

    /**
     * Returns null when the file has no "editor" object, including when the file is missing or
     * could not be parsed.
     */
    fun deserializeEditorSession(dest: File): SerializableVideoParams? {
        return syncConvertToJsonObject(dest).optJSONObject("editor")?.let { jsonEditorSession ->
            JsonParamFieldNames.Editor.extractEditorSessionFromJson(jsonEditorSession)
        }
    }

    fun serialize(dest: File, maxCameraVideoDuration: Long) {
        syncSerialize(
            dest,
            "maxCameraVideoDuration",
            JsonParamFieldNames.MaxCameraVideoDuration.createJsonObject(maxCameraVideoDuration)
        )
    }

    fun deserializeMaxCameraVideoDuration(source: File): Long? {
        return syncConvertToJsonObject(source).optJSONObject("maxCameraVideoDuration")
            ?.let { jsonMaxCameraVideoDuration ->
                JsonParamFieldNames.MaxCameraVideoDuration.extractFromJson(jsonMaxCameraVideoDuration)
            }
    }

    fun serializeTrimmerSession(dest: File, trimmerParams: SerializableVideoParams) {
        syncSerialize(
            dest,
            "trimmer",
            JsonParamFieldNames.Trimmer.createTrimmerSessionJsonObject(trimmerParams)
        )
    }

    /**
     * Replaces "musicOnVideo" as a whole. An empty iterable stores an empty array rather than
     * removing the key.
     */
    fun serializeMusicEffects(dest: File, effects: Iterable<SerializableMusicEffectParams>) {
        invokeSynchronized(dest) { json ->
            val jsonMusicArray = JSONArray()
            effects.forEach {
                jsonMusicArray.put(SerializableObjectEffect.Music.createMusicEffectJsonObject(it))
            }
            json.put("musicOnVideo", jsonMusicArray)

            writeIntoFile(dest, json)
        }
    }

    /**
     * Unlike the overload above, the list comes from effectsBuilder inside the critical section,
     * so building it and storing it happen while no other method here can write the file. For the
     * same reason the builder must not call back into this object.
     */
    fun serializeMusicEffects(dest: File, effectsBuilder: () -> Iterable<SerializableMusicEffectParams>) {
        invokeSynchronized(dest) { json ->
            val effects = effectsBuilder()
            val jsonMusicArray = JSONArray()
            effects.forEach {
                jsonMusicArray.put(SerializableObjectEffect.Music.createMusicEffectJsonObject(it))
            }
            json.put("musicOnVideo", jsonMusicArray)

            writeIntoFile(dest, json)
        }
    }

    fun serializeAutoCutThemes(dest: File, serializableAutoCutThemeParams: SerializableAutoCutThemeParams) {
        invokeSynchronized(dest) {
            putValue(
                it,
                "autocutThemes",
                SerializableObjectEffect.AutoCutThemes.createAutoCutThemesJsonObject(serializableAutoCutThemeParams)
            )
            writeIntoFile(dest, it)
        }
    }

    fun deserializeAutoCutThemes(source: File): SerializableAutoCutThemeParams? {
        return syncConvertToJsonObject(source).optJSONObject("autocutThemes")?.let { json ->
            SerializableObjectEffect.AutoCutThemes.extractAutoCutThemeParams(json)
        }
    }

    /**
     * A missing array is passed on as an empty JSONArray, so the extractor always receives an
     * array and the result is an empty list rather than null.
     */
    fun deserializeMusicEffects(source: File): List<SerializableMusicEffectParams> {
        return syncConvertToJsonObject(source).optJSONArray("musicOnVideo").let {
            SerializableObjectEffect.Music.extractMusicEffects(it ?: JSONArray())
        }
    }

    fun clearTrimmerSession(dest: File) {
        invokeSynchronized(dest) { jsonObj ->
            jsonObj.remove("trimmer")

            writeIntoFile(dest, jsonObj)
        }
    }

    fun clearEditorSession(dest: File) {
        invokeSynchronized(dest) { jsonObj ->
            jsonObj.remove("editor")

            writeIntoFile(dest, jsonObj)
        }
    }

    fun deserializeTrimmerSession(dest: File): SerializableVideoParams? {
        return syncConvertToJsonObject(dest).optJSONObject("trimmer")?.let { jsonTrimmerSession ->
            JsonParamFieldNames.Trimmer.extractTrimmerSessionFromJson(jsonTrimmerSession)
        }
    }

    fun serialize(dest: File, captionsLanguage: CaptionsLanguage) {
        syncSerialize(
            dest,
            "captionsMetadata",
            JsonParamFieldNames.CaptionsMetadata.createCaptionsMetadataJsonObject(captionsLanguage)
        )
    }

    /**
     * The permit is taken twice. First the file is read and "captionsLocation" is set on the
     * in-memory "editor" object; then syncSerialize parses the file again and stores that object
     * under "editor", replacing whatever "editor" holds at that moment. If the file has no
     * "editor" object, the second step receives null and put removes the key, so the location is
     * not stored.
     */
    fun serializeCaptionsLocation(dest: File, captionsLocation: String) {
        val json = syncConvertToJsonObject(dest)
        json
            .optJSONObject("editor")
            ?.let { putValue(it, "captionsLocation", captionsLocation) }
        syncSerialize(dest, "editor", json.optJSONObject("editor"))
    }

    /**
     * Returns null when there is no "editor" object or it has no "captionsLocation".
     */
    fun deserializeCaptionsLocation(dest: File): String? {
        return syncConvertToJsonObject(dest).optJSONObject("editor")?.getStringOrNull("captionsLocation")
    }

    /**
     * Falls back to defaultLanguage when "captionsMetadata" is absent or its extractor returns
     * null.
     */
    fun deserializeCaptionsLanguage(source: File, defaultLanguage: CaptionsLanguage): CaptionsLanguage {
        return syncConvertToJsonObject(source).optJSONObject("captionsMetadata")?.let { captionsMetadata ->
            JsonParamFieldNames.CaptionsMetadata.extractFromJson(captionsMetadata)
        } ?: defaultLanguage
    }

    fun deserializeColorEffect(source: File): SerializableColorParams? {
        return syncConvertToJsonObject(source).optJSONObject("colorOnVideo")?.let { jsonColorEffect ->
            JsonParamFieldNames.Color.extractColorFromJson(jsonColorEffect)
        }
    }

    fun deserializeBlurEffects(source: File): List<SerializableObjectEffectParams.Blur> {
        return syncConvertToJsonObject(source).optJSONArray("pixelateOnVideo").let {
            SerializableObjectEffect.Blur.extractBlurEffects(it ?: JSONArray())
        }
    }

    /**
     * Each of the three type keys is replaced by the matching subset of effects. Types with no
     * matching effects become empty arrays, and music and timed effects are left alone.
     */
    fun serializeObjectEffects(dest: File, effects: Iterable<SerializableObjectEffectParams>) {
        invokeSynchronized(dest) { json ->
            putTypedEffect(
                json,
                effects,
                "jallaLio",
                SerializableObjectEffect.Text::createTextEffectJsonObject
            )
            putTypedEffect(
                json,
                effects,
                "gifOnVideo",
                SerializableObjectEffect.Sticker::createStickerEffectJsonObject
            )
            putTypedEffect(
                json,
                effects,
                "pixelateOnVideo",
                SerializableObjectEffect.Blur::createBlurEffectJsonObject
            )
            writeIntoFile(dest, json)
        }
    }

    /**
     * Updates a single effect inside the array for its type. Effects of any other subtype reach
     * the else branch and change nothing, but the file is still rewritten.
     */
    fun serializeObjectEffect(dest: File, effect: SerializableObjectEffectParams) {
        invokeSynchronized(dest) { json ->
            when (effect) {
                is SerializableObjectEffectParams.Blur -> updateObjectEffect(json, effect, "pixelateOnVideo", SerializableObjectEffect.Blur::createBlurEffectJsonObject, SerializableObjectEffect.Blur::extractBlurEffects)
                is SerializableObjectEffectParams.Sticker -> updateObjectEffect(json, effect, "gifOnVideo", SerializableObjectEffect.Sticker::createStickerEffectJsonObject, SerializableObjectEffect.Sticker::extractStickerEffects)
                is SerializableObjectEffectParams.Text -> updateObjectEffect(json, effect, "jallaLio", SerializableObjectEffect.Text::createTextEffectJsonObject, SerializableObjectEffect.Text::extractTextEffects)
                else -> Unit
            }

            writeIntoFile(dest, json)
        }
    }

    // Replaces the stored effect with the same uuid or appends the effect
    private inline fun <reified T : SerializableObjectEffectParams> updateObjectEffect(
        json: JSONObject,
        effect: SerializableObjectEffectParams,
        name: String,
        fromJson: (T) -> JSONObject,
        extract: (JSONArray) -> List<T>,
    ) {
        // Decodes the stored array, changes one entry, and re-encodes the full list. For example,
        // stored [A(uuid 1), B(uuid 2)] with an effect of uuid 2 gives [A, effect], and with uuid
        // 3 gives [A, B, effect]. Only the first entry with a matching uuid is replaced.
        val jsonArray =
            (json.optJSONArray(name) ?: JSONArray())
                .let { extract(it) }
                .toMutableList()
                .apply {
                    val indexOfFirst = indexOfFirst { it.uuid == effect.uuid }

                    if (indexOfFirst >= 0) {
                        set(indexOfFirst, effect as T)
                    } else {
                        add(effect as T)
                    }
                }
                .let { objects ->
                    val array = JSONArray()
                    objects.forEach { array.put(fromJson(it)) }
                    array
                }

        putValue(json, name, jsonArray)
    }

    /**
     * Replaces "timedEffectsOnVideo" with exactly the given effects. This is the same key that
     * serializeEditorEffects fills from visualEffects.
     */
    fun serializeTimedEffects(dest: File, effects: Iterable<SerializableTimedEffectParams>) {
        invokeSynchronized(dest) { json ->
            val jsonVisualEffectsArray = JSONArray()
            effects.forEach {
                jsonVisualEffectsArray.put(SerializableObjectEffect.TimedEffect.createTimedEffectJsonObject(it))
            }
            json.put("timedEffectsOnVideo", jsonVisualEffectsArray)

            writeIntoFile(dest, json)
        }
    }

    /**
     * Flattens every typed effect into one list in the order text, stickers, music, timed effects,
     * blurs. Color, volumes and autocut are not included, and missing arrays contribute nothing.
     */
    fun deserializeTypedEffects(source: File): List<SerializableEffectParams> {
        return syncConvertToJsonObject(source).let { json ->
            val text =
                (json.optJSONArray("jallaLio") ?: JSONArray()).let {
                    SerializableObjectEffect.Text.extractTextEffects(
                        it
                    )
                }
            val stickers =
                (json.optJSONArray("gifOnVideo") ?: JSONArray()).let {
                    SerializableObjectEffect.Sticker.extractStickerEffects(
                        it
                    )
                }
            val music =
                (json.optJSONArray("musicOnVideo") ?: JSONArray()).let {
                    SerializableObjectEffect.Music.extractMusicEffects(
                        it
                    )
                }
            val visualEffects =
                (json.optJSONArray("timedEffectsOnVideo") ?: JSONArray()).let {
                    SerializableObjectEffect.TimedEffect.extractTimedEffects(
                        it
                    )
                }
            val blurs =
                (json.optJSONArray("pixelateOnVideo") ?: JSONArray()).let {
                    SerializableObjectEffect.Blur.extractBlurEffects(
                        it
                    )
                }
            text + stickers + music + visualEffects + blurs
        }
    }

    /**
     * Single point where values enter the object. JSONObject.put with a null value removes the
     * mapping, and clearCameraRecordings and serializeCaptionsLocation depend on that.
     */
    private fun putValue(
        jsonObject: JSONObject,
        name: String,
        value: Any?,
    ) {
        jsonObject.put(name, value)
    }

    /**
     * In-memory form of the editor effect keys. Volumes are plain floats, with 1f used when absent
     * on read. objectEffects holds text, sticker and blur effects together and is split by runtime
     * type on write.
     */
    data class SerializedEditorEffects(
        val color: SerializableColorParams?,
        val videoVolume: Float,
        val additionalSourceVolume: Float,
        val musicEffects: List<SerializableMusicEffectParams>,
        val objectEffects: List<SerializableObjectEffectParams>,
        val visualEffects: List<SerializableTimedEffectParams>,
        val autoCutEffects: SerializableAutoCutEffectsParams
    )

    /**
     * Log tag for the warnings written when parsing or a write block fails.
     */
    const val TAG = "SessionJsonSerializer"
}
