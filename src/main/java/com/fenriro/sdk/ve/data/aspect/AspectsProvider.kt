/*
 * Supplies the available aspect settings and picks a default among them.
 */
package com.fenriro.sdk.ve.data.aspect

interface AspectsProvider {
    var availableAspects: List<AspectSettings>
    fun provide(): AspectsData

    /**
     * Without an explicit default, the first aspect is used, so an empty list throws.
     */
    data class AspectsData(
        val allAspects: List<AspectSettings>,
        val default: AspectSettings = allAspects.first()
    )
}
