/*
 * Converts a JSON object with "mp3" and "wav" string fields to and from SoundstripeAudioVersions
 * using Moshi's streaming reader and writer. Reading matches each key against a fixed options
 * table. It requires a non-null mp3, accepts a missing or null wav, and skips any other key.
 * Writing always emits both keys, so a null wav is written out rather than left off.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundstripeAudioVersionsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoundstripeAudioVersions>() {
    /**
     * The index of each name here is what selectName returns, so the order must match the when
     * branches in fromJson: "mp3" is 0 and "wav" is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mp3", "wav")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "mp3"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "wav"
    )

    public override fun fromJson(reader: JsonReader): SoundstripeAudioVersions {
        var mp3: String? = null
        var wav: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for mp3 fails right here, while an absent mp3 only fails
                // after the whole object is read.
                0 -> mp3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "mp3", "mp3", reader
                )

                1 -> wav = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 for an unknown key; skipping both the name and its
                    // value keeps the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // wav stays null when the key was absent or null, so only mp3 is enforced.
        return SoundstripeAudioVersions(mp3 ?: throw Util.missingProperty("mp3", "mp3", reader), wav)
    }

    public override fun toJson(writer: JsonWriter, value_: SoundstripeAudioVersions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mp3")
        stringAdapter.toJson(writer, value_.mp3)
        writer.name("wav")
        nullableStringAdapter.toJson(writer, value_.wav)
        writer.endObject()
    }

    public override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SoundstripeAudioVersions").append(')')
    }
}
