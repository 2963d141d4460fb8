/*
 * Private selector lambda mapping serialized timed effect params to their nullable additionalInfo.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

private val SortedByAdditionalInfo: (SerializableTimedEffectParams) -> String? = { it.additionalInfo }
