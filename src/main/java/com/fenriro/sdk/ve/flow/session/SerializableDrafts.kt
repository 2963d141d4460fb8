/*
 * Converts a list of drafts and a current index to and from a JSON object, storing each draft's
 * parent only as its creation timestamp. Reading builds every draft first, then links parents by
 * timestamp in a second pass, and any failure yields an empty result with index -1.
 */
package com.fenriro.sdk.ve.flow.session

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ext.getLongOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

internal class SerializableDrafts(
    val currentIndex: Int,
    val available: List<Draft>
) {
    companion object {
        /**
         * Used when a stored draft lacks the same-day index or duration key, with a warning
         * logged.
         */
        private const val DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE = 0
        private const val DRAFT_DURATION_MS_DEFAULT_VALUE = 0L
        private const val FIELD_CURRENT_INDEX = "current"
        private const val ARRAY_AVAILABLE_DRAFTS = "available"
        private const val FIELD_DRAFT_DIR = "dir"
        private const val FIELD_DRAFT_PARENT_CREATION_MS = "parent"
        private const val FIELD_DRAFT_PREVIEW_URI = "preview"
        private const val FIELD_DRAFT_PREVIEW_ROTATION = "preview_rotation"
        private const val FIELD_DRAFT_CREATION_MS = "created_at"
        private const val FIELD_DRAFT_DURATION_MS = "duration"
        private const val FIELD_DRAFT_SAME_DAY_INDEX = "sameDayIndex"

        fun toJson(drafts: SerializableDrafts): JSONObject {
            val array = JSONArray()
            for (draft in drafts.available) {
                array.put(createDraftObject(draft))
            }
            // The output has two keys: the current index and the array of draft objects in list
            // order.
            return JSONObject(
                mapOf(
                    FIELD_CURRENT_INDEX to drafts.currentIndex,
                    ARRAY_AVAILABLE_DRAFTS to array,
                )
            )
        }

        fun fromJson(json: JSONObject): SerializableDrafts {
            // Any exception inside the block, such as a missing required key or an unknown
            // rotation name, discards everything parsed so far and returns the empty default.
            return runCatching<SerializableDrafts> {
                // Keyed by creation timestamp, so two drafts with the same timestamp collapse into
                // the later one, while insertion order keeps the first position of that key.
                val drafts = mutableMapOf<Long, Draft>()
                val availableDrafts = json.getJSONArray(ARRAY_AVAILABLE_DRAFTS)

                // process all draft objects without parent reference in JSON
                with(availableDrafts) {
                    for (i in 0 until length()) {
                        val draftObject = getJSONObject(i)
                        val draft = getDraft(draftObject)
                        drafts[draft.creationTimestampMs] = draft
                    }
                }

                // process all draft objects with parent reference in JSON
                with(availableDrafts) {
                    // For drafts 100 with no parent and 200 with parent 100, the map already holds
                    // both, so draft 200 is replaced by a copy whose parent is the draft stored
                    // under 100.
                    for (i in 0 until length()) {
                        val draftObject = getJSONObject(i)
                        val creationTimestampMs = draftObject.getLong(FIELD_DRAFT_CREATION_MS)
                        val parentDraftTimestamp =
                            draftObject.getLongOrNull(FIELD_DRAFT_PARENT_CREATION_MS)

                        // An unknown parent timestamp gives null from drafts::get, so the draft
                        // loads without a parent instead of failing; getValue cannot miss because
                        // the first pass added every timestamp in the array.
                        drafts[creationTimestampMs] =
                            drafts.getValue(creationTimestampMs).copy(
                                parent = parentDraftTimestamp?.let(drafts::get)
                            )
                    }
                }

                // The index is read as stored and is not checked against the size of the list.
                SerializableDrafts(
                    currentIndex = json.getInt(FIELD_CURRENT_INDEX),
                    available = drafts.values.toList()
                )
            }.getOrDefault(
                SerializableDrafts(
                    currentIndex = -1,
                    available = emptyList(),
                )
            )

        }

        /**
         * Writes one draft as a flat object; the parent is reduced to its creation timestamp so
         * fromJson can relink it.
         */
        private fun createDraftObject(draft: Draft): JSONObject {
            return JSONObject(
                mapOf(
                    FIELD_DRAFT_SAME_DAY_INDEX to draft.sameDayIndex,
                    FIELD_DRAFT_PREVIEW_URI to draft.preview.uri.toString(),
                    FIELD_DRAFT_PREVIEW_ROTATION to draft.preview.rotation.name,
                    FIELD_DRAFT_CREATION_MS to draft.creationTimestampMs,
                    FIELD_DRAFT_DIR to draft.dir.absolutePath,
                    FIELD_DRAFT_DURATION_MS to draft.durationMs,
                    FIELD_DRAFT_PARENT_CREATION_MS to draft.parent?.creationTimestampMs
                )
            )
        }

        /**
         * Reads every field except the parent, which fromJson fills in later; preview URI,
         * creation time and directory are required, while a missing rotation falls back to
         * ROTATION_0.
         */
        private fun getDraft(jsonObj: JSONObject): Draft {
            return Draft(
                sameDayIndex = if (jsonObj.has(FIELD_DRAFT_SAME_DAY_INDEX)) {
                    jsonObj.getInt(FIELD_DRAFT_SAME_DAY_INDEX)
                } else {
                    Log.w(
                        "DraftManager",
                        "Missing property = $FIELD_DRAFT_SAME_DAY_INDEX. Set default = $DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE"
                    )
                    DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE
                },
                preview = Draft.Preview(
                    uri = Uri.parse(jsonObj.getString(FIELD_DRAFT_PREVIEW_URI)),
                    rotation = Rotation.valueOf(
                        jsonObj.optString(FIELD_DRAFT_PREVIEW_ROTATION, Rotation.ROTATION_0.name)
                    )
                ),
                creationTimestampMs = jsonObj.getLong(FIELD_DRAFT_CREATION_MS),
                dir = File(
                    jsonObj.getString(FIELD_DRAFT_DIR)
                ),
                durationMs = if (jsonObj.has(FIELD_DRAFT_DURATION_MS)) {
                    jsonObj.getLong(FIELD_DRAFT_DURATION_MS)
                } else {
                    Log.w(
                        "DraftManager",
                        "Missing property = $FIELD_DRAFT_DURATION_MS. Set default = $DRAFT_DURATION_MS_DEFAULT_VALUE"
                    )
                    DRAFT_DURATION_MS_DEFAULT_VALUE
                },
                parent = null
            )
        }
    }
}
