package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.data.DurationFormatter

class InjectDurationFormatter3(
    private val thisInject: ComponentCallbacks,
    private val qualifier: yg.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any {
    /**
     * Each call repeats the lookup; callers must cast the Any result to DurationFormatter.
     */
    override fun invoke(): Any = jg.a_2.a(thisInject).f(DurationFormatter::class, qualifier, parameters)
}
