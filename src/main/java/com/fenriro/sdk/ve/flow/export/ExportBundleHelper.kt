package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONException

/**
 * Helper object for extracting exported music and blur effects from a Bundle.
 */
object ExportBundleHelper {

    /**
     * Retrieves exported music effect data from the given bundle.
     *
     * @param exportData The bundle containing the exported data.
     * @return A list of MusicEffectExportData representing the exported music effects.
     */
    fun getExportedMusicEffect(exportData: Bundle): List<MusicEffectExportData> =
        getExportedEffects<MusicEffectExportData>(exportData, "audio")

    /**
     * Retrieves exported blur effect data from the given bundle.
     *
     * @param exportData The bundle containing the exported data.
     * @return A list of ExportBlurData representing the exported blur effects.
     */
    fun getExportedBlurEffectsData(exportData: Bundle): List<ExportBlurData> =
        try {
            // A missing key or non-string value gives "", and JSONArray("") throws JSONException.
            // That case lands in the catch below.
            ExportBlurSerializer.extractBlurData(
                JSONArray(extractExportedBlurEffects(exportData))
            )
        } catch (ex: JSONException) {
            // An empty list covers both absent and malformed JSON. Bad individual entries are
            // dropped inside extractBlurData instead.
            emptyList()
        }

    /**
     * Retrieves exported blur effect data as a JSON string from the given bundle.
     *
     * @param exportData The bundle containing the exported data.
     * @return A JSON string representing the exported blur effect data.
     */
    fun getExportedBlurEffectsJsonString(exportData: Bundle): String =
        extractExportedBlurEffects(exportData)

    /**
     * Extracts the exported blur effects as a JSON string from the given bundle.
     *
     * @param exportData The bundle containing the exported data.
     * @return A JSON string representing the exported blur effect data.
     */
    private fun extractExportedBlurEffects(exportData: Bundle): String =
        if (exportData.containsKey("export_output")) {
            // A value under "export_output" that is not a Bundle is treated as absent rather than
            // throwing.
            val exportOutputBundle: Bundle? = exportData.get("export_output") as? Bundle
            if (exportOutputBundle == null) {
                ""
            } else {
                // Only a String value is accepted. Any other type yields "".
                if (
                    exportOutputBundle.containsKey(ExportBlurSerializer.KEY_PIXELATE_EFFECTS)
                    && (exportOutputBundle.get(ExportBlurSerializer.KEY_PIXELATE_EFFECTS) is String)
                ) {
                    exportOutputBundle.get(ExportBlurSerializer.KEY_PIXELATE_EFFECTS) as String
                } else ""
            }
        } else ""

    /**
     * Retrieves a list of exported effects from the given bundle.
     *
     * @param exportData The bundle containing the exported data.
     * @param effectsKey The key representing the exported effects in the bundle.
     * @return A list of exported effects of type T.
     */
    private inline fun <reified T> getExportedEffects(
        exportData: Bundle,
        effectsKey: String
    ): List<T> {
        if (exportData.containsKey("export_output")) {
            val exportOutputBundle: Bundle? = exportData.get("export_output") as? Bundle
            if (exportOutputBundle == null) {
                return emptyList()
            } else {
                // The class loader must be set before get() so the bundle can unparcel elements of
                // T.
                exportOutputBundle.classLoader = T::class.java.classLoader
                if (
                    exportOutputBundle.containsKey(effectsKey)
                    && (exportOutputBundle.get(effectsKey) is Array<*>)
                ) {
                    // Reified T lets filterIsInstance drop array elements of other types at
                    // runtime.
                    return (exportOutputBundle.get(effectsKey) as Array<*>)
                        .filterIsInstance<T>()
                }
            }
        }
        // A missing key or a value that is not an array also ends here with an empty list.
        return emptyList()
    }
}
