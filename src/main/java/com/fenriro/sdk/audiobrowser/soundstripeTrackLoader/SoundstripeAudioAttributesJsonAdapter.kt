/*
 * Converts SoundstripeAudioAttributes to and from a JSON object in which every field is optional.
 * fromJson fills local variables as matching names appear, leaves null for absent keys or JSON
 * nulls, skips unknown names, and builds the object after the closing brace. toJson writes the
 * seven keys in a fixed order and throws if the whole value is null. Adapters for the nested types
 * are taken from the supplied Moshi instance at construction.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SoundstripeAudioAttributesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundstripeAudioAttributes>() {

    /**
     * A name's position in this list is the index selectName returns, so the when branches in
     * fromJson must keep the same order. Reordering would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "description",
        "duration",
        "instrumental",
        "song_id",
        "versions",
        "image",
        "name"
    )
    /**
     * This single String adapter is shared by description, song_id, image and name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(),
        "description"
    )
    /**
     * javaObjectType asks for the boxed java.lang.Double, so a JSON null can come back as null
     * instead of needing a primitive.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(
        Double::class.javaObjectType, emptySet(),
        "duration"
    )
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(
        Boolean::class.javaObjectType, emptySet(),
        "instrumental"
    )
    private val nullableSoundstripeAudioVersionsAdapter:
            JsonAdapter<SoundstripeAudioVersions?> =
        moshi.adapter<SoundstripeAudioVersions?>(
            SoundstripeAudioVersions::class.java, emptySet(),
            "versions"
        )

    override fun fromJson(reader: JsonReader): SoundstripeAudioAttributes {
        var description: String? = null
        var duration: Double? = null
        var instrumental: Boolean? = null
        var songId: String? = null
        var versions: SoundstripeAudioVersions? = null
        var image: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> description = nullableStringAdapter.fromJson(reader)
                1 -> duration = nullableDoubleAdapter.fromJson(reader)
                2 -> instrumental = nullableBooleanAdapter.fromJson(reader)
                3 -> songId = nullableStringAdapter.fromJson(reader)
                4 -> versions = nullableSoundstripeAudioVersionsAdapter.fromJson(reader)
                5 -> image = nullableStringAdapter.fromJson(reader)
                6 -> name = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Since no field is required, an empty object {} yields an instance with all seven fields
        // null.
        reader.endObject()
        return SoundstripeAudioAttributes(
            description = description,
            duration = duration,
            instrumental = instrumental,
            songId = songId,
            versions = versions,
            image = image,
            name = name
        )
    }

    override fun toJson(writer: JsonWriter, value: SoundstripeAudioAttributes?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // A null field is written as JSON null only when the writer's serializeNulls is on.
        // Otherwise JsonWriter drops the name along with the value.
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("duration")
        nullableDoubleAdapter.toJson(writer, value.duration)
        writer.name("instrumental")
        nullableBooleanAdapter.toJson(writer, value.instrumental)
        writer.name("song_id")
        nullableStringAdapter.toJson(writer, value.songId)
        writer.name("versions")
        nullableSoundstripeAudioVersionsAdapter.toJson(writer, value.versions)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(48) {
            append("GeneratedJsonAdapter(").append("SoundstripeAudioAttributes").append(
                ')'
            )
        }
    }
}
