package com.fenriro.sdk.ve.flow.export

import com.fenriro.sdk.core.ext.getFloat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serializer for exported blur effects.
 */
object ExportBlurSerializer {

    /**
     * Public because ExportBundleHelper reads the blur JSON string from the export bundle under
     * this key.
     */
    const val KEY_PIXELATE_EFFECTS = "pixelate"
    /**
     * These keys are shared by extractBlurData and createExportBlurDataJsonObject, so an entry
     * written by one reads back with the other.
     */
    private const val KEY_BLUR_ID = "id"
    private const val KEY_BLUR_TYPE = "type"
    private const val KEY_BLUR_START_TIME = "startTime"
    private const val KEY_BLUR_END_TIME = "endTime"
    private const val KEY_BLUR_PARAMS = "params"
    private const val KEY_BLUR_X = "x"
    private const val KEY_BLUR_Y = "y"
    private const val KEY_BLUR_WIDTH = "width"
    private const val KEY_BLUR_HEIGHT = "height"
    private const val KEY_BLUR_RADIUS = "radius"
    private const val KEY_BLUR_SCALE = "scale"

    /**
     * Extracts blur effect data from a JSON array.
     *
     * @param sourceJsonArray The source JSON array containing blur effect data.
     * @return A list of ExportBlurData objects extracted from the source JSON array.
     */
    fun extractBlurData(sourceJsonArray: JSONArray): List<ExportBlurData> {
        val blurList = mutableListOf<ExportBlurData>()
        for (i in 0 until sourceJsonArray.length()) {
            // Each entry is parsed on its own. An element that is not an object, or that lacks a
            // key or has a wrong value type, is skipped instead of failing the whole array.
            val blurData = kotlin.runCatching {
                val jsonObject = sourceJsonArray.getJSONObject(i)
                // All five coordinate keys are read from "params". A failure there also drops the
                // entry.
                ExportBlurData(
                    id = jsonObject.getString(KEY_BLUR_ID),
                    type = jsonObject.getString(KEY_BLUR_TYPE),
                    startTime = jsonObject.getLong(KEY_BLUR_START_TIME),
                    endTime = jsonObject.getLong(KEY_BLUR_END_TIME),
                    params = jsonObject.getJSONObject(KEY_BLUR_PARAMS).toCoordinateParams()
            )
            }.getOrNull()
            // The result can be shorter than the source array, so its indices need not match the
            // source's.
            if (blurData != null) blurList.add(blurData)
        }

        // An empty source array yields an empty list.
        return blurList
    }

    /**
     * Creates a JSON object from ExportBlurData.
     *
     * @param data The ExportBlurData object to be serialized.
     * @return A JSONObject representing the serialized blur effect data.
     */
    fun createExportBlurDataJsonObject(data: ExportBlurData): JSONObject = JSONObject(
        mapOf(
            KEY_BLUR_ID to data.id,
            KEY_BLUR_TYPE to data.type,
            KEY_BLUR_START_TIME to data.startTime,
            KEY_BLUR_END_TIME to data.endTime,
            KEY_BLUR_PARAMS to data.params.toJson()
        )
    )

    /**
     * Converts a JSON object to ExportBlurData.CoordinateParams.
     *
     * @return An ExportBlurData.CoordinateParams object extracted from the source JSON object.
     */
    private fun JSONObject.toCoordinateParams(): ExportBlurData.CoordinateParams =
        ExportBlurData.CoordinateParams(
            x = this.getFloat(KEY_BLUR_X),
            y = this.getFloat(KEY_BLUR_Y),
            width = this.getFloat(KEY_BLUR_WIDTH),
            height = this.getFloat(KEY_BLUR_HEIGHT),
            radius = this.getFloat(KEY_BLUR_RADIUS)
        )

    /**
     * Converts a blur effect coordinate parameters to a JSON object.
     *
     * @return A JSONObject representing the serialized coordinate parameters.
     */
    private fun ExportBlurData.CoordinateParams.toJson(): JSONObject = JSONObject(
        mapOf(
            KEY_BLUR_X to x,
            KEY_BLUR_Y to y,
            KEY_BLUR_WIDTH to width,
            KEY_BLUR_HEIGHT to height,
            KEY_BLUR_RADIUS to radius
        )
    )
}
