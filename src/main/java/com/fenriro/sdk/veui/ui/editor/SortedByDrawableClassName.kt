/*
 * Private selector lambda mapping serialized timed effect params to their nullable
 * drawableClassName.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams

private val SortedByDrawableClassName: (SerializableTimedEffectParams) -> String? = { it.drawableClassName }
