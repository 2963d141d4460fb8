/*
 * Private selector lambda mapping serialized timed effect params to their integer type.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

private val SortedByType: (SerializableTimedEffectParams) -> Int = { it.type }
