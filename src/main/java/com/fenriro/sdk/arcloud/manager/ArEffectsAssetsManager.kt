/*
 * Builds asset-relative paths by joining a name onto fixed bnb-resources folders, so "mask"
 * becomes "bnb-resources/effects/mask".
 */
package com.fenriro.sdk.arcloud.manager

class ArEffectsAssetsManager {

    fun createAssetEffectsDirPath(effectName: String): String =
        "$BNB_EFFECTS_RESOURCES_PATH/$effectName"

    fun createAssetLutsFilePath(lut: String): String = "$BNB_LUTS_RESOURCES_PATH/$lut"

    companion object {
        const val BNB_EFFECTS_RESOURCES_PATH = "bnb-resources/effects"
        const val BNB_LUTS_RESOURCES_PATH = "bnb-resources/luts"
    }
}
