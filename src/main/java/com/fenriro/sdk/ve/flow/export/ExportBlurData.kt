package com.fenriro.sdk.ve.flow.export

/**
 * Data class for exported blur effects.
 *
 * @property id Identifier of the blur effect.
 * @property type Type of the blur effect.
 * @property startTime Start time of the blur effect.
 * @property endTime End time of the blur effect.
 * @property params Parameters of the blur effect.
 */
data class ExportBlurData(
    val id: String,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val params: CoordinateParams
) {
    /**
     * Data class for blur effect parameters.
     *
     * @property x X coordinate of the blur effect.
     * @property y Y coordinate of the blur effect.
     * @property width Width of the blur effect.
     * @property height Height of the blur effect.
     * @property radius Radius of the blur effect.
     */
    data class CoordinateParams(
        val x: Float = 0f,
        val y: Float = 0f,
        val width: Float = 0f,
        val height: Float = 0f,
        val radius: Float = 0f
    )
}
