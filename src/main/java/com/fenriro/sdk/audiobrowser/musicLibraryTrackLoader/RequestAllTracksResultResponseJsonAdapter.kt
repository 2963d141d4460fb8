/*
 * Unwraps the "result" envelope. fromJson hands the inner object to the RequestAllTracksResponse
 * adapter obtained from Moshi and fails unless the key is present and non-null. toJson writes the
 * same one-key object back.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestAllTracksResultResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<RequestAllTracksResultResponse>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("result")

    /**
     * No exception is caught in this adapter, so errors inside the inner object, such as a missing
     * tracks key, propagate out of fromJson.
     */
    private val requestAllTracksResponseAdapter: JsonAdapter<RequestAllTracksResponse> =
            moshi.adapter(RequestAllTracksResponse::class.java, emptySet(), "result")

    override fun fromJson(reader: JsonReader): RequestAllTracksResultResponse {
        var result: RequestAllTracksResponse? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null result and an absent result are both errors, so a returned wrapper
                    // always carries a result.
                    result = requestAllTracksResponseAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("result", "result", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestAllTracksResultResponse(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestAllTracksResultResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        requestAllTracksResponseAdapter.toJson(writer, value_.result)
        writer.endObject()
    }

    override fun toString(): String {
        // 52 = 21 + 30 + 1, the exact length of the returned string.
        return buildString(52) {
            append("GeneratedJsonAdapter(").append("RequestAllTracksResultResponse").append(')')
        }
    }
}
